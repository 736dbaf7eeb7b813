/*
 * Tests the configuration screen's printer choice and app update, plus the ServiceConnect and
 * VerificaServico calls, under Robolectric. setUp prepares the device and builds a bare Activity,
 * which it passes twice to ServiceConnect together with the server address from MainMod. tearDown
 * stops the service. The Bluetooth tests fill the adapter's bonded set before opening frmConfig.
 * The update test serves the APK from a local HttpServer and blocks System.exit while the queued
 * task runs. The service tests call ServiceConnect directly and read lastErrorMsg after the calls.
 */
package pt.elsif.mobilassist;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.Permission;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The printer choice, the app update, ServiceConnect, VerificaServico and the
 * SaveSettings round trip, run against the service stand-in on loopback.
 */
@RunWith(RobolectricTestRunner.class)
public class ServiceCallsTest {

	/**
	 * This is the message the calls leave when the service cannot be reached, and they prefix it
	 * with exp_ where they return it.
	 */
	private static final String CONNECT_MSG = "Verifique os parâmetros de Ligação ao servidor e se o mesmo tem o serviço de importação disponível.";

	private Activity caller;
	/**
	 * A fresh instance is made for each test, so its lastErrorMsg starts out set by that test's
	 * calls alone.
	 */
	private ServiceConnect sc;

	@Before
	public void setUp() throws Exception {
		AppHost.prepareDevice();
		caller = Robolectric.buildActivity(Activity.class).setup().get();
		sc = new ServiceConnect(caller, caller, MainMod.WS_Service_ServerAddress);
	}

	@After
	public void tearDown() throws Exception {
		AppHost.stopService();
	}

	// ---------------------------------------------------------------- printer choice

	private static BluetoothDevice bonded(String addr, String name, int deviceClass) {
		// A shadow bonded device with a name and a Bluetooth class, which the printer dialog
		// filters on.
		BluetoothDevice d = ShadowBluetoothDevice.newInstance(addr);
		shadowOf(d).setName(name);
		shadowOf(d).setBluetoothClass(new BluetoothClass(deviceClass));
		return d;
	}

	/** A printer, a device of no category and a phone bonded, as a user paired them. */
	private static void bondDevices() {
		Set<BluetoothDevice> set = new LinkedHashSet<BluetoothDevice>();
		// A device in the imaging major class, which the dialog lists.
		set.add(bonded("00:11:22:AA:BB:01", "Zebra", BluetoothClass.Device.Major.IMAGING | 0x80));
		// An uncategorized device, which the dialog also lists.
		set.add(bonded("00:11:22:AA:BB:02", "Box", BluetoothClass.Device.Major.UNCATEGORIZED));
		set.add(bonded("00:11:22:AA:BB:03", "Phone", BluetoothClass.Device.PHONE_SMART));
		// LinkedHashSet keeps the order in which the devices were added.
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(set);
	}

	private static frmConfig openConfig() {
		return Robolectric.buildActivity(frmConfig.class,
				frmConfig.GetBaseIntent(RuntimeEnvironment.getApplication(), "N", 0)).setup().get();
	}

	/** Taps the printer button; the printer dialog it opens. */
	private static Dialog openPrinters(frmConfig f) {
		f.findViewById(R.id.butPrintersDialog).performClick();
		AppHost.idle();
		Dialog d = ShadowDialog.getLatestDialog();
		// Fails unless the button opened the app's own PrintersDialog.
		assertTrue(d instanceof PrintersDialog);
		return d;
	}

	private static List<RadioButton> rows(Dialog d) {
		ListView lv = (ListView) d.findViewById(R.id.lvwDevices);
		// Idles after finding the list, so its rows are laid out before they are counted.
		AppHost.idle();
		List<RadioButton> r = new ArrayList<RadioButton>();
		for (int i = 0; i < lv.getChildCount(); i++)
			r.add((RadioButton) lv.getChildAt(i).findViewById(R.id.radDevice));
		return r;
	}

	private static RadioButton row(List<RadioButton> rows, String addr) {
		// Row text is the name, a newline and then the address, so the address is matched at the
		// end.
		for (RadioButton r : rows)
			if (r.getText().toString().endsWith(addr))
				return r;
		return null;
	}

	@Test
	public void printerChosenFromBondedDevicesIsSavedAndShownAgain() throws Exception {
		bondDevices();
		frmConfig f = openConfig();
		Dialog d = openPrinters(f);
		List<RadioButton> rows = rows(d);
		// Two rows appear, the imaging device and the uncategorized one, and the phone is left
		// out.
		assertEquals(2, rows.size());
		assertNull("a phone is no printer", row(rows, "00:11:22:AA:BB:03"));
		assertEquals("Zebra\n00:11:22:AA:BB:01", row(rows, "00:11:22:AA:BB:01").getText().toString());
		row(rows, "00:11:22:AA:BB:02").performClick();
		d.findViewById(R.id.butSeleccionar).performClick();
		assertFalse(d.isShowing());
		EditText addr = (EditText) f.findViewById(R.id.conf_txtBlueAddr);
		assertEquals("00:11:22:AA:BB:02", addr.getText().toString());

		((Esel) f.findViewById(R.id.conf_eselTecnico))._setChave("*");
		f.findViewById(R.id.conf_butGravar).performClick();
		assertTrue(f.isFinishing());
		// The chosen address is stored under the zprinter setting, and a new frmConfig shows it
		// again.
		assertEquals("00:11:22:AA:BB:02", SaveSettings.getStringSetting(f, "zprinter", ""));
		assertEquals("00:11:22:AA:BB:02", ((EditText) openConfig().findViewById(R.id.conf_txtBlueAddr)).getText().toString());
	}

	@Test
	public void printerDialogMarksTheCurrentAddressAndCancelKeepsIt() throws Exception {
		bondDevices();
		frmConfig f = openConfig();
		EditText addr = (EditText) f.findViewById(R.id.conf_txtBlueAddr);
		// the match trims and ignores case
		addr.setText(" 00:11:22:aa:bb:01 ");
		Dialog d = openPrinters(f);
		List<RadioButton> rows = rows(d);
		assertTrue(row(rows, "00:11:22:AA:BB:01").isChecked());
		assertFalse(row(rows, "00:11:22:AA:BB:02").isChecked());
		// checking another row unchecks the first; Cancel leaves the address as it was
		row(rows, "00:11:22:AA:BB:02").performClick();
		rows = rows(d);
		assertFalse(row(rows, "00:11:22:AA:BB:01").isChecked());
		assertTrue(row(rows, "00:11:22:AA:BB:02").isChecked());
		d.findViewById(R.id.butCancelar).performClick();
		assertFalse(d.isShowing());
		// Cancel leaves the text exactly as it was, spaces and case included.
		assertEquals(" 00:11:22:aa:bb:01 ", addr.getText().toString());
	}

	// ---------------------------------------------------------------- app update

	/** Turns System.exit into a SecurityException, so the JVM survives UpdateApp. */
	private static class NoExit extends SecurityManager {
		/**
		 * Left empty, so installing this manager blocks nothing except exit.
		 */
		@Override
		public void checkPermission(Permission perm) {
		}

		@Override
		public void checkExit(int status) {
			// The message carries the exit status that UpdateApp passed.
			throw new SecurityException("exit " + status);
		}
	}

	@Test
	public void updateDownloadsTheApkAndStartsTheInstaller() throws Exception {
		// 20000 bytes of a repeating pattern, i*31 cut to a byte, so any wrong or partial copy
		// fails the byte comparison.
		byte[] apk = new byte[20000];
		for (int i = 0; i < apk.length; i++)
			apk[i] = (byte) (i * 31);
		// Port 0 lets the system choose a free port, which getAddress() reads back for the URL.
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext("/MobilAssist.apk", ex -> {
			ex.sendResponseHeaders(200, apk.length);
			try (OutputStream os = ex.getResponseBody()) {
				os.write(apk);
			}
		});
		http.start();
		frmConfig f = openConfig();
		SecurityException exit = null;
		try {
			// The task runs only during the AppHost.idle call below, which is why the security
			// manager is swapped in around that call.
			new UpdateApp(f).execute("http://127.0.0.1:" + http.getAddress().getPort() + "/MobilAssist.apk");
			SecurityManager before = System.getSecurityManager();
			System.setSecurityManager(new NoExit());
			try {
				AppHost.idle();
			} catch (SecurityException e) {
				exit = e;
			} finally {
				// The earlier manager is restored even when exit was never reached.
				System.setSecurityManager(before);
			}
		} finally {
			// Stopping the server here makes the second download below fail.
			http.stop(0);
		}
		assertNotNull("the app exits after starting the installer", exit);
		// kept in the app's own folder, where no other app can swap it
		File file = new File(f.getCacheDir(), "MobilAssist.apk");
		assertArrayEquals(apk, Files.readAllBytes(file.toPath()));

		// The installer intent is the next activity the screen started.
		Intent install = shadowOf(f).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		Uri uri = install.getData();
		assertEquals("content", uri.getScheme());
		assertEquals("pt.elsif.mobilassist.GenericFileProvider", uri.getAuthority());
		assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
		// the provider's cache root (provider_paths.xml) holds the downloaded file
		assertEquals("/cache/MobilAssist.apk", uri.getPath());

		// a failed download installs nothing and says so
		new UpdateApp(f).execute("http://127.0.0.1:" + http.getAddress().getPort() + "/MobilAssist.apk");
		AppHost.idle();
		// No installer starts, and a toast reports the failed download.
		assertNull(shadowOf(f).getNextStartedActivity());
		assertEquals("Erro no download da atualização!", ShadowToast.getTextOfLatestToast());
	}

	// ---------------------------------------------------------------- ServiceConnect

	@Test
	public void fileGoesUpAndComesBackInChunks() throws Exception {
		// 2500 bytes go up in chunks of 1000, 1000 and 500.
		byte[] data = new byte[2500];
		for (int i = 0; i < data.length; i++)
			data[i] = (byte) (i * 7 + i / 100);
		// Before any upload, CheckFile returns empty and leaves an exp_ error.
		assertEquals("", sc.CheckFile("teste.db"));
		assertTrue(sc.lastErrorMsg.startsWith("exp_"));

		for (int start = 0; start < data.length; start += 1000) {
			// Caps the last chunk at the 500 bytes left.
			int len = Math.min(1000, data.length - start);
			assertEquals("ok", sc.SendFileChuk("teste.db", start, len, Arrays.copyOfRange(data, start, start + len)));
		}
		assertEquals("ok", sc.CheckFile("teste.db"));
		assertEquals(data.length, sc.GetFileSize("teste.db"));

		ByteArrayOutputStream back = new ByteArrayOutputStream();
		for (int start = 0; start < data.length; start += 1000)
			back.write(org.kobjects.base64.Base64.decode(sc.GetFileChuk("teste.db", start, 1000)));
		assertArrayEquals(data, back.toByteArray());

		// After KillFile the file behaves as though it had never been sent: CheckFile returns
		// empty, the size is 0 and reading gives exp_.
		sc.KillFile("teste.db");
		assertEquals("", sc.lastErrorMsg);
		assertEquals("", sc.CheckFile("teste.db"));
		assertEquals(0, sc.GetFileSize("teste.db"));
		assertTrue(sc.GetFileChuk("teste.db", 0, 1000).startsWith("exp_"));
	}

	@Test
	public void passwordIsCheckedAndLicenceIsRefused() throws Exception {
		// A wrong password returns false and leaves an exp_ message.
		assertTrue(sc.CheckPassword("srv", "db", "admin", "segredo"));
		assertEquals("", sc.lastErrorMsg);
		assertFalse(sc.CheckPassword("srv", "db", "admin", "errada"));
		assertTrue(sc.lastErrorMsg.startsWith("exp_"));

		// the licence service never grants a licence
		assertEquals(-1, sc.InitLic("srv", "db", "admin", "segredo", 1, "mobilassist", "a1b2c3d4e5f60718"));
		assertTrue(sc.isAlive("a1b2c3d4e5f60718").startsWith("exp_"));
		assertEquals(0, sc.LicCheckIn("a1b2c3d4e5f60718"));
		assertEquals(0, sc.LicLogoff("a1b2c3d4e5f60718"));
	}

	private Boolean testaServico() {
		// A one-element array lets the lambda store the status, and a null would mean the listener
		// never fired.
		Boolean[] got = new Boolean[1];
		sc.setOnConnectSrvListener(status -> got[0] = status);
		sc.TestaServico();
		AppHost.idle();
		// The progress dialog must be closed on both success and failure.
		assertFalse("the progress dialog is closed", ShadowDialog.getLatestDialog().isShowing());
		return got[0];
	}

	@Test
	public void stoppedServiceGivesTheConnectionMessage() throws Exception {
		// A running service reports TRUE, and once it is stopped every call fails with the
		// connection message.
		assertEquals(Boolean.TRUE, testaServico());
		AppHost.stopService();

		assertEquals(Boolean.FALSE, testaServico());
		assertEquals(CONNECT_MSG, sc.lastErrorMsg);
		assertEquals("exp_" + CONNECT_MSG, sc.SendFileChuk("teste.db", 0, 1, new byte[] { 1 }));
		assertEquals("exp_" + CONNECT_MSG, sc.GetFileChuk("teste.db", 0, 1));
		// Cleared so that the next assertion proves KillFile itself set the message.
		sc.lastErrorMsg = "";
		sc.KillFile("teste.db");
		assertEquals(CONNECT_MSG, sc.lastErrorMsg);
		assertFalse(sc.CheckPassword("srv", "db", "admin", "segredo"));
		assertEquals(CONNECT_MSG, sc.lastErrorMsg);
		// With the service down, CheckFile returns empty, GetFileSize returns 0 and InitLic
		// returns -999, unlike the -1 of a refused licence.
		assertEquals("", sc.CheckFile("teste.db"));
		assertEquals(0, sc.GetFileSize("teste.db"));
		assertEquals(-999, sc.InitLic("srv", "db", "admin", "segredo", 1, "mobilassist", "a1b2c3d4e5f60718"));
	}

	// ---------------------------------------------------------------- VerificaServico

	@Test
	public void verificaReportsServiceUpThenDown() throws Exception {
		VerificaServico v = new VerificaServico(caller);
		// Same pattern as testaServico: the listener's answer goes into an array and the progress
		// dialog must be closed each time.
		Boolean[] got = new Boolean[1];
		v.setOnVerifiedListener(ok -> got[0] = ok);
		v.Verifica();
		AppHost.idle();
		assertEquals(Boolean.TRUE, got[0]);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		AppHost.stopService();
		// Reset so that the FALSE below must come from the second check.
		got[0] = null;
		v.Verifica();
		AppHost.idle();
		assertEquals(Boolean.FALSE, got[0]);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}
}
