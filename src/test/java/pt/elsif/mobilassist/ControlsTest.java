package pt.elsif.mobilassist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.TimePicker;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import net.sqlcipher.database.SQLiteDatabase;

/** The controls, each through its own UI (taps, dialogs, lists). */
@RunWith(RobolectricTestRunner.class)
public class ControlsTest {

	/**
	 * JUnit creates a new instance for each test, so every test starts with an empty list;
	 * assertions compare its toString, for example "[T03]".
	 */
	private final List<String> calls = new ArrayList<>();

	@After
	public void tearDown() throws Exception {
		// stopService does nothing when no service was started, so tests that skip prepareDevice
		// also pass through here.
		AppHost.stopService();
	}

	@Test
	public void eselListDialogChoosesRecord() {
		Activity a = act();
		Esel es = new Esel(a);
		show(a, es);
		es._setTitle("Técnico", true);
		es.setOnClicouListener(rec -> calls.add(rec.key));
		// Records are separated by ';' and key and value by ':'; "T03" has no value. The first
		// record becomes selected and shows as "[T01] Ana Silva".
		es._setLista("T01:Ana Silva;T02:Rui;T03");
		assertEquals("[T01] Ana Silva", text(es));
		es._setChave("T09");		// no such key: selection kept
		assertEquals("T01", es._getChave());
		es._setLista(" ");			// blank list: records kept
		tapRow(dialogList(one(es, Button.class)), "[T03] ");	// record without value
		assertEquals("[T03] ", text(es));
		// The click listener receives only the record's key.
		assertEquals("[T03]", calls.toString());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void ecomboListDialogAndLoadFromCompanyDb() throws Exception {
		AppHost.prepareDevice();
		Activity a = act();
		ECombo ec = new ECombo(a);
		show(a, ec);
		ec.setOnClicouListener(rec -> calls.add(rec.key));
		ec._setLista("A:Alfa;B:Beta");
		// Unlike Esel, ECombo shows only the value, with no bracketed key; the first record is
		// selected.
		assertEquals("Alfa", ec._getText());
		tapRow(dialogList(one(ec, Button.class)), "Beta");
		assertEquals("Beta", ec._getText());
		assertEquals("[B]", calls.toString());

		DB_Empresa dbe = new DB_Empresa(a, "combo.db").open();
		dbe.Database().execSQL("create table Zonas (Nome text)");
		dbe.Database().execSQL("insert into Zonas values ('Norte'), ('Sul')");
		ec._clear();
		// Each row's Nome becomes a record, so the dialog lists them in query order: "Norte|Sul|".
		ec._LoadCombo(dbe, "select Nome from Zonas order by Nome", "Nome");
		ec._setChave("Sul");
		assertEquals("Sul", ec._getText());
		assertEquals("Norte|Sul|", texts(dialogList(one(ec, Button.class))));
		assertTrue(dbe.Database().isOpen());	// a caller's database stays open

		// a combo loaded from the database selects nothing: a key it lacks then shows nothing
		ECombo fresh = new ECombo(a);
		fresh._LoadCombo(dbe, "select Nome from Zonas order by Nome", "Nome");
		fresh._setChave("Oeste");
		assertEquals("", fresh._getText());
		// the same list handed in again keeps its records
		ArrayList<ComboRecord> data = new ArrayList<>();
		data.add(new ComboRecord());
		data.get(0).value = "Centro";
		fresh._setData(data);
		fresh._setData(data);
		assertEquals("Centro", fresh._getText());
	}

	@Test
	public void emaisMenosStepsWithinBoundsAndEditDialogClamps() {
		Activity a = act();
		EMaisMenos mm = new EMaisMenos(a);
		show(a, mm);
		mm._setDecimais(1);
		mm._setEncremento(0.5);
		mm._setMinMax(0, 1);
		mm._setValor(0.3);
		// The listener gets the value, whether a button changed it, and whether the dialog edited
		// it. Steps that are refused produce no call, which is why only one button entry appears.
		mm.setOnMaisMenosListener((v, inc, ed) -> calls.add(v + " " + inc + " " + ed));
		mm.findViewById(R.id.butMenos).performClick();	// 0.3-0.5 < min: unchanged
		mm.findViewById(R.id.butMais).performClick();
		mm.findViewById(R.id.butMais).performClick();	// 1.3 > max: unchanged
		// Trace: 0.3 minus 0.5 is -0.2, below 0, so it is refused; 0.3 plus 0.5 is 0.8; 0.8 plus
		// 0.5 is 1.3, above 1, so it is refused.
		assertEquals(0.8, mm._getValor(), 0);
		assertEquals("0.8", ((EditText) mm.findViewById(R.id.evalValor)).getText().toString());

		View val = mm.findViewById(R.id.evalValor);
		// An ACTION_UP alone on the value field is enough to open the edit dialog.
		val.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
		Dialog dlg = ShadowDialog.getLatestDialog();
		AppHost.idle();
		EValor edit = one(dlg.getWindow().getDecorView(), EValor.class);
		edit.requestFocus();
		edit.setText("25");
		button(dlg.getWindow().getDecorView(), "OK").performClick();
		// The 25 typed in the dialog is clamped to the maximum of 1, and the callback "1.0 false
		// true" marks it as an edit rather than a step.
		assertEquals(1.0, mm._getValor(), 0);
		assertEquals("[0.8 true false, 1.0 false true]", calls.toString());
		assertFalse(dlg.isShowing());
	}

	@Test
	public void evalorRoundsParsesAndEditsInDialog() {
		Activity a = act();
		EValor ev = new EValor(a);
		EditText next = new EditText(a);
		show(a, ev, next);
		ev._setNumDec(2);
		// type() commits a value by moving the focus away, which is when the field parses and
		// rounds what was typed.
		type(ev, "1234.565", next);		// a typed trailing 5 rounds up
		assertEquals(1234.57, ev._getValor(), 0);
		// Away from focus, the value is shown with grouping in the test's default locale.
		assertEquals("1,234.57", ev.getText().toString());
		ev.requestFocus();
		assertEquals("1234.57", ev.getText().toString());	// plain while editing
		type(ev, "1e999", next);			// cannot be kept: the last value stays
		assertEquals(1234.57, ev._getValor(), 0);
		type(ev, "abc", next);			// not a number: 0
		assertEquals("0.00", ev.getText().toString());

		ev._setNumDec(0);
		// With this flag, a tap opens an edit dialog instead of typing in place.
		ev._setEditOnAlert(true);
		ev.setOnValorChangedListener(v -> calls.add("changed"));
		ev.setOnValorAlertListener(v -> calls.add("alert " + v));
		tap(ev);
		assertEquals(1, ShadowDialog.getShownDialogs().size());	// one dialog per tap
		android.app.AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
		EValor in = one(dlg.getWindow().getDecorView(), EValor.class);
		in.requestFocus();
		in.setText("7.5");
		calls.clear();
		dlg.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.idle();
		// With 0 decimals, 7.5 rounds to 8; the change listener fires before the alert listener.
		assertEquals("[changed, alert 8.0]", calls.toString());
		assertEquals(8.0, ev._getValor(), 0);

		// a locale that groups with '.' and writes decimals with ','
		Locale before = Locale.getDefault();
		Locale.setDefault(Locale.GERMANY);
		try {
			EValor de = new EValor(a);
			EditText other = new EditText(a);
			show(a, de, other);
			de._setNumDec(2);
			de._setValor(1234.5);
			// The German locale groups with '.' and writes decimals with ','.
			assertEquals("1.234,50", de.getText().toString());
			de.requestFocus();
			// While focused, the text has no grouping and uses '.', whatever the locale.
			assertEquals("1234.50", de.getText().toString());
			other.requestFocus();
			assertEquals(1234.5, de._getValor(), 0);
			// Typed text is read with '.' as the decimal mark, then shown in the locale's form.
			type(de, "12.25", other);
			assertEquals("12,25", de.getText().toString());
		} finally {
			// The default locale is process-wide, so restoring it keeps later tests in their own
			// locale.
			Locale.setDefault(before);
		}
	}

	@Test
	public void inteiroClampsRejectsBadTextAndReadsItsOwnText() throws Exception {
		AppHost.prepareDevice();
		Activity a = act();
		Inteiro in = new Inteiro(a);
		EditText next = new EditText(a);
		show(a, in, next);
		in._setMinimo(1);
		in._setMaximo(5000);
		type(in, "9999", next);
		// 9999 exceeds the maximum, so it is clamped to 5000 and a toast names the limit.
		assertEquals("5,000", in.getText().toString());
		assertEquals("O valor máximo é 5000!", ShadowToast.getTextOfLatestToast());
		in.requestFocus();
		assertEquals("5000", in.getText().toString());
		type(in, "x", next);				// not a number: 0, then the minimum
		// Trace: "x" reads as 0, which is below the minimum of 1, so it becomes 1 and the minimum
		// toast appears.
		assertEquals(1, in._getValor());
		assertEquals("O valor mínimo é 1!", ShadowToast.getTextOfLatestToast());

		in.requestFocus();
		in.setText("1234");
		// The value is parsed from the text being edited, and reading it twice or after leaving
		// the field gives the same 1234.
		assertEquals(1234, in._getValor());	// read while still editing
		assertEquals(1234, in._getValor());
		next.requestFocus();
		assertEquals(1234, in._getValor());
	}

	@Test
	public void edataAndEhoraDialogsSetAndClearValue() {
		Activity a = act();
		Edata ed = new Edata(a);
		Ehora eh = new Ehora(a);
		show(a, ed, eh);
		eh.setOnEhoraAlertListener(h -> calls.add("h" + h));

		ed.performClick();
		// The listener is set after the picker opens but still receives the date, because it is
		// called only on confirmation.
		ed.setOnClicouListener(d -> calls.add("d" + d));
		DatePickerDialog dp = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePickerDialog months count from 0, so 1 is February; the 29th exists because 2024 is
		// a leap year.
		dp.updateDate(2024, 1, 29);
		dp.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.idle();
		// The display uses month/day/year in the test locale, while _getDataAMD always returns
		// year-month-day.
		assertEquals("02/29/2024", ed.getText().toString());
		assertEquals("2024-02-29", ed._getDataAMD());
		ed.performClick();
		((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		AppHost.idle();
		assertEquals("Não Definida", ed.getText().toString());

		eh.performClick();
		Dialog dlg = ShadowDialog.getLatestDialog();
		TimePicker tp = dlg.findViewById(R.id.ehora_TimePick);
		tp.setHour(9);
		tp.setMinute(5);
		dlg.findViewById(R.id.ehora_butOK).performClick();
		assertEquals("09:05", eh._getHoraHH_MM());
		// Only "9:05" is checked in the shown text; the zero-padded form comes from _getHoraHH_MM.
		assertTrue(eh.getText().toString().contains("9:05"));
		eh.performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.ehora_butLimpar).performClick();
		assertEquals("Não Definida", eh.getText().toString());
		assertEquals("[d2024-02-29, d, h09:05, h]", calls.toString());
	}

	@Test
	public void toggleImageAndRadioButtonStates() {
		Activity a = act();
		EToggleButton tb = new EToggleButton(a);
		EImageButton ib = new EImageButton(a);
		RadioGroup rg = new RadioGroup(a);
		ERadioButton r1 = new ERadioButton(a), r2 = new ERadioButton(a);
		r1.setId(View.generateViewId());
		r2.setId(View.generateViewId());
		rg.addView(r1);
		rg.addView(r2);
		show(a, tb, ib, rg);

		tb._setImg(R.drawable.up_plus_128, R.drawable.down_minus_128);
		tb.setOnClicouListener(() -> calls.add("t" + tb._isChecked()));
		tb.performClick();
		assertEquals(R.drawable.up_plus_128, shadowOf(tb.getDrawable()).getCreatedFromResId());
		tb._setChecked(false, false);	// no callback
		assertEquals(R.drawable.down_minus_128, shadowOf(tb.getDrawable()).getCreatedFromResId());
		tb.performClick();
		// Trace: the first click checks and shows the first image; the silent uncheck shows the
		// second image with no callback; the next click checks again. The result is two "ttrue"
		// entries.
		assertEquals("[ttrue, ttrue]", calls.toString());

		ib.setImageResource(R.drawable.ic_launcher);
		android.graphics.drawable.Drawable orig = ib.getDrawable();
		ib.setEnabled(false);
		// Disabling swaps in a different, grey drawable, and enabling restores the very same
		// instance.
		assertNotSame(orig, ib.getDrawable());	// grey copy
		ib.setEnabled(true);
		assertSame(orig, ib.getDrawable());
		// an image set while disabled is the one shown once enabled
		ib.setEnabled(false);
		ib.setImageResource(R.drawable.up_plus_128);
		ib.setEnabled(true);
		assertEquals(R.drawable.up_plus_128, shadowOf(ib.getDrawable()).getCreatedFromResId());

		r1.performClick();
		r2.performClick();
		assertFalse(r1.isChecked());
		assertEquals(r2.getId(), rg.getCheckedRadioButtonId());
	}

	@Test
	public void textBoxAndScrollViewFocus() {
		Activity a = act();
		VerticalScrollView vs = new VerticalScrollView(a);
		LinearLayout inner = new LinearLayout(a);
		inner.setOrientation(LinearLayout.VERTICAL);
		ETextBox tb = new ETextBox(a);
		inner.addView(new EditText(a));	// takes the focus back (not in touch mode)
		inner.addView(tb);
		// A 5000 px filler makes the content taller than the screen, so the view can scroll.
		inner.addView(new View(a), new LinearLayout.LayoutParams(10, 5000));
		vs.addView(inner);
		a.setContentView(vs);
		AppHost.idle();

		tb.requestFocus();
		tb.setText("O'Neil 'X'");
		// Apostrophes are replaced by backquotes, and the cursor stays at the end of the 10
		// characters.
		assertEquals("O`Neil `X`", tb.getText().toString());
		assertEquals(10, tb.getSelectionStart());
		vs.onInterceptTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 400, 0));
		assertFalse(tb.hasFocus());		// a touch takes focus from the fields
		// a drag is the scroll view's own, unless it holds scrolling lists
		assertTrue(vs.onInterceptTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 50, 100, 0)));
		vs._setScrollableListviews(true);
		vs.onInterceptTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_DOWN, 50, 400, 0));
		// Once scrollable lists are set, the same drag is left to the children.
		assertFalse(vs.onInterceptTouchEvent(MotionEvent.obtain(0, 30, MotionEvent.ACTION_MOVE, 50, 100, 0)));
	}

	@Test
	public void butListViewLoadsButtonsFromCompanyDbWithAttachedDb() throws Exception {
		AppHost.prepareDevice();
		Activity a = act();
		// DB_EmpresaName names the company database that the control opens; the images live in a
		// separate file attached as "I".
		MainMod.DB_EmpresaName = "empresa.db";
		new DB_Empresa(a, "empresa.db").open().close();
		SQLiteDatabase img = new DB_Empresa(a, "imagens.db").open().Database();
		img.execSQL("create table Botoes (Codigo text, Descricao text, PoeCaption int, ImgN blob, ImgP blob, Tag text, Grupo text)");
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		// Four buttons are stored, three in group "A"; B4 in group "Z" must be filtered out by the
		// query's parameter.
		for (String[] r : new String[][] { { "B1", "Um", "1", "t1", "A" }, { "B2", "Dois", "0", "t2", "A" },
				{ "B3", "Tres", "1", "t3", "A" }, { "B4", "Quatro", "1", "t4", "Z" } })
			img.execSQL("insert into Botoes values (?, ?, ?, ?, ?, ?, ?)",
					new Object[] { r[0], r[1], r[2], png.toByteArray(), png.toByteArray(), r[3], r[4] });
		img.close();

		CT_ButListView bl = new CT_ButListView(a);
		show(a, bl);
		bl.setProgressDialog(false);
		bl.setAttachDB("imagens.db", "I");
		bl.setOnListImageClickListener((key, caption, tag) -> calls.add(key + "/" + caption + "/" + tag));
		bl.setOnLoadFinishedListener(() -> calls.add("loaded"));
		// The column names map onto Botoes (Codigo, Descricao, PoeCaption, ImgN, ImgP). The
		// query's ? takes "A", and the Tag column supplies the tag given to the listener.
		bl.LoadCtrls("Codigo", "Descricao", "PoeCaption", "ImgN", "ImgP", "", "", "", 100, 100,
				"select * from I.Botoes where Grupo = ? order by Codigo", new String[] { "A" }, "Tag");
		AppHost.idle();
		assertEquals("[loaded]", calls.toString());
		List<CT_ImageButton> buts = all(bl, CT_ImageButton.class);
		assertEquals(3, buts.size());
		for (CT_ImageButton b : buts)
			((ViewGroup) b).getChildAt(0).performClick();
		assertEquals("[loaded, B1/Um/t1, B2/Dois/t2, B3/Tres/t3]", calls.toString());
		// a tap reaches the button while enabled, and not once it is disabled
		tap(((ViewGroup) buts.get(0)).getChildAt(0));
		buts.get(1).setEnabled(false);
		tap(((ViewGroup) buts.get(1)).getChildAt(0));
		// Only B1's tap is added; the disabled B2 ignores the touch.
		assertEquals("[loaded, B1/Um/t1, B2/Dois/t2, B3/Tres/t3, B1/Um/t1]", calls.toString());
		View cap2 = ((ViewGroup) buts.get(1).getParent()).findViewById(R.id.tvCaption);
		assertEquals(View.INVISIBLE, cap2.getVisibility());		// PoeCaption 0
	}

	@Test
	public void contextMenuDialogRowsCallBackWithChosenItem() {
		Activity a = act();
		Button target = new Button(a);
		show(a, target);
		target.setOnCreateContextMenuListener((menu, v, info) -> {
			menu.add(0, 7, 0, "Editar");
			menu.add(0, 9, 0, "Eliminar");
			ContextMenuDialog cmd = new ContextMenuDialog(a, "Pedido");
			cmd.setonMenuListener(m -> calls.add("item " + m.getItemId()));
			// The dialog is built inside the platform's menu callback, from the menu items just
			// added.
			cmd.PrepareDialog(menu);
			calls.add("menu " + menu.size());
		});
		target.showContextMenu();
		AppHost.idle();
		Dialog dlg = ShadowDialog.getLatestDialog();
		assertTrue(dlg instanceof ContextMenuDialog);
		button(dlg.getWindow().getDecorView(), "Eliminar").performClick();
		// "menu 0" shows that the platform menu has no items left once PrepareDialog runs; tapping
		// "Eliminar" delivers item id 9 and closes the dialog.
		assertEquals("[menu 0, item 9]", calls.toString());
		assertFalse(dlg.isShowing());
	}

	@Test
	public void listViewManagerGridColumnsRowsAndSelection() {
		Activity a = act();
		ListViewManager g = new ListViewManager(a);
		show(a, g);
		g._addColumn(new ListViewColumn("NumPedido", "Nº Pedido", 100, 0, 0, "", 0));
		g._addColumn(new ListViewColumn("Tecnico", "Técnico", 100, 0, ListViewColumn.TIPO_LISTA, "T01:Ana Silva;T02:Rui;", 0));
		// Width 0 keeps Cliente as a data column that is never drawn. Técnico is a TIPO_LISTA
		// column that shows descriptions from its code list.
		g._addColumn(new ListViewColumn("Cliente", "Cliente", 0, 0, 0, "", 0));
		g._setPermanentSelector(true);
		assertEquals(-1, g._getSelectedRecordIndex());
		// With no rows there is no selection: the index is -1 and a column reads as "".
		assertEquals("", g._getStringColumnValue("NumPedido"));
		for (String[] r : new String[][] { { "1001", "T01", "C001" }, { "1002", "T09", "C002" } }) {
			// _addItem returns the new row's index, which is always the last one.
			int row = g._addItem(0, -1, true);
			assertEquals(g._getRecordCount() - 1, row);
			g._setColumnValue(row, "NumPedido", r[0], true);
			g._setColumnValue(row, "Tecnico", r[1], true);
			g._setColumnValue(row, "Cliente", r[2], true);
		}
		AppHost.idle();
		ListView lv = one(g, ListView.class);
		ViewGroup head = (ViewGroup) lv.getParent();
		assertEquals("Nº Pedido|Técnico|", texts(head.getChildAt(0)));
		assertEquals("1001|Ana Silva|", texts(lv.getChildAt(0)));	// description of the code
		assertEquals("1002|T09|", texts(lv.getChildAt(1)));			// unknown code as is

		lv.performItemClick(lv.getChildAt(1), 1, 1);
		AppHost.idle();
		assertEquals(1, g._getSelectedRecordIndex());
		assertEquals("C002", g._getStringColumnValue("Cliente"));		// hidden, still kept
		// The selected row gets the light-blue background, and the others stay transparent.
		assertEquals(Color.rgb(0x9F, 0xC5, 0xE8), ((ColorDrawable) lv.getChildAt(1).getBackground()).getColor());
		assertEquals(Color.TRANSPARENT, ((ColorDrawable) lv.getChildAt(0).getBackground()).getColor());

		g._setColumnVisible("Tecnico", false);
		AppHost.idle();
		assertEquals("Nº Pedido|", texts(head.getChildAt(0)));
		// Hiding a column removes both its header and its cells.
		assertEquals("1002|", texts(lv.getChildAt(1)));
	}

	// ---------------------------------------------------------------- helpers
	private static Activity act() {
		// setup() takes the activity through its full start, so it has a window that can hold
		// content.
		return Robolectric.buildActivity(Activity.class).setup().get();
	}

	private static void show(Activity a, View... views) {
		LinearLayout l = new LinearLayout(a);
		l.setOrientation(LinearLayout.VERTICAL);
		for (View v : views)
			l.addView(v);
		a.setContentView(l);
		// Idling lets the newly set content be laid out and attached before the test touches it.
		AppHost.idle();
	}

	/** Types into a field and moves on to the next one. */
	private static void type(EditText f, String s, View next) {
		f.requestFocus();
		f.setText(s);
		// The focus moves off the field, so controls that commit on losing focus parse the text.
		next.requestFocus();
	}

	/** A finger's tap: down and up, as the touch screen sends them. */
	private static void tap(View v) {
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		// A down then an up at the same point, so controls that track the whole gesture see a
		// complete tap.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
		AppHost.idle();
	}

	private static String text(Esel es) {
		// Esel shows its selection on its first Button.
		return ((TextView) one(es, Button.class)).getText().toString();
	}

	/** Taps the button and returns the list of the dialog it opens. */
	private static ListView dialogList(View but) {
		but.performClick();
		AppHost.idle();
		// The list is searched in the dialog opened most recently.
		return one(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
	}

	private static void tapRow(ListView lv, String text) {
		for (int i = 0; i < lv.getChildCount(); i++)
			if (texts(lv.getChildAt(i)).equals(text + "|")) {
				lv.performItemClick(lv.getChildAt(i), i, i);
				AppHost.idle();
				return;
			}
		// The failure message lists every row's text, to show what was there instead.
		throw new AssertionError("no row " + text + " in " + texts(lv));
	}

	/** The visible texts under a view, each followed by "|". */
	private static String texts(View v) {
		StringBuilder sb = new StringBuilder();
		for (TextView t : all(v, TextView.class))
			if (t.isShown() || !t.isAttachedToWindow() && t.getVisibility() == View.VISIBLE)
				sb.append(t.getText()).append('|');
		return sb.toString();
	}

	private static Button button(View root, String text) {
		for (Button b : all(root, Button.class))
			if (b.getText().toString().equals(text))
				return b;
		throw new AssertionError("no button " + text);
	}

	private static <T> T one(View root, Class<T> c) {
		// Throws IndexOutOfBoundsException when no view of that class is present.
		return all(root, c).get(0);
	}

	/**
	 * Depth first, root included, so the order follows the layout from top to bottom.
	 */
	private static <T> List<T> all(View v, Class<T> c) {
		List<T> out = new ArrayList<>();
		if (c.isInstance(v))
			out.add(c.cast(v));
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				out.addAll(all(((ViewGroup) v).getChildAt(i), c));
		return out;
	}
}
