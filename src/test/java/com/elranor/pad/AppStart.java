/*
 * Runs the app and captures its screen rather than asserting anything. It resolves the launcher
 * activity from the package manager, idles the main looper and follows each activity the app
 * starts. Once no new screen appears for 30 rounds, it renders the last window to a PNG.
 */
package com.elranor.pad;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

/**
 * The start: brings up the backend replacement, launches the app's launcher activity under Robolectric
 * as Android would, lets it run until it settles, then prints the screen and its text and writes a
 * picture of it to target/screen.png. Run it with the README's command; it drives no job.
 * With -Dstart.user, -Dstart.password and -Dstart.systemId it starts with that saved account.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends AppTestBase {

	@Test
	public void start() throws Exception {
		String user = System.getProperty("start.user");
		if (user != null) {
			// Seeds the preferences before launch so the app finds a saved login; a missing
			// password or systemId becomes an empty string.
			saveAccount(user, System.getProperty("start.password", ""), System.getProperty("start.systemId", ""));
		}
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity screen = launch(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
		// Each round sleeps 100 ms of real time so background threads progress, then runs 200 ms
		// of looper time. A newly started activity resets the count, so the run ends after about 3
		// s with no new screen.
		for (int quiet = 0; quiet < 30; quiet++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
			if (shadowOf(app).peekNextStartedActivity() != null) {
				screen = followStartedActivity();
				quiet = 0;
			}
		}
		View root = screen.getWindow().getDecorView();
		System.out.println("Screen: " + screen.getClass().getName());
		System.out.println("Text: " + shownText(root));
		Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(picture));
		File file = new File("target/screen.png");
		FileOutputStream out = new FileOutputStream(file);
		picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Picture: " + file.getAbsolutePath());
	}
}
