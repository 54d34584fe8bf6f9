/*
 * Test helpers that drive LoadingActivity on to StartActivity and capture screens into PNG files.
 * followJump waits until the getCityChuShiHua preference turns true, advances the main looper so
 * the pending jump runs, and builds StartActivity from the intent LoadingActivity started. shot
 * renders a screen and its dialogs into one bitmap.
 */
package cn.ralvitor.ecalendar.pad;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import cn.ralvitor.ecalendar.pad.config.Preferences;

/**
 * Opens the app's screens as a user would, for the start (AppLauncher) and the tests, and saves
 * what a screen shows.
 */
public class AppScreens {

	/** A later start: the notice was accepted before, so LoadingActivity goes straight on. */
	public static ActivityController<StartActivity> openMainScreen() {
		Preferences.getInstance(RuntimeEnvironment.getApplication()).setContinueEntryApplication(true);
		return followJump(Robolectric.buildActivity(LoadingActivity.class).setup().get());
	}

	/**
	 * Lets LoadingActivity's data thread finish (time a user would wait), runs its jump and opens
	 * the StartActivity it starts.
	 */
	public static ActivityController<StartActivity> followJump(LoadingActivity loading) {
		waitForData(loading);
		// idleFor moves the paused main looper's clock 300 ms ahead, running every message posted
		// with a delay up to that point.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		Intent next = shadowOf(loading).getNextStartedActivity();
		// Built from the started intent, so StartActivity receives whatever LoadingActivity passed
		// along.
		ActivityController<StartActivity> main = Robolectric.buildActivity(StartActivity.class, next).setup();
		idle();
		return main;
	}

	private static void waitForData(Context context) {
		// Polls every 50 ms for up to 30 seconds.
		long end = System.currentTimeMillis() + 30000;
		while (!Preferences.getInstance(context).getCityChuShiHua()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("the calendar data was not extracted");
			}
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Draws the first window (a full screen) and each further one (a dialog) centred on it into
	 * target/NAME.png and returns that file.
	 */
	public static File shot(String name, View screen, View... dialogs) throws IOException {
		// The screen must already be laid out: a zero width or height makes createBitmap fail.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		screen.draw(canvas);
		for (View dialog : dialogs) {
			canvas.save();
			// Example: a 600x400 dialog on a 1280x800 screen is drawn at (340, 200); save and
			// restore undo the shift before the next dialog.
			canvas.translate((screen.getWidth() - dialog.getWidth()) / 2f, (screen.getHeight() - dialog.getHeight()) / 2f);
			dialog.draw(canvas);
			canvas.restore();
		}
		// The target directory is relative to the working directory and must already exist.
		File file = new File("target", name + ".png").getAbsoluteFile();
		FileOutputStream out = new FileOutputStream(file);
		try {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} finally {
			out.close();
		}
		return file;
	}
}
