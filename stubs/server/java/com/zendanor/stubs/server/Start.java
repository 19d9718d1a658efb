/*
 * The start command (not a test of a job): with the server stand-ins running, launches the manifest's
 * LAUNCHER activity under Robolectric, lets the splash finish and follows each screen the app starts;
 * each screen is saved as target/screens/<n>-<Activity>.png and its texts are printed.
 * Run from the project folder: mvn test -Dtest=Start
 */
package com.zendanor.stubs.server;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		BookstoreServer.start();
		EntitlementServer.start();
		Application app = RuntimeEnvironment.getApplication();
		File screens = new File(System.getProperty("screens.dir", "target/screens"));
		screens.mkdirs();
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		for (int n = 1; intent != null; n++) {
			@SuppressWarnings("unchecked")
			Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			Activity activity = Robolectric.buildActivity(type, intent).setup().visible().get();
			intent = null;
			// let the screen's work (splash task, sync, covers) report back, until it starts the next screen
			for (int i = 0; i < 500 && intent == null; i++) {
				shadowOf(Looper.getMainLooper()).idle();
				intent = shadowOf(app).getNextStartedActivity();
				if (intent == null)
					Thread.sleep(10);
			}
			shadowOf(Looper.getMainLooper()).idle();
			View root = activity.getWindow().getDecorView();
			File png = new File(screens, n + "-" + type.getSimpleName() + ".png");
			save(root, png);
			System.out.println("== screen " + n + ": " + type.getName() + " (" + png + ")");
			print(root);
		}
	}

	private static void save(View root, File png) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
				Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	private static void print(View view) {
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView && ((TextView) view).getText().toString().trim().length() > 0)
			System.out.println("   " + ((TextView) view).getText().toString().trim().replace("\n", " | "));
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i));
	}
}
