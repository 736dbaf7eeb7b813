/*
 * Drives WMenu under Robolectric from a launcher intent, then follows each screen it opens by
 * taking the intent it started and building that activity, and feeds results back with
 * receiveResult. start opens the menu, firstRun adds the first configuration through frmSelEmpresa
 * and frmConfig, and saveConfiguration carries RESULT_OK back so WMenu reloads its grid. The grid
 * helpers read lvwTabela by moving its selected row, so they change which row is selected. soap()
 * changes the service's data directly, so a test can check that a refresh or an edit notices the
 * change.
 */
package pt.elsif.mobilassist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Vibrator;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TimePicker;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/** The main screen (WMenu) and what it does, from the launcher, against the service stand-in. */
@RunWith(RobolectricTestRunner.class)
public class WMenuTest {

	/**
	 * MediaPlayer instances created during the current test, counted by the shadow's create
	 * listener; JUnit builds a new instance for each test, so the count starts at zero each time.
	 */
	private int players;

	@Before
	public void setUp() throws Exception {
		AppHost.prepareDevice();
		// The listener increments this test instance's counter, which
		// failedCallShowsErrorAndAlertsAsConfigured reads as the number of alert sounds played.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players++);
	}

	@After
	public void tearDown() throws Exception {
		// Runs after each test, including the one that already stopped the service part-way
		// through.
		AppHost.stopService();
	}

	@Test
	public void startWaitsForPermissionThenOpensMenu() throws Exception {
		// With storage permission denied before launch, WMenu finishes and hands over to
		// CheckPermissions instead of showing the menu.
		shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		WMenu m = start();
		assertTrue(m.isFinishing());
		Intent next = AppHost.nextStarted(m);
		assertEquals(CheckPermissions.class.getName(), next.getComponent().getClassName());

		CheckPermissions p = Robolectric.buildActivity(CheckPermissions.class, next).setup().get();
		// refused: asks again and stays
		shadowOf(p.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
		// A denial while the rationale flag is true leaves CheckPermissions open, so it can ask
		// again.
		answerPermission(p, PackageManager.PERMISSION_DENIED);
		assertFalse(p.isFinishing());
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		// Once the permission is granted and the grant is answered, CheckPermissions finishes and
		// starts WMenu again.
		answerPermission(p, PackageManager.PERMISSION_GRANTED);
		assertTrue(p.isFinishing());
		assertEquals(WMenu.class.getName(), AppHost.nextStarted(p).getComponent().getClassName());
		// refused for good ("don't ask again"): no more asking, the app closes
		shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		shadowOf(p.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, false);
		// A new CheckPermissions built from the same intent, so the requests p already answered
		// play no part in this case.
		CheckPermissions never = Robolectric.buildActivity(CheckPermissions.class, next).setup().get();
		answerPermission(never, PackageManager.PERMISSION_DENIED);
		assertTrue(never.isFinishing());
		// Takes the next activity started for a result after the answered request; it must not be
		// yet another permission request.
		ShadowActivity.IntentForResult last = shadowOf(never).getNextStartedActivityForResult();
		assertFalse(PackageManager.ACTION_REQUEST_PERMISSIONS.equals(last.intent.getAction()));
		// the app targets the level whose permissions it asks for (Android 13 never grants this
		// one to a later target): the legacy Bluetooth ones, not BLUETOOTH_CONNECT
		PackageInfo info = m.getPackageManager().getPackageInfo(m.getPackageName(), PackageManager.GET_PERMISSIONS);
		// The target level must be P; together with the two checks below, this pins the legacy
		// Bluetooth permissions.
		assertEquals(Build.VERSION_CODES.P, info.applicationInfo.targetSdkVersion);
		assertTrue(List.of(info.requestedPermissions).containsAll(List.of(Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN)));
		assertFalse(List.of(info.requestedPermissions).contains(Manifest.permission.BLUETOOTH_CONNECT));
	}

	/** The system's permission dialog answers the app's pending request. */
	private static void answerPermission(Activity a, int result) {
		// Takes the request that is still pending; answerPermission consumes it, so each call
		// answers exactly one request.
		ShadowActivity.IntentForResult asked = shadowOf(a).getNextStartedActivityForResult();
		String[] names = asked.intent.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
		assertEquals(List.of(Manifest.permission.WRITE_EXTERNAL_STORAGE), List.of(names));
		// Replies as the system dialog does, with RESULT_OK, the requested names and one result
		// per name.
		shadowOf(a).receiveResult(asked.intent, Activity.RESULT_OK, new Intent()
				.putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
				.putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[] { result }));
	}

	@Test
	public void firstRunSavesConfigurationAndLoadsGrid() {
		WMenu m = firstRun();
		// The grid order, not numeric order: 1003 comes before 1002.
		assertEquals(List.of("1001", "1003", "1002", "1004", "1005", "1006"), pedidos(m));
		String today = Funcoes.string_getCurrentDateAMD();
		// The status line is the activity title, then " - Srv:", then today's date in Funcoes'
		// format; startsWith allows for anything the app adds after it.
		assertTrue(txt(m, R.id.WMenu_txtMacaco), txt(m, R.id.WMenu_txtMacaco).startsWith(m.getTitle() + " - Srv:" + today));
		// technician "*": the Técnico column shows the names
		String screen = AppHost.screen(m);
		assertTrue(screen, screen.contains("Técnico\n") && screen.contains("Ana Silva") && screen.contains("Bruno Costa"));

		// the passwords are kept encrypted
		SQLiteDatabase db = SQLiteDatabase.openDatabase(m.getDatabasePath(MainMod.DB_ConfigName).getPath(), null,
				SQLiteDatabase.OPEN_READONLY);
		// Reads the active row straight from the SQLite file, because the screen shows the
		// passwords decrypted.
		Cursor c = db.rawQuery("Select TecnicoPwd, UtilizadorPwd, Utilizador from Configura where Activo=1", null);
		assertTrue(c.moveToFirst());
		assertFalse(c.getString(0).isEmpty() || c.getString(0).equals(AppHost.PASSWORD));
		assertFalse(c.getString(1).isEmpty() || c.getString(1).equals("segredo"));
		assertEquals("admin", c.getString(2));
		c.close();
		db.close();
	}

	@Test
	public void configurationChoosesTechnicianAndWindow() {
		WMenu m = firstRun();
		// Opens the configuration list; row 0 is the configuration firstRun saved, so frmConfig
		// opens in mode "A".
		m.findViewById(R.id.WMenu_butConfigura).performClick();
		saveConfiguration(m, 0, c -> {
			// "A": read back decrypted
			assertEquals(AppHost.PASSWORD, txt(c, R.id.conf_txtTecnicoPwd));
			assertEquals("admin", txt(c, R.id.conf_txtUtilizador));
			assertEquals("segredo", txt(c, R.id.conf_txtUtilizadorPwd));
			// T01 from the technicians the service sent; 2 days after instead of 5
			((ViewGroup) c.findViewById(R.id.conf_eselTecnico)).getChildAt(0).performClick();
			// Picks item 1 of the list in the dialog that the technician selector opened.
			shadowOf(list(ShadowDialog.getLatestDialog().getWindow().getDecorView())).performItemClick(1);
			View depois = c.findViewById(R.id.conf_eintDepois).findViewById(R.id.butMenos);
			// Each tap of the minus button lowers the value by one: 5 − 3 = 2.
			for (int i = 0; i < 3; i++)
				depois.performClick();
		});

		// With technician T01 and the shorter window, only these two requests remain.
		assertEquals(List.of("1001", "1002"), pedidos(m));
		String screen = AppHost.screen(m);
		assertFalse(screen, screen.contains("Técnico") || screen.contains("Ana Silva"));

		// a database error while saving: the screen stays and says so
		DB_Config cfg = new DB_Config(m, MainMod.DB_ConfigName);
		// The trigger aborts every update of Configura, so saving fails with an SQL error and the
		// stored data stays unchanged; it is dropped again at the end.
		cfg.open().Database().execSQL("create trigger recusa before update on Configura begin select raise(abort, 'disco cheio'); end");
		// Opens frmConfig directly, in mode "A" for the active record, without going through the
		// selection list.
		frmConfig c = Robolectric.buildActivity(frmConfig.class,
				frmConfig.GetBaseIntent(m, "A", cfg.GetNumRegistoEmpresaActiva())).setup().get();
		c.findViewById(R.id.conf_butGravar).performClick();
		assertFalse(c.isFinishing());
		assertEquals("Erro ao gravar a configuração!", ShadowToast.getTextOfLatestToast());
		cfg.Database().execSQL("drop trigger recusa");
	}

	@Test
	public void refreshShowsChangeMadeOnService() throws Exception {
		WMenu m = firstRun();
		assertEquals("09:00", value(m, "1001", "HoraIni"));
		// These changes are made on the service only, so the grid keeps showing 09:00 and 1004
		// until Refresh reloads it.
		assertEquals("ok", soap("InicioAssistencia", "p", AppHost.PASSWORD, "u", "admin", "upw", "segredo", "np", "1001", "h", "18:20"));
		assertEquals("ok", soap("EliminaPedido", "p", AppHost.PASSWORD, "u", "admin", "upw", "segredo", "np", "1004"));

		m.findViewById(R.id.WMenu_butRefresh).performClick();
		AppHost.idle();
		assertEquals("18:20", value(m, "1001", "HoraIni"));
		// Starting a request also sets DataIni to today's date, in the form string_gData gives.
		assertEquals(Funcoes.string_gData(Funcoes.string_getCurrentDateAMD()), value(m, "1001", "DataIni"));
		assertFalse(pedidos(m).contains("1004"));
	}

	@Test
	public void iniciarSendsTimeChosenInDialog() {
		WMenu m = firstRun();
		tapRow(m, "1006");
		m.findViewById(R.id.WMenu_butStart).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		// Iniciar asks for confirmation, showing the client of the selected row, with an Ehora as
		// the dialog's view.
		assertEquals("Clínica Sol", shadowOf(ask).getMessage().toString());
		Ehora hora = (Ehora) shadowOf(ask).getView();
		hora.performClick();
		Dialog picker = ShadowDialog.getLatestDialog();
		TimePicker tp = picker.findViewById(R.id.ehora_TimePick);
		tp.setHour(7);
		tp.setMinute(45);
		// The picker's OK writes 07:45 into the Ehora; only the positive button of the
		// confirmation then sends it.
		picker.findViewById(R.id.ehora_butOK).performClick();
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.idle();

		assertEquals("07:45", value(m, "1006", "HoraIni"));
		assertEquals(Funcoes.string_gData(Funcoes.string_getCurrentDateAMD()), value(m, "1006", "DataIni"));
	}

	@Test
	public void editarOpensClosingScreenOnlyWhenServiceAgrees() throws Exception {
		WMenu m = firstRun();
		tapRow(m, "1002");
		m.findViewById(R.id.WMenu_butEditar).performClick();
		AppHost.idle();
		// Editar asks the service first and, when the request still exists, starts
		// frmFechaAssistencia for a result with the selected request number.
		ShadowActivity.IntentForResult open = shadowOf(m).getNextStartedActivityForResult();
		assertEquals(frmFechaAssistencia.class.getName(), open.intent.getComponent().getClassName());
		assertEquals("1002", open.intent.getStringExtra("numpedido"));
		assertEquals(MainMod.FRMFECHAASSISTENCIA, open.requestCode);

		// gone on the service since the grid was loaded
		assertEquals("ok", soap("EliminaPedido", "p", AppHost.PASSWORD, "u", "admin", "upw", "segredo", "np", "1003"));
		tapRow(m, "1003");
		m.findViewById(R.id.WMenu_butEditar).performClick();
		AppHost.idle();
		// No screen is opened when the service no longer has the request; the error dialog reports
		// it instead.
		assertNull(shadowOf(m).getNextStartedActivityForResult());
		assertError("Pedido inexistente: 1003");
	}

	@Test
	public void eliminarAndDuplicarOnlyAfterSim() {
		WMenu m = firstRun();
		tapRow(m, "1002");
		// Answering no to both confirmations changes nothing, so after the refresh the list is the
		// same as the one first loaded.
		answer(m, R.id.WMenu_butDuplicar, DialogInterface.BUTTON_NEGATIVE);
		answer(m, R.id.WMenu_butEliminaPedido, DialogInterface.BUTTON_NEGATIVE);
		m.findViewById(R.id.WMenu_butRefresh).performClick();
		AppHost.idle();
		assertEquals(List.of("1001", "1003", "1002", "1004", "1005", "1006"), pedidos(m));

		tapRow(m, "1002");
		answer(m, R.id.WMenu_butDuplicar, DialogInterface.BUTTON_POSITIVE);
		// The copy comes back from the service under a new number, with the same client as 1002.
		assertEquals("Oficina Rocha", value(m, "1008", "CliDesc"));
		assertEquals(7, pedidos(m).size());

		tapRow(m, "1002");
		answer(m, R.id.WMenu_butEliminaPedido, DialogInterface.BUTTON_POSITIVE);
		// After the delete, 1002 is gone and its copy 1008 takes its place in the grid order.
		assertEquals(List.of("1001", "1003", "1008", "1004", "1005", "1006"), pedidos(m));
	}

	@Test
	public void backAsksBeforeExit() {
		WMenu m = firstRun();
		m.onBackPressed();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Confirma a saida da aplicação?", shadowOf(ask).getMessage().toString());
		// Answering no only closes the dialog; the activity must not be finishing.
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		AppHost.idle();
		assertFalse(m.isFinishing());
		m.onBackPressed();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.idle();
		assertTrue(m.isFinishing());
	}

	@Test
	public void failedCallShowsErrorAndAlertsAsConfigured() throws Exception {
		WMenu m = firstRun(); // sound and vibration left unchecked
		Vibrator vibrator = (Vibrator) m.getSystemService(Context.VIBRATOR_SERVICE);
		// With the service stopped, every call fails, so Refresh ends in the connection error.
		AppHost.stopService();
		m.findViewById(R.id.WMenu_butRefresh).performClick();
		AppHost.idle();
		assertError("Verifique os parâmetros de Ligação ao servidor e se o mesmo tem o serviço de importação disponível.");
		assertEquals(0, players);
		// Zero milliseconds: the vibrator was never run while vibration was unchecked.
		assertEquals(0, shadowOf(vibrator).getMilliseconds());

		// switched on: the failed reload on return plays and vibrates
		m.findViewById(R.id.WMenu_butConfigura).performClick();
		// Saving returns RESULT_OK to WMenu, which reloads; the service is still stopped, so the
		// reload fails again, now with one sound and 1000 ms of vibration.
		saveConfiguration(m, 0, c -> {
			c.findViewById(R.id.conf_chkVibraAlertas).performClick();
			c.findViewById(R.id.conf_chkTocaAlertas).performClick();
		});
		assertError("Verifique os parâmetros de Ligação ao servidor e se o mesmo tem o serviço de importação disponível.");
		assertEquals(1, players);
		assertEquals(1000, shadowOf(vibrator).getMilliseconds());
	}

	// ------------------------------------------------------------------ flows

	private static WMenu start() {
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		WMenu m = Robolectric.buildActivity(WMenu.class, launch).setup().get();
		// Runs the work the launch queued, so the screen has settled before the test looks at it.
		AppHost.idle();
		return m;
	}

	/** A new install: the first configuration (technician "*", the only one offered) saved through the screens. */
	private static WMenu firstRun() {
		WMenu m = start();
		// −1 chooses the list's last row, "Nova configuração", so a new configuration is created.
		saveConfiguration(m, -1, c -> fill(c, AppHost.PASSWORD, "admin", "segredo"));
		// The first save loads all six requests the service has.
		assertEquals(6, m.lvwTabela._getRecordCount());
		return m;
	}

	/**
	 * The configuration list WMenu opened, its row (-1: "Nova configuração"), frmConfig edited
	 * and saved, and RESULT_OK carried back to WMenu.
	 */
	private static void saveConfiguration(WMenu m, int row, Consumer<frmConfig> edit) {
		// WMenu must already have opened frmSelEmpresa for a result before this is called;
		// otherwise toSel is null.
		ShadowActivity.IntentForResult toSel = shadowOf(m).getNextStartedActivityForResult();
		assertEquals(frmSelEmpresa.class.getName(), toSel.intent.getComponent().getClassName());
		frmSelEmpresa sel = Robolectric.buildActivity(frmSelEmpresa.class, toSel.intent).setup().get();
		ListView lv = sel.findViewById(R.id.selempresas_lvwEmpresas);
		if (row < 0) {
			// −1 becomes the index of the last row, which must be the "Nova configuração" entry.
			row = lv.getCount() - 1;
			assertEquals("Nova configuração", lv.getItemAtPosition(row));
		}
		shadowOf(lv).performItemClick(row);
		Intent toCfg = shadowOf(sel).getNextStartedActivityForResult().intent;
		// The last row opens frmConfig in mode "N" (new), and any other row in mode "A".
		assertEquals(lv.getCount() - 1 == row ? "N" : "A", toCfg.getStringExtra("modo"));
		frmConfig cfg = Robolectric.buildActivity(frmConfig.class, toCfg).setup().get();
		edit.accept(cfg);
		cfg.findViewById(R.id.conf_butGravar).performClick();
		assertTrue(cfg.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(cfg).getResultCode());
		// frmConfig's result goes to frmSelEmpresa, which must finish and pass its own result code
		// on to WMenu.
		shadowOf(sel).receiveResult(toCfg, Activity.RESULT_OK, null);
		assertTrue(sel.isFinishing());
		shadowOf(m).receiveResult(toSel.intent, shadowOf(sel).getResultCode(), null);
		// Lets WMenu finish the reload that the returned result starts.
		AppHost.idle();
	}

	private static void fill(frmConfig c, String tecPwd, String user, String userPwd) {
		((EditText) c.findViewById(R.id.conf_txtTecnicoPwd)).setText(tecPwd);
		((EditText) c.findViewById(R.id.conf_txtUtilizador)).setText(user);
		((EditText) c.findViewById(R.id.conf_txtUtilizadorPwd)).setText(userPwd);
	}

	/** Taps the button, answers its confirmation with the given button, runs what follows. */
	private static void answer(WMenu m, int button, int which) {
		m.findViewById(button).performClick();
		// Answers the confirmation that the tap opened, then lets the chosen action run.
		ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
		AppHost.idle();
	}

	private static void assertError(String message) {
		// The latest alert dialog must still be showing, with the title "Erro" and exactly this
		// message.
		AlertDialog a = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(a.isShowing());
		assertEquals("Erro", shadowOf(a).getTitle().toString());
		assertEquals(message, shadowOf(a).getMessage().toString());
	}

	// ------------------------------------------------------------------ the grid

	/** The grid's order numbers, top to bottom. */
	private static List<String> pedidos(WMenu m) {
		List<String> nps = new ArrayList<String>();
		for (int i = 0; i < m.lvwTabela._getRecordCount(); i++) {
			// Reading a column needs a selected row, so this moves the selection through every row
			// and leaves it on the last one.
			m.lvwTabela._setSelectedItemIndex(i);
			nps.add(m.lvwTabela._getStringColumnValue("NumPedido"));
		}
		return nps;
	}

	/** Taps the grid row of the request. */
	private static void tapRow(WMenu m, String np) {
		int row = pedidos(m).indexOf(np);
		assertTrue(np, row >= 0);
		// Clears the selection that pedidos left behind, so the check below can only pass if the
		// tap itself selected the row.
		m.lvwTabela._setSelectedItemIndex(-1);
		shadowOf(list(m.lvwTabela)).performItemClick(row);
		assertEquals(np, m.lvwTabela._getStringColumnValue("NumPedido"));
	}

	/**
	 * Taps the row, so the selection moves to that request before its column is read.
	 */
	private static String value(WMenu m, String np, String column) {
		tapRow(m, np);
		return m.lvwTabela._getStringColumnValue(column);
	}

	/**
	 * Depth-first search of the view tree; returns the first ListView found, or null when there is
	 * none.
	 */
	private static ListView list(View v) {
		if (v instanceof ListView)
			return (ListView) v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				ListView l = list(((ViewGroup) v).getChildAt(i));
				if (l != null)
					return l;
			}
		return null;
	}

	private static String txt(Activity a, int id) {
		return ((android.widget.TextView) a.findViewById(id)).getText().toString();
	}

	/** A call straight to the service, as another device would make it. */
	private static String soap(String method, String... nameValues) throws Exception {
		// nameValues holds name, value pairs, so it must have an even length; an odd one fails
		// when reading index i + 1.
		SoapObject o = new SoapObject("https://www.servico.example/", method);
		for (int i = 0; i < nameValues.length; i += 2) {
			PropertyInfo p = new PropertyInfo();
			p.setName(nameValues[i]);
			p.setValue(nameValues[i + 1]);
			o.addProperty(p);
		}
		SoapSerializationEnvelope env = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		// dotNet switches ksoap2 to the encoding that .NET services expect, matching how the app's
		// own calls are made.
		env.dotNet = true;
		env.setOutputSoapObject(o);
		// Uses the same server address and timeout as the app, with the SOAP action formed from
		// the namespace plus the method name.
		new HttpTransportSE(MainMod.WS_Service_ServerAddress, MainMod.Timeout_HttpTransport)
				.call("https://www.servico.example/" + method, env);
		// The service's reply turned into a string; the tests expect "ok".
		return env.getResponse().toString();
	}
}
