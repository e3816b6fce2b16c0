/*
 * Runs as a single test that starts CityServer on the port of Contants.SERVER_HOST, launches one
 * activity, lets it settle and writes a PNG of its window. The activity is the package's launcher
 * unless the activity system property names one, and the server is stopped in finally whatever
 * happens. Native graphics mode makes drawing the decor view produce real pixels.
 */
package com.zalneno.smartcity.zjg.my12345;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import stubs.server.CityServer;

/**
 * The README's start command, as a phone would: the server stand-in, then the launcher activity (or the
 * activity named by -Dactivity, as `am start` takes it), a few seconds to settle, and a screenshot in
 * -Dscreenshot (default target/screenshot.png).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {
	@Test
	public void start() throws Exception {
		CityServer server = CityServer.start(java.net.URI.create(com.zalneno.smartcity.zjg.my12345.utils.Contants.SERVER_HOST).getPort());
		try {
			String name = System.getProperty("activity", "");
			String pkg = RuntimeEnvironment.getApplication().getPackageName();
			// A leading dot is resolved against the package: the name .ui.activity.LoginActivity
			// becomes the package name followed by that suffix.
			Intent intent = name.isEmpty()
					? RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(pkg)
					: new Intent().setClassName(pkg, name.startsWith(".") ? pkg + name : name);
			Activity activity = Robolectric.buildActivity(
					Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
			// Thirty rounds of idling plus a 100 ms sleep, about three seconds, let background
			// replies arrive and get handled on the main looper.
			for (int i = 0; i < 30; i++) {
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(100);
			}
			View root = activity.getWindow().getDecorView();
			// The bitmap takes the decor view's laid-out size, which comes from the 360 by 640 dp
			// xhdpi configuration.
			Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(bitmap));
			File file = new File(System.getProperty("screenshot", "target/screenshot.png"));
			try (FileOutputStream out = new FileOutputStream(file)) {
				// PNG is lossless, so the quality argument has no effect.
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("Screenshot of " + activity.getClass().getName() + ": " + file.getAbsolutePath());
		} finally {
			server.stop();
		}
	}
}
