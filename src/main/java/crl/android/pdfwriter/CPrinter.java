/*
 * Lays out text, lines and boxes on PDF pages for an Android app. Positions are taken in
 * millimetres from the top-left of the area inside the margins, then converted to PDF points with
 * the y axis flipped for PDFWriter. The constructor fixes page size, margins, a Helvetica 10 font
 * and a default page-number footer. Callers then choose fonts with PFont, draw with L, R, C,
 * M_Return, pLine and PBox, and start pages with PNP, and every width calculation shares the
 * current font state. EndDoc comes last: it stamps page numbers onto pages already built and
 * writes the document to external storage.
 */
package crl.android.pdfwriter;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class CPrinter {
	// CLASE CPRINTER:
	// LA CLASE CPRINTER IMPLEMENTA LAS FUNCIONES PARA LA CREACION
	// DE DOCUMENTOS PDF CON NUMERACION DE PAGINAS
	//
	private PDFWriter pdf;
	private FontInterface currentFont;
	/**
	 * Page counts recorded each time PNP(true) numbers a run of pages; the last entry is where the
	 * next run starts counting from 1.
	 */
	private ArrayList<Integer> PaginasNumeradas = null;
	/**
	 * Becomes true after the first PNP(true); from then on EndDoc numbers only the pages added
	 * since the last recorded count instead of the whole document.
	 */
	private boolean mPrintPageNumbersNoPNP = false;
	private boolean mPrintPageNumbers = false;
	/**
	 * Template in which "{#pn}" and "{#pc}" are replaced by the page number and page count of the
	 * current run.
	 */
	private String mPageNumbersText = "";
	private float mPageNumbersX = 0F, mPageNumbersY = 0F;
	private int mPageNumbersAlign = alignRight;

	/**
	 * Cleared at the start of each save and holds the exception message when the save fails.
	 */
	private String mLastErrorMsg = "";
	private float mMarginLeft = 0F, mMarginRight = 0F;
	private float mMarginTop = 0F, mMarginBottom = 0F;

	/**
	 * Metric objects are created on first use in PFont and reused for every later width and height
	 * query.
	 */
	private FCourier ftCourier = null;
	private FHelvetica ftHelvetica = null;
	private FSymbol ftSymbol = null;
	private FTimesRoman ftTimesRoman = null;
	private FZapfDingbats ftZapfDingbats = null;
	/**
	 * Last values passed to PFont; PrintPageNumbers uses them to restore the same font on each
	 * page it revisits.
	 */
	private String mFontName = "";
	private boolean mFontBold = false;
	private boolean mFontItalic = false;
	private float mFontSize = 0F;

	public static final int alignLeft = 0;
	public static final int alignCenter = 1;
	public static final int alignRight = 2;
	public static final int alignJust = 3;

	public static final String fnameTIMES_ROMAN = "Times-Roman";
	public static final String fnameSYMBOL = "Symbol";
	public static final String fnameCOURIER = "Courier";
	public static final String fnameHELVETICA = "Helvetica";
	public static final String fnameZAPDINGBATS = "ZapfDingbats";

	/**
	 * Page size in mm after the landscape swap; mcurPageHeight is used to flip y coordinates.
	 */
	private float mcurPageHeight = 0F, mcurPageWidth = 0F;
	
	private float inicialLine = 0F, jumpLine = 0F;
	
	public void setInicialLine(float newInicialLine) {
		inicialLine = newInicialLine;
	}
	
	public float getInicialLine() {
		return inicialLine;
	}
	
	public void setJumpLine(float newJumpLine) {
		jumpLine = newJumpLine;
	}
	
	public float getJumpLine() {
		return jumpLine;
	}

	public interface onPageBeginListener {
		public void onPageBegin();
	}

	public interface onPageEndListener {
		public void onPageEnd();
	}

	/**
	 * Invoked by PNP around each newPage and once by EndDoc; null skips the callback.
	 */
	private onPageEndListener _pageEnd;
	private onPageBeginListener _pageBegin;

	public void setOnPageEnListener(onPageEndListener listener) {
		_pageEnd = listener;
	}

	public void setOnPageBeginListener(onPageBeginListener listener) {
		_pageBegin = listener;
	}

	public String getLastErrorMsg() {
		return mLastErrorMsg;
	}

	/**
	 * Align takes alignLeft, alignCenter or alignRight; alignJust or any other value prints no
	 * number.
	 */
	public void setPrintPageNumbers(boolean PrintPageNumbers, String Text,
			float PosY, float PosX, int Align) {
		mPrintPageNumbers = PrintPageNumbers;
		mPageNumbersText = Text;
		mPageNumbersY = PosY;
		mPageNumbersX = PosX;
		mPageNumbersAlign = Align;
	}

	public void setMargens(float MTop, float MBottom, float MLeft,
			float MRight) {
		mMarginTop = MTop;
		mMarginBottom = MBottom;
		mMarginLeft = MLeft;
		mMarginRight = MRight;
	}

	/**
	 * Returns false when writing fails, with the reason in getLastErrorMsg; the PDF string is
	 * encoded as ISO-8859-1 so each character becomes one byte.
	 */
	public boolean EndDoc(String nombreArchivo) {
		if (mPrintPageNumbersNoPNP == false)
			PrintPageNumbers(0, pdf.getPageCount());
		else
			PrintPageNumbersNoPNP();
		if (_pageEnd != null)
			_pageEnd.onPageEnd();
		return outputToFile(nombreArchivo, pdf.asString(), "ISO-8859-1");
	}

	public CPrinter(Context ctx) {
		// 210 x 297 mm portrait, which convertMMtoPx turns into a 595 x 842 point page.
		Init(ctx, 210, 297, false);
	}

	public CPrinter(Context ctx, float Width, float Height, boolean Landscape)
			throws IOException {
		// Constructor
		Init(ctx, Width, Height, Landscape);
	}

	/**
	 * Numbers pages inicio to fin-1 relative to inicio, e.g. inicio 3 with 5 pages prints "1 de 2"
	 * on page index 3 and "2 de 2" on index 4.
	 */
	private void PrintPageNumbers(int inicio, int fin) {
		if (mPrintPageNumbers == true) {
			for (int i = inicio; i < fin; i++) {
				pdf.setCurrentPage(i);
				// PFont is reapplied after switching page so the number text uses the last
				// selected font there.
				PFont(mFontName, mFontSize, mFontBold, mFontItalic);
				String text;
				String pn = String.valueOf((i + 1) - inicio);
				String pc = String.valueOf(pdf.getPageCount() - inicio);
				text = mPageNumbersText.replace("{#pn}", pn).replace("{#pc}",
						pc);
				if (mPageNumbersAlign == CPrinter.alignLeft)
					L(text, mPageNumbersY, mPageNumbersX);
				else if (mPageNumbersAlign == CPrinter.alignCenter)
					C(text, mPageNumbersY, mPageNumbersX);
				else if (mPageNumbersAlign == CPrinter.alignRight)
					R(text, mPageNumbersY, mPageNumbersX);
			}
		}
		// Leaves the last page current so any drawing after numbering lands on it.
		pdf.setCurrentPage(pdf.getPageCount() - 1);
	}

	private boolean outputToFile(String fileName, String pstring, String encoding) {
		mLastErrorMsg = "";
		// Writes into a "mobilassist" folder at the external storage root, creating it when
		// missing.
		String path = Environment.getExternalStorageDirectory() + "/";
		File dir = new File(path + "mobilassist");
		if (dir.exists() == false)
			dir.mkdirs();
		File file = new File(Environment.getExternalStorageDirectory()
				+ "/mobilassist/" + fileName);
		boolean saved = false;
		try {
			file.createNewFile();
			FileOutputStream fos;
			try {
				fos = new FileOutputStream(file);
				byte[] bytes = pstring.getBytes(encoding);
				fos.write(bytes);
				fos.close();
				// Only reached after write and close succeed; an UnsupportedEncodingException is
				// an IOException and falls to the outer catch.
				saved = true;
			} catch (FileNotFoundException e) {
				mLastErrorMsg = e.getMessage();
			}
		} catch (IOException ioe) {
			mLastErrorMsg = ioe.getMessage();
		}
		return saved;
	}

	// Parametros
	// Ancho del papel en milimetros
	// Alto del papel en milimetros
	private void Init(Context ctx, float Width, float Height, boolean Landscape) {
		// Landscape swaps width and height before converting to points.
		if (!Landscape)
			pdf = new PDFWriter(convertMMtoPx(Width), convertMMtoPx(Height));
		else
			pdf = new PDFWriter(convertMMtoPx(Height), convertMMtoPx(Width));
		mcurPageHeight = Landscape ? Width : Height;
		mcurPageWidth = Landscape ? Height : Width;
		setMargens(6.5f, 0f, 6.5f, 7f);
		if (currentFont == null)
			PFont(fnameHELVETICA, 10, false, false);
		if (_pageBegin != null)
			_pageBegin.onPageBegin();
		// With default margins on 210 x 297 mm, the number is placed at y 290.5 - 10 = 280.5 and
		// its right edge at x 196.5, i.e. 203 mm from the paper edge.
		setPrintPageNumbers(true, "Página {#pn} de {#pc}", getMY() - 10,
				getMX(), alignRight);
	}

	public void PFont(String FontName, float Size, boolean Bold, boolean Italic) {
		String pdffontName = "";
		mFontName = FontName;
		mFontBold = Bold;
		mFontItalic = Italic;
		mFontSize = Size;
		// Maps the family and style flags to a standard Type1 base font name and selects the
		// matching cached metric object.
		if (FontName.equals(CPrinter.fnameCOURIER)) {
			if (ftCourier == null)
				ftCourier = new FCourier();
			currentFont = ftCourier;
			if (mFontBold == true && mFontItalic == true)
				pdffontName = "Courier-BoldOblique";
			else if (mFontBold == true)
				pdffontName = "Courier-Bold";
			else if (mFontItalic == true)
				pdffontName = "Courier-Oblique";
			else
				pdffontName = "Courier";
		} else if (FontName.equals(CPrinter.fnameHELVETICA)) {
			if (ftHelvetica == null)
				ftHelvetica = new FHelvetica();
			currentFont = ftHelvetica;
			if (mFontBold == true && mFontItalic == true)
				pdffontName = "Helvetica-BoldOblique";
			else if (mFontBold == true)
				pdffontName = "Helvetica-Bold";
			else if (mFontItalic == true)
				pdffontName = "Helvetica-Oblique";
			else
				pdffontName = "Helvetica";
		} else if (FontName.equals(CPrinter.fnameSYMBOL)) {
			if (ftSymbol == null)
				ftSymbol = new FSymbol();
			currentFont = ftSymbol;
			pdffontName = "Symbol";
			// Symbol and ZapfDingbats have no styled variants, so the flags are reset to keep
			// width lookups on the plain metrics.
			mFontBold = false;
			mFontItalic = false;
		} else if (FontName.equals(CPrinter.fnameTIMES_ROMAN)) {
			if (ftTimesRoman == null)
				ftTimesRoman = new FTimesRoman();
			currentFont = ftTimesRoman;
			if (mFontBold == true && mFontItalic == true)
				pdffontName = "Times-BoldItalic";
			else if (mFontBold == true)
				pdffontName = "Times-Bold";
			else if (mFontItalic == true)
				pdffontName = "Times-Italic";
			else
				pdffontName = "Times-Roman";
		} else if (FontName.equals(CPrinter.fnameZAPDINGBATS)) {
			if (ftZapfDingbats == null)
				ftZapfDingbats = new FZapfDingbats();
			currentFont = ftZapfDingbats;
			pdffontName = "ZapfDingbats";
			mFontBold = false;
			mFontItalic = false;
		}
		// For a name matching none of the constants, currentFont keeps its previous value and an
		// empty name is passed here.
		pdf.setFont("Type1", pdffontName, "WinAnsiEncoding");
	}

	public void PNP() {
		PNP(false);
	}

	/**
	 * With true, the current run is numbered, including the page being closed, before the new page
	 * is added.
	 */
	public void PNP(boolean PrintPgNos) {
		if (PrintPgNos == true)
			PrintPageNumbersNoPNP();

		if (_pageEnd != null)
			_pageEnd.onPageEnd();
		pdf.newPage();
		if (_pageBegin != null)
			_pageBegin.onPageBegin();
	}

	private void PrintPageNumbersNoPNP() {
		mPrintPageNumbersNoPNP = true;
		int inicio = pdf.getPageCount();
		if (PaginasNumeradas == null) {
			PaginasNumeradas = new ArrayList<Integer>();
			inicio = 0;
		} else {
			// Example: a first PNP(true) at 3 pages numbers indices 0 to 2 as "x de 3" and records
			// 3; a later call at 5 pages starts from 3.
			inicio = PaginasNumeradas.get(PaginasNumeradas.size() - 1)
					.intValue();
		}
		PaginasNumeradas.add(pdf.getPageCount());
		PrintPageNumbers(inicio, pdf.getPageCount());
	}

	/**
	 * Cuts sourceText so that it plus fillText fits in width mm, returning the longest fitting
	 * candidate or "" when none fits.
	 */
	private String getFitString(String sourceText, float width, String fillText) {
		float textWidth = currentFont.getWidth(sourceText, mFontSize,
				mFontBold, mFontItalic);
		if (textWidth <= width)
			return sourceText;
		float charWidth = currentFont.getAvgWidth(mFontSize, mFontBold,
				mFontItalic);
		int cx;
		// Estimates whether trimming from the full length or growing from nothing will reach the
		// fit sooner.
		boolean invert = (sourceText.length() * charWidth) > width / 2;
		if (invert)
			cx = sourceText.length();
		else
			cx = 0;
		float currentWidth = 0F;
		String lastFited = "";
		// AÑADIMOS O QUITAMOS 1 CARACTER Y MIRAMOS SI CABE EN EL ANCHO ESPECIFICADO
		while (0F <= width) {
			String newText = sourceText.substring(0, cx);
			if (fillText.trim().length() != 0)
				newText = newText.concat(fillText);
			currentWidth = currentFont.getWidth(newText, mFontSize, mFontBold,
					mFontItalic);
			if (currentWidth <= width)
				lastFited = newText;
			if (!invert) {
				cx++;
				if (currentWidth > width)
					break;
			} else {
				cx--;
				if (currentWidth < width)
					break;
			}
			if (cx <= 0)
				break;
		}
		// Devolvemos el ultimo candidato que aun cogia en el ancho especificado
		return lastFited;
	}

	// retorna el valor correspondiente convertido de pixel a mm para el
	// dispositivo.
	public float convertPxToMM(int px) {
		return (px / 72f) * 25.4f;
	}

	// retorna el valor correspondiente convertido de mm a pixel para el
	// dispositivo.
	public int convertMMtoPx(float mm) {
		// mm to PDF points at 72 per inch, e.g. 210 mm gives 595.28, rounded to 595.
		return this.round(((mm / 25.4f) * 72));

	}

	// retorna la fraccción de un valor float realizando un redondeo.
	private int round(float pixel) {

		return Math.round(pixel);

	}

	// retorna el ancho util de la pagina (sin margenes) en mm.
	public float getMX() {
		// Default portrait example: 210 - 6.5 - 7 = 196.5 mm.
		return mcurPageWidth - mMarginLeft - mMarginRight;

	}

	// retorna el alto util de la pagina (sin margenes) en mm.
	public float getMY() {

		return mcurPageHeight - mMarginTop - mMarginBottom;
	}

	// retorna el ancho que ocupa el texto en mm
	public float getStringWidth(String text) {

		return currentFont.getWidth(text, mFontSize, mFontBold, mFontItalic);
	}

	// retorna el promedio de ancho de un carácter.
	public float getAvgStringWidth() {
		return currentFont.getAvgWidth(mFontSize, mFontBold, mFontItalic);
	}

	// retorna el alto que ocupa la cadena de texto, en función del tamaño de
	// fuente.
	public float getStringHeight() {

		return currentFont.getHeight(mFontSize, mFontBold, mFontItalic);

	}

	/**
	 * Shifts the mm position by the margins, optionally cuts the text to limit, adjusts x for
	 * alignment and emits it in points.
	 */
	private void PrintString(String text, float Ypos, float Xpos, float limit,
			String fillText, String align, float limitright) {
		Xpos += mMarginLeft;
		if (limitright != 0)
			limitright += mMarginLeft;
		Ypos += mMarginTop;
		if (currentFont == null)
			PFont(fnameHELVETICA, 10, false, false);
		// Flips to a bottom-up y, e.g. Ypos 10 becomes 297 - 16.5 = 280.5 mm, 795 points.
		Ypos = mcurPageHeight - Ypos;
		if (limit != 0)
			text = getFitString(text, limit, fillText);
		// With "R", Xpos is the right edge of the text.
		if (align.equals("R"))
			Xpos -= currentFont.getWidth(text, mFontSize, mFontBold,
					mFontItalic);
		else if (align.equals("C")) {
			// Without limitright, Xpos is the text centre; otherwise the text is centred between
			// Xpos and limitright, both already shifted by the left margin.
			if (limitright == 0)
				Xpos -= (currentFont.getWidth(text, mFontSize, mFontBold,
						mFontItalic) / 2);
			else
				Xpos = Xpos
						+ ((limitright - Xpos) / 2)
						- (currentFont.getWidth(text, mFontSize, mFontBold,
								mFontItalic) / 2);
		}
		int x = convertMMtoPx(Xpos);
		int y = convertMMtoPx(Ypos);
		// Font size is truncated to a whole number for PDFWriter.
		pdf.addText(x, y, (int) mFontSize, text);

	}

	public void L(String Text, float Ypos, float Xpos) {
		PrintString(Text, Ypos, Xpos, 0F, "", "L", 0F);
	}

	/**
	 * The limit overloads of L and R append "..." to cut text.
	 */
	public void L(String Text, float Ypos, float Xpos, float limit) {
		PrintString(Text, Ypos, Xpos, limit, "...", "L", 0F);
	}

	public void L(String Text, float Ypos, float Xpos, float limit,
			String fillText) {
		PrintString(Text, Ypos, Xpos, limit, fillText, "L", 0F);
	}

	public void R(String Text, float Ypos, float Xpos) {
		PrintString(Text, Ypos, Xpos, 0F, "", "R", 0F);
	}

	public void R(String Text, float Ypos, float Xpos, float limit) {
		PrintString(Text, Ypos, Xpos, limit, "...", "R", 0F);
	}

	public void R(String Text, float Ypos, float Xpos, float limit,
			String fillText) {
		PrintString(Text, Ypos, Xpos, limit, fillText, "R", 0F);
	}

	public void C(String Text, float Ypos, float Xpos) {
		PrintString(Text, Ypos, Xpos, 0F, "", "C", 0F);
	}

	public void C(String Text, float Ypos, float Xpos, float limitright) {
		// Centred up to limitright; the text is never cut.
		PrintString(Text, Ypos, Xpos, 0F, "", "C", limitright);
	}

	/**
	 * Coordinates are in mm from the top-left inside the margins, like the text methods.
	 */
	public void pLine(float Ypos, float Xpos, float YposF, float XposF,
			float borderWidth) {
		Ypos += mMarginTop;
		YposF += mMarginTop;
		Xpos += mMarginLeft;
		XposF += mMarginLeft;

		int y1 = convertMMtoPx(Ypos);
		int y2 = convertMMtoPx(YposF);
		int x1 = convertMMtoPx(Xpos);
		int x2 = convertMMtoPx(XposF);
		// y is flipped after rounding, against the page height in points.
		y1 = convertMMtoPx(mcurPageHeight) - y1;
		y2 = convertMMtoPx(mcurPageHeight) - y2;
		pdf.addLine(x1, y1, x2, y2, borderWidth);
	}

	/**
	 * Draws top, bottom, left and right edges; Ypos is the top edge since y grows downward.
	 */
	public void PBox(float Ypos, float Xpos, float Width, float Height,
			float borderWidth) {
		float w = Xpos + Width;
		float h = Ypos + Height;
		pLine(Ypos, Xpos, Ypos, w, borderWidth);
		pLine(h, Xpos, h, w, borderWidth);
		pLine(Ypos, Xpos, h, Xpos, borderWidth);
		pLine(Ypos, w, h, w, borderWidth);
	}

	/**
	 * Prints the first line of Text that fits in FieldLen and returns the text left over, so
	 * callers can loop until the result is empty.
	 */
	public String M_Return(String Text, float Ypos, float Xpos, float FieldLen,
			int align, boolean CalcResto) {
		String resto = "";
		// Reemplazamos todos los finales de linea
		Text = Text.replace("\r\n", "<@RN>");
		Text = Text.replace("\r", "<@RN>");
		Text = Text.replace("\n", "<@RN>");
		Text = Text.replace("<@RN>", "\r\n");
		// Separamos por lineas
		String[] lineas = Text.split("\r\n");
		String linea = "";
		// Si no ancho de campo especificado se calcula
		if (FieldLen == 0F)
			FieldLen = getMX() - Xpos;
		if (lineas.length > 0) {
			// Capturando primera linea
			linea = lineas[0];
			boolean justify = false;
			int i = 0;
			// Si el largo total de la linea es mayor al espacio disponible
			if (currentFont.getWidth(linea, mFontSize, mFontBold, mFontItalic) > FieldLen) {
				// Tomamos las palabras que caben en el ancho disponible
				String[] palabras = linea.split(" ");
				StringBuilder bufferLinea = new StringBuilder();
				for (i = 0; i < palabras.length; i++) {
					String palabra = palabras[i];
					if (i > 0)
						palabra = " " + palabra;
					// Stops at the first word that would overflow the field.
					if (currentFont.getWidth(bufferLinea.toString() + palabra, mFontSize, mFontBold, mFontItalic) > FieldLen)
						break;
					bufferLinea.append(palabra);
				}
				// When even the first word is too wide, it is cut character by character with no
				// fill text.
				String tomado = bufferLinea.length() == 0 ? getFitString(linea, FieldLen, "") : bufferLinea.toString();
				linea = tomado.trim();
				// The remainder is cut from the whole Text, so later lines stay in it, with
				// leading spaces dropped.
				if (Text.length() - tomado.length() > 0)
					resto = Text.substring(tomado.length()).replaceFirst("^ +", "");
				// Only wrapped lines are justified, so the last line of a paragraph stays
				// left-aligned.
				justify = true;
			}
			else {
				// Conservamos el resto de la cadena
				StringBuilder bufferResto = new StringBuilder();
				// The line fitted whole; the following lines are rejoined, each followed by
				// "\r\n".
				for (i = 1; i < lineas.length; i++) {
					bufferResto.append(lineas[i]);
						if ((i < lineas.length))
							bufferResto.append("\r\n");
				}
				resto = bufferResto.toString();
			}
			// With CalcResto, the last three characters become "..." to show that more text
			// follows.
			if (resto.trim().length() > 0 && CalcResto == true) {
				if (linea.length() < 3)
					linea = "...";
				else
					linea = linea.substring(0, linea.length() - 3).concat("...");
			}
			// Right alignment uses Xpos as the right edge; centre uses the span from Xpos to Xpos
			// + FieldLen.
			if (align == CPrinter.alignLeft)
				PrintString(linea, Ypos, Xpos, 0F, "", "L", 0F);
			else if (align == CPrinter.alignRight)
				PrintString(linea, Ypos, Xpos, 0F, "", "R", 0F);
			else if (align == CPrinter.alignCenter)
				PrintString(linea, Ypos, Xpos, 0F, "", "C", Xpos + FieldLen);
			else if (align == CPrinter.alignJust) {
				String[] words = linea.split(" ");
				if (words.length == 0 || justify == false) {
					PrintString(linea, Ypos, Xpos, 0F, "", "L", 0F);
				} else {
					float[] wordSize = new float[words.length];
					float spaceSize = 0f;
					float originalWordsOnlySize = 0f;
					for (i = 0; i < words.length; i++) {
						wordSize[i] = currentFont.getWidth(words[i], mFontSize, mFontBold, mFontItalic);
						originalWordsOnlySize += wordSize[i];
					}
					// Spreads the free width over the gaps, e.g. FieldLen 100 with word widths 20,
					// 30 and 20 gives gaps of 15, and the last word ends at 100.
					spaceSize = (FieldLen - originalWordsOnlySize) / (words.length - 1);
					for (i = 0; i < wordSize.length; i++) {
						PrintString(words[i], Ypos, Xpos, 0F, "", "L", 0F);
						Xpos += wordSize[i] + spaceSize;
					}
				}
			}
		}
		return resto;
	}

}
