package crl.android.pdfwriter;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Stand-in for the PDFWriter of the Android PDF Writer library (crl.android.pdfwriter, not on any
 * registry), with the members CPrinter calls. It writes a real PDF 1.4: text in the standard
 * Type1 fonts, lines, several pages. Positions and sizes are in points from the bottom-left corner.
 * asString() gives the file as a String with one char per byte, to be saved as ISO-8859-1.
 */
public class PDFWriter {

	private static final Charset WIN_ANSI = Charset.forName("windows-1252");

	private final int mWidth, mHeight;
	private final ArrayList<StringBuilder> mPages = new ArrayList<StringBuilder>();
	private final ArrayList<String> mFonts = new ArrayList<String>();
	private int mCurrentPage;
	private int mCurrentFont;

	public PDFWriter(int pageWidth, int pageHeight) {
		mWidth = pageWidth;
		mHeight = pageHeight;
		newPage();
	}

	public void newPage() {
		mPages.add(new StringBuilder());
		mCurrentPage = mPages.size() - 1;
	}

	public void setCurrentPage(int pageNumber) {
		mCurrentPage = pageNumber;
	}

	public int getPageCount() {
		return mPages.size();
	}

	/** The font for the text added next, on any page. */
	public void setFont(String subType, String baseFont, String encoding) {
		String font = "<< /Type /Font /Subtype /" + subType + " /BaseFont /" + baseFont;
		// Symbol and ZapfDingbats keep their own built-in encoding, as PDF wants for symbolic fonts.
		if (!baseFont.equals("Symbol") && !baseFont.equals("ZapfDingbats"))
			font += " /Encoding /" + encoding;
		font += " >>";
		mCurrentFont = mFonts.indexOf(font);
		if (mCurrentFont < 0) {
			mFonts.add(font);
			mCurrentFont = mFonts.size() - 1;
		}
	}

	public void addText(int leftPosition, int topPositionFromBottom, int fontSize, String text) {
		StringBuilder s = mPages.get(mCurrentPage);
		s.append("BT /F").append(mCurrentFont + 1).append(' ').append(fontSize).append(" Tf ")
				.append(leftPosition).append(' ').append(topPositionFromBottom).append(" Td (");
		for (byte b : text.getBytes(WIN_ANSI)) {
			char c = (char) (b & 0xff);
			if (c == '(' || c == ')' || c == '\\')
				s.append('\\');
			s.append(c);
		}
		s.append(") Tj ET\n");
	}

	public void addLine(int fromLeft, int fromBottom, int toLeft, int toBottom, float lineWidth) {
		mPages.get(mCurrentPage).append(String.format(Locale.US, "q %.3f w %d %d m %d %d l S Q\n",
				lineWidth, fromLeft, fromBottom, toLeft, toBottom));
	}

	/**
	 * Objects: 1 catalog, 2 page tree, then the fonts, then each page followed by its content
	 * stream. All pages share one font resource dictionary.
	 */
	public String asString() {
		int firstPage = 3 + mFonts.size();
		StringBuilder resources = new StringBuilder("<< /Font <<");
		for (int i = 0; i < mFonts.size(); i++)
			resources.append(" /F").append(i + 1).append(' ').append(3 + i).append(" 0 R");
		resources.append(" >> >>");
		StringBuilder kids = new StringBuilder();
		for (int i = 0; i < mPages.size(); i++)
			kids.append(firstPage + 2 * i).append(" 0 R ");

		StringBuilder out = new StringBuilder("%PDF-1.4\n%\u00e2\u00e3\u00cf\u00d3\n");
		ArrayList<Integer> offsets = new ArrayList<Integer>();
		addObject(out, offsets, "<< /Type /Catalog /Pages 2 0 R >>");
		addObject(out, offsets, "<< /Type /Pages /Kids [ " + kids + "] /Count " + mPages.size() + " >>");
		for (String font : mFonts)
			addObject(out, offsets, font);
		for (int i = 0; i < mPages.size(); i++) {
			addObject(out, offsets, "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 " + mWidth + " " + mHeight
					+ "] /Resources " + resources + " /Contents " + (firstPage + 2 * i + 1) + " 0 R >>");
			String content = mPages.get(i).toString();
			addObject(out, offsets, "<< /Length " + content.length() + " >>\nstream\n" + content + "\nendstream");
		}
		int xref = out.length();
		out.append("xref\n0 ").append(offsets.size() + 1).append("\n0000000000 65535 f \n");
		for (int offset : offsets)
			out.append(String.format(Locale.US, "%010d 00000 n \n", offset));
		out.append("trailer\n<< /Size ").append(offsets.size() + 1).append(" /Root 1 0 R >>\nstartxref\n")
				.append(xref).append("\n%%EOF\n");
		return out.toString();
	}

	private static void addObject(StringBuilder out, ArrayList<Integer> offsets, String body) {
		offsets.add(out.length());
		out.append(offsets.size()).append(" 0 obj\n").append(body).append("\nendobj\n");
	}
}
