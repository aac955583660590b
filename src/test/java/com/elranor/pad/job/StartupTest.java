/*
 * Covers the splash: the version check, the network and server failures, the update dialog with
 * its download and install, and the automatic login with a saved account. welcome() builds the
 * splash intent. nextStarted waits for the next started activity and consumes it, so each call
 * sees a newer start. updateDialog creates a splash and shows VersionUpdateTask's dialog for a
 * made-up version 9.0, so the update paths run without a server offering a newer version. The
 * backend is changed through restartBackend and seedData, or stopped through server.stop().
 */
package com.elranor.pad.job;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;

import com.elranor.pad.AppTestBase;
import com.elranor.pad.R;
import com.elranor.pad.activity.HomeActivity;
import com.elranor.pad.activity.LoginActivity;
import com.elranor.pad.activity.WelcomeActivity;
import com.elranor.pad.application.ElranorApplication_Pad;
import com.elranor.pad.application.VersionUpdateTask;
import com.elranor.pad.domain.ClientVersion;
import com.elranor.pad.util.Constant;


public class StartupTest extends AppTestBase {

	private Intent welcome() {
		return new Intent(app, WelcomeActivity.class);
	}

	private String nextStarted() throws Exception {
		waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
		return shadowOf(app).getNextStartedActivity().getComponent().getClassName();
	}

	/** J1: with no saved account the splash takes the density, finds no newer version and opens the login screen. */
	@Test
	public void splashChecksVersionThenOpensLogin() throws Exception {
		launch(WelcomeActivity.class, welcome());
		// Robolectric's default screen density is 1, and the splash stores it in the application.
		assertEquals(1f, ElranorApplication_Pad.getInstance().getDensity(), 0f);
		// With no saved account, the screen after the splash is the login screen.
		assertEquals(LoginActivity.class.getName(), nextStarted());
	}

	/** J1: versions compare part by part as numbers: an installed 1.10 is newer than the server's 1.9. */
	@Test
	public void splashComparesVersionPartsAsNumbers() throws Exception {
		// The seed's version becomes 1.9 and the installed one 1.10: compared as text "1.10" sorts
		// first, but part by part 10 > 9, so no update is offered and the login screen follows.
		restartBackend(seedData().replace("\"version\":\"1.0\"", "\"version\":\"1.9\""));
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.10";
		// The application's start-up runs again after versionName changes, so anything it reads at
		// start sees 1.10.
		app.onCreate();
		launch(WelcomeActivity.class, welcome());
		assertEquals(LoginActivity.class.getName(), nextStarted());
	}

	/** J1's failures: no network shows the no-network dialog, an unreachable server a toast; the splash stays. */
	@Test
	public void splashStaysOnNoNetworkOrServerError() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The current network is kept, so it can be put back for the server-error half.
		android.net.NetworkInfo net = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		launch(WelcomeActivity.class, welcome());
		assertEquals(Constant.NETERRORFORASTRING, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		shadowOf(cm).setActiveNetworkInfo(net);
		// With a network but no server, the version check fails to connect and only a toast is
		// shown.
		server.stop();
		launch(WelcomeActivity.class, welcome());
		waitUntil(() -> "无法连接服务器，请稍后再试".equals(lastToast()));
		// Even two seconds of posted delays later, no next screen has been started.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	private AlertDialog updateDialog(String url) {
		// Only create() runs, which gives VersionUpdateTask a live activity to show its dialog on.
		WelcomeActivity splash = Robolectric.buildActivity(WelcomeActivity.class, welcome()).create().get();
		ClientVersion newer = new ClientVersion();
		newer.setVersion("9.0");
		newer.setUrl(url);
		new VersionUpdateTask(splash).showUpdateDialog(newer);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(dialog).getMessage().toString().contains("9.0"));
		return dialog;
	}

	/** J2: "later" goes on to the login screen; "update" downloads the version's file and asks to install it. */
	@Test
	public void updateDialogSkipsOrDownloadsAndInstalls() throws Exception {
		// "Later" never uses the URL, so any value does.
		updateDialog("x").getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertEquals(LoginActivity.class.getName(), nextStarted());
		// The download needs mounted external storage.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		String url = Constant.APP_HOST + "media/pad-9.0.apk";
		updateDialog(url).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The install intent's file must hold exactly the bytes the backend serves at that URL.
		try (InputStream served = new URL(url).openStream()) {
			assertArrayEquals(served.readAllBytes(), Files.readAllBytes(Paths.get(install.getData().getPath())));
		}
	}

	/** J2's failures: no SD card, or a download that fails, tell the user and go on to the login screen. */
	@Test
	public void updateFailuresGoOnToLogin() throws Exception {
		// Without storage the update cannot be saved: the CHECK_SD toast appears and the app goes
		// on to login.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		updateDialog("x").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(LoginActivity.class.getName(), nextStarted());
		assertEquals(Constant.CHECK_SD, lastToast());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// A path the backend does not serve makes the download fail, which is also followed by
		// login.
		updateDialog(Constant.APP_HOST + "no/such.apk").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(LoginActivity.class.getName(), nextStarted());
		assertEquals("下载失败", lastToast());
	}

	/** J3: with a saved account the splash logs in by itself and opens the home screen. */
	@Test
	public void autoLoginOpensHome() throws Exception {
		// This password is the one the backend accepts for "test".
		saveAccount("test", "123456", "S1001");
		launch(WelcomeActivity.class, welcome());
		waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
		Activity home = followStartedActivity();
		assertEquals(HomeActivity.class, home.getClass());
		// Waiting for the home content shows the screen loaded its data after the automatic login.
		waitUntil(() -> shownText(home.getWindow().getDecorView()).contains("猜你喜欢"));
		assertTrue(shownText(home.getWindow().getDecorView()).contains("电视剧"));
	}

	/** J3's failure: a refused saved account shows the server's error and a login screen filled with it. */
	@Test
	public void refusedAutoLoginOpensFilledLogin() throws Exception {
		// The saved password differs from the accepted 123456, so the server refuses the automatic
		// login.
		saveAccount("test", "654321", "S1001");
		launch(WelcomeActivity.class, welcome());
		waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
		Activity login = followStartedActivity();
		assertEquals("用户名或密码错误", lastToast());
		assertEquals("test", ((EditText) login.findViewById(R.id.activity_login_name)).getText().toString());
		// The login screen is filled with the refused account, so the user only has to correct it.
		assertEquals("654321", ((EditText) login.findViewById(R.id.activity_login_password)).getText().toString());
	}
}
