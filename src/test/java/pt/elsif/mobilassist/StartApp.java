package pt.elsif.mobilassist;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app in its host (README): WMenu opened as the launcher opens it, against the
 * service stand-in, then each screen it opens in turn; prints what each screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		AppHost.prepareDevice();
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		Activity a = Robolectric.buildActivity(WMenu.class, launch).setup().get();
		AppHost.idle();
		System.out.println(AppHost.screen(a));
		for (Intent next = AppHost.nextStarted(a); next != null; next = AppHost.nextStarted(a)) {
			a = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
			AppHost.idle();
			System.out.println(AppHost.screen(a));
		}
	}
}
