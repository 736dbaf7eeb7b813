package crl.android.pdfwriter;

/**
 * Metrics of a standard PDF font as CPrinter uses them: the size is in points, the results are
 * in millimetres.
 */
public interface FontInterface {

	/** Width of the text as printed (windows-1252 characters). */
	float getWidth(String text, float size, boolean bold, boolean italic);

	/** Average width of one character. */
	float getAvgWidth(float size, boolean bold, boolean italic);

	/** Height of a line of text: the font size. */
	float getHeight(float size, boolean bold, boolean italic);
}
