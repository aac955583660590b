/*
 * Covers logging in, leaving with Back and logging out, driving the screens through clicks and key
 * events and reading the results from Robolectric's shadows (started activities, broadcasts,
 * dialogs) and the saved preferences. login() launches the login screen, and logIn fills both
 * fields and taps the login text view. home() saves an account and follows the splash's automatic
 * login to Home. pressBack sends a down and up pair like a real key press. The logout test routes
 * Me's result back to Home by hand, because Robolectric does not deliver activity results by
 * itself.
 */
package com.elranor.pad.job;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.Executors;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.elranor.pad.AppTestBase;
import com.elranor.pad.R;
import com.elranor.pad.activity.HomeActivity;
import com.elranor.pad.activity.LoginActivity;
import com.elranor.pad.activity.MeActivity;
import com.elranor.pad.activity.WelcomeActivity;
import com.elranor.pad.application.ElranorApplication_Pad;
import com.elranor.pad.util.Constant;

public class SessionTest extends AppTestBase {

	private Activity login() {
		return launch(LoginActivity.class, new Intent(app, LoginActivity.class));
	}

	private void logIn(Activity login, String user, String password) {
		((EditText) login.findViewById(R.id.activity_login_name)).setText(user);
		((EditText) login.findViewById(R.id.activity_login_password)).setText(password);
		// The login button is a text view; a click starts the checks and the request.
		login.findViewById(R.id.activity_login_textview).performClick();
	}

	private Activity home() throws Exception {
		// A saved account makes the splash log in by itself, so the activity it starts is Home.
		saveAccount("test", "123456", "S1001");
		launch(WelcomeActivity.class, new Intent(app, WelcomeActivity.class));
		waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
		return followStartedActivity();
	}

	private static void pressBack(Activity activity) {
		// Both events are sent, as a real key press would send them, so a handler on either the
		// down or the up event runs.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	/** J4: the user's name and password log in, save the account and open the home screen. */
	@Test
	public void loginOpensHome() throws Exception {
		// With this user the backend's answer is what gets saved: systemId S1002, chargeType 2,
		// deviceSign 6.
		logIn(login(), "party", "123456");
		waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
		assertEquals(HomeActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		assertEquals("S1002", prefs().getString("systemId", ""));
		assertEquals(2, prefs().getInt("chargeType", 0));
		assertEquals(Integer.valueOf(6), ElranorApplication_Pad.getInstance().getDeviceSign());
	}

	/** J4's failures: a blank field asks for both without a request; a wrong password shows the server's error and the button again. */
	@Test
	public void loginRefusesBlankOrWrongInput() throws Exception {
		Activity login = login();
		// A password made only of spaces counts as blank: the login_note toast appears at once,
		// before any request.
		logIn(login, "test", "  ");
		assertEquals(app.getString(R.string.login_note), lastToast());
		logIn(login, "test", "bad");
		// A wrong password waits for the server's own error text, then the button is shown again
		// and the progress bar hidden.
		waitUntil(() -> "用户名或密码错误".equals(lastToast()));
		assertEquals(View.VISIBLE, login.findViewById(R.id.activity_login_textview).getVisibility());
		assertEquals(View.GONE, login.findViewById(R.id.progressbar_login).getVisibility());
		assertNull(shadowOf(app).getNextStartedActivity());
		// An empty systemId shows that a refused login saves no account.
		assertEquals("", prefs().getString("systemId", ""));
	}

	/** J5: Back on the login screen closes it and tells every screen to finish. */
	@Test
	public void backLeavesFromLogin() throws Exception {
		Activity login = login();
		// Reset to 0 first, so that the 1 at the end can only have been set by Back.
		Constant.defaultIndex = 0;
		pressBack(login);
		assertTrue(login.isFinishing());
		assertEquals(1, Constant.defaultIndex);
		// The first broadcast is the finish action the other screens listen for.
		assertEquals("yingxtfinish", shadowOf(app).getBroadcastIntents().get(0).getAction());
	}

	/** J6: Me → 账号 → logout forgets the account and opens the login screen. */
	@Test
	public void logoutFromMeOpensLogin() throws Exception {
		// AccountFragment polls by sleeping 6 s inside AsyncTasks: off the shared serial executor they hold up no later test.
		ShadowPausedAsyncTask.overrideExecutor(Executors.newCachedThreadPool());
		Activity home = home();
		home.findViewById(R.id.me_button).performClick();
		// Home starts Me for a result; this intent is kept to hand the result back later.
		Intent toMe = shadowOf(app).getNextStartedActivity();
		assertEquals(MeActivity.class.getName(), toMe.getComponent().getClassName());
		// Robolectric does not start the activity by itself, so Me is built from Home's intent.
		ActivityController<MeActivity> me = Robolectric.buildActivity(MeActivity.class, toMe).setup();
		waitUntil(() -> me.get().findViewById(R.id.account_body).isShown());
		// On the account page this button logs out, which finishes Me with a result.
		me.get().findViewById(R.id.account_back).performClick();
		assertTrue(me.get().isFinishing());
		me.pause().stop().destroy();
		// Me's result code and intent go back to Home as Android would deliver them; Home answers
		// by opening Login and finishing.
		shadowOf(home).receiveResult(toMe, shadowOf(me.get()).getResultCode(), shadowOf(me.get()).getResultIntent());
		assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		assertTrue(home.isFinishing());
		// Each account key is reset to an empty string rather than removed; a removed key would
		// read as the null default and fail here.
		for (String key : new String[] {"systemId", "userId", "password", "groupCode"}) {
			assertEquals(key, "", prefs().getString(key, null));
		}
	}

	/** J7: Back on the home screen asks first; 取消 stays, 确定 closes the app. */
	@Test
	public void backOnHomeAsksBeforeExit() throws Exception {
		Activity home = home();
		// Round one presses 取消, and the next round's assertFalse proves Home stayed open; round
		// two presses 确定.
		for (int button : new int[] {DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_POSITIVE}) {
			pressBack(home);
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("确定要退出吗？", shadowOf(dialog).getMessage().toString());
			assertFalse(home.isFinishing());
			dialog.getButton(button).performClick();
			// Idling the main looper runs the work the dialog click posted.
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(home.isFinishing());
	}
}
