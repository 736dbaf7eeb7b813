/*
 * Drives the closing screen frmFechaAssistencia under Robolectric against the running service.
 * setUp writes an active configuration row and launches WMenu, which fetches the company database
 * for that configuration. Each test then opens the screen for a request number with open(), acts
 * on its views through the helpers, and reads back with service() the row the service stored for
 * that request. Child screens for the texts and the signature are started for a result. Each is
 * built by sub() from the recorded intent and its result is delivered by back(), so the order is
 * always sub, act, back. Almost every action is followed by AppHost.idle() so that posted work and
 * service replies land before the assertions.
 */
package pt.elsif.mobilassist;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TimePicker;

import com.github.gcacace.signaturepad.views.SignaturePad;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * Closing a request in frmFechaAssistencia, its texts and the customer's signature,
 * against the service stand-in, on the company database WMenu fetched for technician "*".
 */
@RunWith(RobolectricTestRunner.class)
public class FechaAssistenciaTest {

	/**
	 * The launched menu. open() passes it to frmFechaAssistencia.GetBaseIntent, and the save test
	 * taps its refresh button and reads its grid.
	 */
	private WMenu menu;

	@Before
	public void setUp() throws Exception {
		// Runs before anything touches the application context or the configuration database.
		AppHost.prepareDevice();
		Context ctx = RuntimeEnvironment.getApplication();
		// The device ID is the key EncryptAES uses for both stored passwords below.
		String id = MainMod.getDeviceID(ctx);
		// the active configuration as frmConfig writes it
		ContentValues cv = new ContentValues();
		cv.put("Activo", 1);
		cv.put("LastActivo", 0);
		cv.put("NomeEmpresa", "");
		cv.put("FileName", "mobilassist_teste.db");
		cv.put("Tecnico", "*");
		cv.put("TecnicoPwd", Funcoes.EncryptAES(AppHost.PASSWORD, id));
		cv.put("Utilizador", "admin");
		cv.put("UtilizadorPwd", Funcoes.EncryptAES("segredo", id));
		cv.put("Antes", 5);
		cv.put("Depois", 5);
		cv.put("RowHeight", 50);
		cv.put("VibraAlertas", 1);
		cv.put("TocaAlertas", 1);
		cv.put("PrinterModel", 0);
		// The row is inserted before WMenu is built, so the menu starts with this configuration in
		// place.
		DB_Config cfg = new DB_Config(ctx, MainMod.DB_ConfigName);
		cfg.open();
		cfg.Insert("Configura", cv);
		menu = Robolectric.buildActivity(WMenu.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER))
				.setup().get();
		// Lets the menu's start-up work finish before any test opens a screen from it.
		AppHost.idle();
	}

	@After
	public void tearDown() throws Exception {
		// Runs after every test, including those that already stopped the service partway through.
		AppHost.stopService();
	}

	/** The request's values come from the local database, the transports from the client's rows or "Geral". */
	@Test
	public void loadsTheRequestAndItsTransports() {
		// Taken before the screen opens, so the check below accepts the minute on either side if
		// the clock ticks over while the screen loads.
		String now = Funcoes.string_getCurrentTime("HH:mm");
		frmFechaAssistencia f = open("1002");
		// an end time not yet set ("00:00") shows the time now
		String hf = ((Ehora) v(f, R.id.frmfechaassistencia_ehoraFinal))._getHoraHH_MM();
		assertTrue(hf, hf.equals(now) || hf.equals(Funcoes.string_getCurrentTime("HH:mm")));
		assertEquals("T01", ((Esel) v(f, R.id.frmfechaassistencia_eselTecnico))._getChave());
		assertEquals("02", ((Esel) v(f, R.id.frmfechaassistencia_eselIntervencao))._getChave());
		assertEquals(Funcoes.string_getCurrentTime("yyyy-MM-dd"), ((Edata) v(f, R.id.frmfechaassistencia_edatDataIni))._getDataAMD());
		assertEquals("10:30", ((Ehora) v(f, R.id.frmfechaassistencia_ehoraInicial))._getHoraHH_MM());
		assertEquals("Instalar balança.", ((android.widget.TextView) v(f, R.id.frmfechaassistencia_txtObsPedido)).getText().toString());
		// checks() lists the boxes in NotaChecks order, so the single 1 in fourth place is the
		// Presencial box.
		assertEquals("00010000", checks(f));
		assertTrue(((ECheckBox) v(f, R.id.frmfechaassistencia_chkDebita)).isChecked());
		assertTrue(((ECheckBox) v(f, R.id.frmfechaassistencia_chkDebitaTempos)).isEnabled());
		// the transport already on the request, with its quantity and km
		assertEquals("Deslocação Setúbal 1 45;", transports(f));
		// none on the request: all the client's transports, quantity 0 and their km
		assertEquals("Deslocação Lisboa 0 25;Deslocação Porto 0 310;", transports(open("1001")));
		// For this request a single Geral row appears with 0 and 0, and the time-billing box is
		// disabled.
		f = open("1003");
		assertEquals("Geral 0 0;", transports(f));
		assertFalse(((ECheckBox) v(f, R.id.frmfechaassistencia_chkDebitaTempos)).isEnabled());
	}

	/** Each save button sends its mode (0, 1, 2) and the screen's values; mode 0 keeps the request open and its values come back. */
	@Test
	public void saveButtonsSendTheirModeAndTheScreensValues() {
		frmFechaAssistencia f = open("1001");
		tap(f, R.id.frmfechaassistencia_chkInstalacao);
		tap(f, R.id.frmfechaassistencia_chkDebita);
		tap(f, R.id.frmfechaassistencia_chkDebitaTempos);
		tap(f, R.id.frmfechaassistencia_chkTransporteTecnico);
		// The discount is typed through the EValor's own dialog, just as a user would enter it.
		edit(v(f, R.id.frmfechaassistencia_evalDesconto), 15);
		// The first row for 1001 is Lisboa with 25 km, so after this edit the expected values are
		// TransporteQuant 2 and TransporteKm 25.
		edit(row(f, 0).findViewById(R.id.frmfechaassistenciatransportesrow_evalQuantidade), 2);
		time(v(f, R.id.frmfechaassistencia_ehoraInicial), 0, 5);
		// The end time is read back rather than fixed, because it defaults to the current time.
		String hf = ((Ehora) v(f, R.id.frmfechaassistencia_ehoraFinal))._getHoraHH_MM();
		tap(f, R.id.frmfechaassistencia_butGravaApenas);
		// No warning may appear here, so the save goes straight to the service.
		assertNull(alert());
		assertTrue(f.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(f).getResultCode());
		// Reads the service's own SQLite row, so this checks what was sent rather than what the
		// screen shows.
		ContentValues s = service("1001");
		// GravaApenas is mode 0, stored as Encerrado 0 and Facturado 0, the last two fields.
		// NotaChecks 10000000 shows that only Instalacao ends up set after the taps above.
		assertEquals("T01 00:05 " + hf + " 15 DLX 2 25 10000000 01 1 1 0 1 0 0", s.getAsString("Tecnico") + " "
				+ s.get("HoraIni") + " " + s.get("HoraFim") + " " + s.get("Desconto") + " " + s.get("Transporte") + " "
				+ s.get("TransporteQuant") + " " + s.get("TransporteKm") + " " + s.get("NotaChecks") + " "
				+ s.get("Intervencao") + " " + s.get("Facturar") + " " + s.get("FacturarTempos") + " "
				+ s.get("FacturarTransp") + " " + s.get("TransporteTecnico") + " " + s.get("Encerrado") + " " + s.get("Facturado"));

		// Mode 1 stores Encerrado 1 with Facturado 0, and mode 2 on 1002 sets both to 1.
		tap(open("1003"), R.id.frmfechaassistencia_butGravaNaoEncerra);
		assertEquals("1 0", service("1003").get("Encerrado") + " " + service("1003").get("Facturado"));
		tap(open("1002"), R.id.frmfechaassistencia_butGravaEncerra);
		assertEquals("1 1", service("1002").get("Encerrado") + " " + service("1002").get("Facturado"));

		// the grid is fetched again: 1002 and 1003 are gone, 1001 comes back with what was saved
		tap(menu, R.id.WMenu_butRefresh);
		// The assertion looks for the request numbers in the text AppHost.screen returns for the
		// menu's grid.
		String grid = AppHost.screen(menu);
		assertTrue(grid, grid.contains("1001") && !grid.contains("1002") && !grid.contains("1003"));
		// Reopening 1001 reads the refetched database, so these values show the save made the
		// round trip.
		f = open("1001");
		assertEquals("00:05", ((Ehora) v(f, R.id.frmfechaassistencia_ehoraInicial))._getHoraHH_MM());
		assertEquals(15, ((EValor) v(f, R.id.frmfechaassistencia_evalDesconto))._getValor(), 0);
		assertEquals("10000000", checks(f));
		assertEquals("Deslocação Lisboa 2 25;", transports(f));
	}

	/** The type checks: the contact modes clear each other as the screen's rules say; unchecking Debita clears and locks its options. */
	@Test
	public void typeChecksFollowTheirRules() {
		frmFechaAssistencia f = open("1002");
		// Starting from 00010000, Telefonica clears Presencial, which gives 00001000.
		tap(f, R.id.frmfechaassistencia_chkTelefonica);
		assertEquals("00001000", checks(f));
		// Remota can sit alongside Telefonica, so two bits are set.
		tap(f, R.id.frmfechaassistencia_chkRemota);
		assertEquals("00001100", checks(f));
		// Interna and Externa clear the remote modes but stay together, which gives 00000011.
		tap(f, R.id.frmfechaassistencia_chkInterna);
		tap(f, R.id.frmfechaassistencia_chkExterna);
		assertEquals("00000011", checks(f));
		// Presencial clears both internal modes and brings back 00010000.
		tap(f, R.id.frmfechaassistencia_chkPresencial);
		assertEquals("00010000", checks(f));
		// Debita starts checked for this request, so this tap unchecks it.
		tap(f, R.id.frmfechaassistencia_chkDebita);
		ECheckBox tempos = v(f, R.id.frmfechaassistencia_chkDebitaTempos);
		assertFalse(tempos.isChecked() || tempos.isEnabled());
	}

	/** The warnings before a save, in turn; "Continuar"/"Sim" goes on, the other answer stops with nothing sent. */
	@Test
	public void warningsComeInTurnAndTheAnswerDecides() {
		// These taps and the 23:59 end time are chosen so that all four warnings in the chain come
		// up.
		frmFechaAssistencia f = open("1001");
		tap(f, R.id.frmfechaassistencia_chkPresencial);
		tap(f, R.id.frmfechaassistencia_chkFactorMultiplicacao);
		tap(f, R.id.frmfechaassistencia_chkHoraAlmoco);
		// 23:59 is later than the device clock at almost any run time, which raises the end-time
		// warning.
		time(v(f, R.id.frmfechaassistencia_ehoraFinal), 23, 59);
		String[] chain = { "Não definiu qualquer transporte e existem transportes associados a este cliente!",
				"A hora final é superior à hora actual do equipamento!\nContinuar?", "Fator de Multiplicação Ligado!\nContinuar?",
				"Hora de Almoço Ligado!\nContinuar?" };
		// Round stop accepts the first stop warnings and refuses the next one. For example, stop 0
		// refuses the transport warning at once, and stop 4 accepts all four and saves.
		for (int stop = 0; stop <= chain.length; stop++) {
			tap(f, R.id.frmfechaassistencia_butGravaNaoEncerra);
			for (int i = 0; i < stop; i++) {
				assertEquals(chain[i], alert());
				answer(BUTTON_POSITIVE);
			}
			if (stop < chain.length) {
				assertEquals(chain[stop], alert());
				// A negative answer must end the chain with no further alert and leave the service
				// row at Encerrado 0.
				answer(BUTTON_NEGATIVE);
				assertNull(alert());
				assertEquals("0", service("1001").get("Encerrado"));
			}
		}
		// Only the final round gets past every warning, so this is the only round that saves and
		// finishes the screen.
		assertTrue(f.isFinishing());
		ContentValues s = service("1001");
		// Mode 1 stores Encerrado 1 and Facturado 0. The factor and lunch taps appear as 1 and 1.
		assertEquals("1 0 23:59 1 1 00010000", s.get("Encerrado") + " " + s.get("Facturado") + " " + s.get("HoraFim") + " "
				+ s.get("AplicaFactorMultiplicacao") + " " + s.get("ConsiderarHoraAlmoco") + " " + s.get("NotaChecks"));
	}

	/** An "exp_" answer, or no service, shows the error and the screen stays. */
	@Test
	public void serviceErrorStaysOnScreen() throws Exception {
		// Two screens on the same request. The first closes it with mode 2, so the service refuses
		// the second one's save with an exp_ answer, shown under the title Erro.
		frmFechaAssistencia first = open("1003"), second = open("1003");
		tap(first, R.id.frmfechaassistencia_butGravaEncerra);
		assertTrue(first.isFinishing());
		tap(second, R.id.frmfechaassistencia_butGravaApenas);
		assertEquals("Erro", String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
		assertEquals("O pedido 1003 já está encerrado.", alert());
		assertFalse(second.isFinishing());
		answer(BUTTON_POSITIVE);
		// With the service stopped, the save gets no answer and shows the connection message
		// instead.
		AppHost.stopService();
		tap(second, R.id.frmfechaassistencia_butGravaApenas);
		assertEquals("Verifique os parâmetros de Ligação ao servidor e se o mesmo tem o serviço de importação disponível.", alert());
		assertFalse(second.isFinishing());
	}

	/** The technician's text (typed and composed from Observacoes) and the observations return and are sent. */
	@Test
	public void textsReturnToTheClosingScreenAndAreSent() {
		frmFechaAssistencia f = open("1001");
		// Texto starts frmFechaAssistenciaTexto for a result, and sub builds that screen from the
		// recorded intent.
		tap(f, R.id.frmfechaassistencia_butTexto);
		IntentForResult rt = shadowOf(f).getNextStartedActivityForResult();
		frmFechaAssistenciaTexto t = sub(rt, frmFechaAssistenciaTexto.class);
		EditText txt = v(t, R.id.frmfechaassistenciatexto_txtTexto);
		txt.setText("Forno reparado. ");
		tap(t, R.id.frmfechaassistenciatexto_butCompor);
		IntentForResult rb = shadowOf(t).getNextStartedActivityForResult();
		frmFechaAssistenciaBuildTexto b = sub(rb, frmFechaAssistenciaBuildTexto.class);
		ListView lv = v(b, R.id.frmfechaassistenciabuildtexto_lvwObservacoes);
		// Before any category is picked, the list holds all five observations.
		assertEquals(5, lv.getChildCount());
		// one button per category; a category's button lists its own observations only
		LinearLayout categorias = v(b, R.id.frmfechaassistenciabuildtexto_loCategorias);
		// There are four category buttons, and the first one, Teste, lists two observations.
		assertEquals(4, categorias.getChildCount());
		assertEquals("Teste", ((Button) categorias.getChildAt(0)).getText());
		categorias.getChildAt(0).performClick();
		AppHost.idle();
		assertEquals(2, lv.getChildCount());
		assertEquals("Medições elétricas dentro dos valores.", lv.getAdapter().getItem(1));
		// The observation rows are searched with the insert button id from the transports row
		// layout.
		lv.getChildAt(0).findViewById(R.id.frmfechaassistenciatransportesrow_butIns).performClick();
		// Clear drops what the composer holds so far, so the Teste item inserted above does not
		// reach the result.
		tap(b, R.id.frmfechaassistenciabuildtexto_butClear);
		categorias.getChildAt(2).performClick();
		AppHost.idle();
		lv.getChildAt(0).findViewById(R.id.frmfechaassistenciatransportesrow_butIns).performClick();
		categorias.getChildAt(1).performClick();
		AppHost.idle();
		lv.getChildAt(0).findViewById(R.id.frmfechaassistenciatransportesrow_butIns).performClick();
		tap(b, R.id.frmfechaassistenciabuildtexto_butOK);
		// Hands the composer's result to the text screen, which adds it to the typed text.
		back(t, rb, b);
		// The typed text comes first, then the inserted items in the order they were inserted,
		// first category 2's item and then category 1's, each followed by a space.
		String texto = "Forno reparado. Cablagem de rede verificada. Cliente informado do procedimento. ";
		assertEquals(texto, txt.getText().toString());
		tap(t, R.id.frmfechaassistenciatexto_butOK);
		back(f, rt, t);

		tap(f, R.id.frmfechaassistencia_butObservacoes);
		IntentForResult ro = shadowOf(f).getNextStartedActivityForResult();
		t = sub(ro, frmFechaAssistenciaTexto.class);
		// The observations text starts empty for this request.
		assertEquals("", ((EditText) v(t, R.id.frmfechaassistenciatexto_txtTexto)).getText().toString());
		((EditText) v(t, R.id.frmfechaassistenciatexto_txtTexto)).setText("Voltar na próxima semana.");
		tap(t, R.id.frmfechaassistenciatexto_butOK);
		back(f, ro, t);

		// the text screen opens on the current text; Cancelar keeps it
		tap(f, R.id.frmfechaassistencia_butTexto);
		rt = shadowOf(f).getNextStartedActivityForResult();
		t = sub(rt, frmFechaAssistenciaTexto.class);
		assertEquals(texto, ((EditText) v(t, R.id.frmfechaassistenciatexto_txtTexto)).getText().toString());
		((EditText) v(t, R.id.frmfechaassistenciatexto_txtTexto)).setText("outro");
		// Cancelar also finishes the screen, and back() still delivers its result, yet the saved
		// texto must stay unchanged.
		tap(t, R.id.frmfechaassistenciatexto_butCancelar);
		back(f, rt, t);

		tap(f, R.id.frmfechaassistencia_butGravaApenas);
		ContentValues s = service("1001");
		// NotasTecnico receives the technician text and NotasTecnicoObs receives the observations.
		assertEquals(texto, s.get("NotasTecnico"));
		assertEquals("Voltar na próxima semana.", s.get("NotasTecnicoObs"));
	}

	/** The signature drawn on the pad returns as Base64 JPEG, is sent, and shows again on the pad. */
	@Test
	public void signatureReturnsIsSentAndShowsAgain() {
		frmFechaAssistencia f = open("1001");
		tap(f, R.id.frmfechaassistencia_butAssinatura);
		IntentForResult r = shadowOf(f).getNextStartedActivityForResult();
		frmAssinatura a = sub(r, frmAssinatura.class);
		SignaturePad pad = v(a, R.id.signature_pad);
		// The pad starts empty because no signature has been returned yet.
		assertTrue(pad.isEmpty());
		long t = 0;
		// A down, two moves and an up, 40 ms apart, draw one stroke. x runs 20, 60, 100, 140 and y
		// runs 30, 50, 70, 90.
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP }) {
			pad.dispatchTouchEvent(MotionEvent.obtain(0, t, action, 20 + t, 30 + t / 2, 0));
			t += 40;
		}
		assertFalse(pad.isEmpty());
		tap(a, R.id.butAssinatura_Gravar);
		// The result carries the signature as Base64 text under the extra "signature".
		String sig = shadowOf(a).getResultIntent().getStringExtra("signature");
		byte[] jpeg = Base64.decode(sig, Base64.DEFAULT);
		// FF D8 is the start-of-image marker that begins a JPEG file.
		assertEquals("ffd8", String.format("%02x%02x", jpeg[0], jpeg[1]));	// a JPEG
		back(f, r, a);

		// The second opening starts the pad on the returned signature, and Cancelar leaves it
		// untouched, so the save sends the same string.
		tap(f, R.id.frmfechaassistencia_butAssinatura);
		r = shadowOf(f).getNextStartedActivityForResult();
		a = sub(r, frmAssinatura.class);
		assertFalse(((SignaturePad) v(a, R.id.signature_pad)).isEmpty());
		tap(a, R.id.butAssinatura_Cancelar);
		back(f, r, a);

		tap(f, R.id.frmfechaassistencia_butGravaApenas);
		assertEquals(sig, service("1001").get("AssinaCli"));
	}

	// ------------------------------------------------------------------ helpers

	private frmFechaAssistencia open(String np) {
		// Builds the screen with the intent GetBaseIntent makes for request np, and idles so that
		// loading is done before the views are read.
		frmFechaAssistencia f = Robolectric.buildActivity(frmFechaAssistencia.class,
				frmFechaAssistencia.GetBaseIntent(menu, np)).setup().get();
		AppHost.idle();
		return f;
	}

	@SuppressWarnings("unchecked")
	private static <T extends View> T v(Activity a, int id) {
		// The cast is unchecked, and the caller's target type decides T, so a wrong id or view
		// type fails with a ClassCastException at the assignment.
		return (T) a.findViewById(id);
	}

	private static void tap(Activity a, int id) {
		// performClick runs the listener at once, and idle then runs whatever that listener
		// posted.
		a.findViewById(id).performClick();
		AppHost.idle();
	}

	/** The message of the alert showing, or null. */
	private static String alert() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// Only a dialog that is still showing counts, so an alert answered earlier reads as null.
		// This is how the tests assert that no warning is up.
		return d != null && d.isShowing() ? String.valueOf(shadowOf(d).getMessage()) : null;
	}

	private static void answer(int button) {
		// Answers the latest alert and idles so that whatever the answer triggers, such as the
		// next warning or the save, has run.
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		AppHost.idle();
	}

	/** The screen a started intent opens. */
	private static <T extends Activity> T sub(IntentForResult r, Class<T> c) {
		// Checks that the started intent names the expected screen, then builds the screen with
		// that same intent so its extras reach it.
		assertEquals(c.getName(), r.intent.getComponent().getClassName());
		T a = Robolectric.buildActivity(c, r.intent).setup().get();
		AppHost.idle();
		return a;
	}

	/** A finished screen's result handed back to the one that started it. */
	private static void back(Activity parent, IntentForResult r, Activity sub) {
		// The child screen must have finished already.
		assertTrue(sub.isFinishing());
		// Its result code and intent go to the parent keyed by the original request intent, as a
		// returning activity's result would.
		shadowOf(parent).receiveResult(r.intent, shadowOf(sub).getResultCode(), shadowOf(sub).getResultIntent());
		AppHost.idle();
	}

	/** The eight type checks, in NotaChecks order. */
	private static String checks(Activity f) {
		// One character per box from _Value, eight in all, as in 00010000.
		StringBuilder sb = new StringBuilder();
		for (int id : new int[] { R.id.frmfechaassistencia_chkInstalacao, R.id.frmfechaassistencia_chkImplementacao,
				R.id.frmfechaassistencia_chkAssistManut, R.id.frmfechaassistencia_chkPresencial,
				R.id.frmfechaassistencia_chkTelefonica, R.id.frmfechaassistencia_chkRemota,
				R.id.frmfechaassistencia_chkInterna, R.id.frmfechaassistencia_chkExterna })
			sb.append(((ECheckBox) v(f, id))._Value());
		return sb.toString();
	}

	private static View row(Activity f, int i) {
		// getChildAt counts only the rows the ListView has laid out, so i must be a row that is
		// shown.
		return ((ListView) v(f, R.id.frmfechaassistencia_lvwTransportes)).getChildAt(i);
	}

	/** The transport rows as shown: "description quantity km;" each. */
	private static String transports(Activity f) {
		StringBuilder sb = new StringBuilder();
		// Each row adds its description, quantity and km separated by spaces and ends with ";",
		// for example "Deslocação Setúbal 1 45;".
		for (int i = 0; i < ((ListView) v(f, R.id.frmfechaassistencia_lvwTransportes)).getChildCount(); i++)
			for (int id : new int[] { R.id.frmfechaassistenciatransportesrow_txtDescricao,
					R.id.frmfechaassistenciatransportesrow_evalQuantidade, R.id.frmfechaassistenciatransportesrow_evalKms })
				sb.append(((android.widget.TextView) row(f, i).findViewById(id)).getText()).append(id == R.id.frmfechaassistenciatransportesrow_evalKms ? ";" : " ");
		return sb.toString();
	}

	/** A value typed in an EValor as the user does: a touch opens its dialog, Ok takes the value. */
	private static void edit(View ev, double value) {
		// A touch down is enough to open the value dialog, and the dialog's view is itself an
		// EValor whose value is set directly before Ok.
		ev.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		((EValor) shadowOf(d).getView())._setValor(value);
		d.getButton(BUTTON_POSITIVE).performClick();
		AppHost.idle();
	}

	/** A time chosen in the Ehora's dialog. */
	private static void time(Ehora h, int hour, int minute) {
		// Clicking the Ehora opens its dialog, and OK applies the picker's time. Unlike tap,
		// nothing idles afterwards.
		h.performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		TimePicker p = d.findViewById(R.id.ehora_TimePick);
		p.setHour(hour);
		p.setMinute(minute);
		d.findViewById(R.id.ehora_butOK).performClick();
	}

	/** The request's row in the service's own data, or null. */
	private static ContentValues service(String np) {
		// Finds the service among this JVM's child processes by its -Ddata= argument and cuts off
		// those seven characters to get its data folder. get() throws if no child has that
		// argument.
		String dir = ProcessHandle.current().children().flatMap(p -> Arrays.stream(p.info().arguments().orElse(new String[0])))
				.filter(a -> a.startsWith("-Ddata=")).findFirst().get().substring(7);
		// Opened read-only and closed in finally, so the test never writes to the service's data.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(dir + "/soapservice.db", null, SQLiteDatabase.OPEN_READONLY);
		try (Cursor c = db.rawQuery("SELECT * FROM Assistencias WHERE NumPedido=?", new String[] { np })) {
			ContentValues cv = null;
			// The result stays null when no row matches the request number.
			if (c.moveToFirst())
				DatabaseUtils.cursorRowToContentValues(c, cv = new ContentValues());
			return cv;
		} finally {
			db.close();
		}
	}
}
