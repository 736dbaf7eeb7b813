package crl.android.pdfwriter;

/**
 * The standard PDF fonts Courier, Courier-Bold, Courier-Oblique and Courier-BoldOblique: every
 * glyph is 600/1000 em wide.
 */
public class FCourier extends FontMetrics {

	@Override
	protected int width(int code, boolean bold, boolean italic) {
		return 600;
	}
}
