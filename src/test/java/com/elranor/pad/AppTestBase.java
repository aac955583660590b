/*
 * Base for app tests under Robolectric, each against a fresh backend replacement reached through
 * the JVM's default proxy selector. Every launched activity is recorded so teardown can destroy
 * leftover screens, stop the backend and restore the selector captured when the test instance was
 * made. The wait helpers alternate real sleeps, which let the app's own threads run, with
 * main-looper time, which delivers what those threads posted.
 */
package com.elranor.pad;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.IOException;
import java.net.ProxySelector;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import backend.BackendServer;

/**
 * What every app test shares: a fresh backend replacement behind the JVM's proxy settings, a
 * landscape tablet screen, and waiting for the app's background work the way a user waits.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public abstract class AppTestBase {
	protected BackendServer server;
	protected Application app;
	private final List<ActivityController<?>> launched = new ArrayList<ActivityController<?>>();
	/** The JVM's proxy selector, given back after a test that put another in its place. */
	private final ProxySelector proxies = ProxySelector.getDefault();

	@Before
	public void startBackend() {
		server = BackendServer.start(0);
		BackendServer.useAsProxy(server);
		app = RuntimeEnvironment.getApplication();
	}

	/** Ends what the test left open, so that no screen's background work runs into the next test. */
	@After
	public void stopBackend() {
		for (ActivityController<?> run : launched) {
			// Only screens still alive are ended, in the normal pause, stop, destroy order.
			if (!run.get().isDestroyed()) {
				run.pause().stop().destroy();
			}
		}
		server.stop();
		ProxySelector.setDefault(proxies);
		// Robolectric keeps an executor a test put in place for the tests after it.
		ShadowPausedAsyncTask.overrideExecutor(null);
	}

	/** Starts the backend replacement anew, seeded from this data instead of stubs/backend-data.json. */
	protected void restartBackend(String data) throws IOException {
		server.stop();
		File file = File.createTempFile("backend", ".json");
		Files.write(file.toPath(), data.getBytes(StandardCharsets.UTF_8));
		// The property is set only around this start and cleared after it, so later starts use the
		// default seed again.
		System.setProperty("backend.data", file.getPath());
		server = BackendServer.start(0);
		System.clearProperty("backend.data");
		BackendServer.useAsProxy(server);
	}

	/** The backend replacement's own seed data. */
	protected static String seedData() throws IOException {
		// A relative path, so it resolves against the directory the tests run in.
		return new String(Files.readAllBytes(Paths.get("stubs/backend-data.json")), StandardCharsets.UTF_8);
	}

	protected SharedPreferences prefs() {
		// Name and private mode must match the app's own preferences for the saved account to be
		// seen.
		return app.getSharedPreferences("ElranorAndroidUserPreferences_pad", 0);
	}

	/** The saved account that a login leaves behind. */
	protected void saveAccount(String user, String password, String systemId) {
		// commit writes synchronously, so the account is stored before any activity is launched.
		prefs().edit().putString("userId", user).putString("password", password)
				.putString("systemId", systemId).putString("groupCode", "G1").commit();
	}

	/** Runs the main looper, letting background threads work, until the condition holds (at most 20 s). */
	protected void waitUntil(Callable<Boolean> condition) throws Exception {
		// 400 rounds of 50 ms looper time plus 50 ms sleep make up the 20 s limit. The check after
		// the loop turns a timeout into a failed assertion.
		for (int i = 0; i < 400; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			if (condition.call()) {
				return;
			}
			Thread.sleep(50);
		}
		assertTrue("timed out waiting", condition.call());
	}

	/** Lets the app run for a while with nothing in particular to wait for. */
	protected void settle() throws Exception {
		// Roughly half a second of real time and one second of looper time.
		for (int i = 0; i < 10; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
	}

	protected <T extends Activity> T launch(Class<T> type, Intent intent) {
		// setup drives create, start and resume and makes the activity visible.
		ActivityController<T> run = Robolectric.buildActivity(type, intent).setup();
		launched.add(run);
		return run.get();
	}

	/** Starts the activity the app started last, as Android would. */
	protected Activity followStartedActivity() throws Exception {
		// getNextStartedActivity takes the intent off the queue, unlike a peek, so each started
		// activity is followed once.
		Intent next = shadowOf(app).getNextStartedActivity();
		assertTrue("no activity was started", next != null);
		return launch(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
	}

	protected String lastToast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** All the text a user sees on the screen, in order. */
	protected static String shownText(View view) {
		StringBuilder text = new StringBuilder();
		collect(view, text);
		return text.toString();
	}

	private static void collect(View view, StringBuilder text) {
		// isShown also checks ancestors, so a hidden subtree is skipped whole.
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView) {
			// Each text is followed by '|': labels "A" and "B" give "A|B|".
			text.append(((TextView) view).getText()).append('|');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), text);
			}
		}
	}
}
