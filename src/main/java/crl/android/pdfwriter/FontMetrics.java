package crl.android.pdfwriter;

import java.nio.charset.Charset;

/**
 * FontInterface from a table of glyph widths in 1/1000 em, looked up by the windows-1252 code the
 * PDF gets for each character (PDFWriter writes '?' for a character windows-1252 lacks).
 */
abstract class FontMetrics implements FontInterface {

	private static final Charset WIN_ANSI = Charset.forName("windows-1252");

	/** Width in 1/1000 em of the character code (0 to 255) in the given style. */
	protected abstract int width(int code, boolean bold, boolean italic);

	public float getWidth(String text, float size, boolean bold, boolean italic) {
		int w = 0;
		for (byte b : text.getBytes(WIN_ANSI))
			w += width(b & 0xff, bold, italic);
		return toMM(w, size);
	}

	/** The average over the printable ASCII characters that have a glyph. */
	public float getAvgWidth(float size, boolean bold, boolean italic) {
		int w = 0, n = 0;
		for (int c = 32; c < 127; c++) {
			int cw = width(c, bold, italic);
			if (cw > 0) {
				w += cw;
				n++;
			}
		}
		return toMM(w / (float) n, size);
	}

	public float getHeight(float size, boolean bold, boolean italic) {
		return size * 25.4f / 72f;
	}

	/** 1/1000 em at a size in points to millimetres. */
	private static float toMM(float width, float size) {
		return width / 1000f * size * 25.4f / 72f;
	}

	/** Looks a code up in a table that starts at code 32; control codes have no width. */
	static int at(short[] table, int code) {
		return code < 32 ? 0 : table[code - 32];
	}
}
