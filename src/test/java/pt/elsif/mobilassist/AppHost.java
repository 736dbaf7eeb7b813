package pt.elsif.mobilassist;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;

/**
 * The host around the app in tests: the SOAP service stand-in in its own process (as the README
 * starts it), the device (permissions granted, device id), and the main looper.
 */
public class AppHost {

	public static final String PASSWORD = "1234";
	private static Process service;
	private static String url;

	static {
		Runtime.getRuntime().addShutdownHook(new Thread(() -> {
			if (service != null)
				service.destroy();
		}));
	}

	/** Starts the service stand-in on a free port, with fresh seed data. */
	public static synchronized String startService() throws Exception {
		stopService();
		{
			File data = Files.createTempDirectory("soapservice").toFile();
			service = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
					System.getProperty("service.classpath"), "-Dport=0", "-Dpassword=" + PASSWORD,
					"-Ddata=" + data, "soapservice.SoapService").redirectErrorStream(true).start();
			BufferedReader out = new BufferedReader(new InputStreamReader(service.getInputStream()));
			String line;
			while ((line = out.readLine()) != null && !line.startsWith("http://"))
				;
			url = line;
		}
		return url;
	}

	public static synchronized void stopService() throws Exception {
		if (service != null) {
			service.destroy();
			service.waitFor();
			service = null;
		}
	}

	/**
	 * A new install (the app's statics as the process starts) on a device as a user leaves it:
	 * permissions granted, a device id, the sound playable, the service address set to a fresh
	 * service stand-in.
	 */
	public static void prepareDevice() throws Exception {
		MainMod.dbConfig = null;
		MainMod.dbEmp = null;
		MainMod.DB_EmpresaName = "";
		MainMod.config_Tecnico = MainMod.config_Utilizador = MainMod.TecnicoPwd = MainMod.config_UtilizadorPwd = "";
		MainMod.Lista_Tecnicos = MainMod.Lista_Intervencoes = "";
		MainMod.SQLCipherLoadLibs = false;
		VibraSounds.VibraAlerta = VibraSounds.TocaSonsAlerta = 1;
		Application app = RuntimeEnvironment.getApplication();
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/"
				+ R.raw.falha), new ShadowMediaPlayer.MediaInfo(200, 0));
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
		MainMod.WS_Service_ServerAddress = startService();
		MainMod.EsperaAposRequest = 0;
		// AsyncTasks run their background part at once, on the calling thread
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The next activity the given one started, or null. */
	public static Intent nextStarted(Activity a) {
		return shadowOf(a).getNextStartedActivity();
	}

	/** Title and every shown text of an activity, one a line. */
	public static String screen(Activity a) {
		StringBuilder sb = new StringBuilder("== " + a.getClass().getSimpleName() + ": " + a.getTitle() + "\n");
		texts(a.getWindow().getDecorView(), sb);
		return sb.toString();
	}

	private static void texts(View v, StringBuilder sb) {
		if (v.getVisibility() != View.VISIBLE)
			return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			sb.append(((TextView) v).getText()).append(v instanceof ViewGroup ? "" : "\n");
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				texts(((ViewGroup) v).getChildAt(i), sb);
	}
}
