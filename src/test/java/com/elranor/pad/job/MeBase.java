/*
 * Brings up MeActivity the way a user reaches it: the saved account logs in from WelcomeActivity,
 * Home loads its feed, and the Me button is pressed. The helpers that follow look up views in me,
 * tap and pick while draining the main looper, and read the server directly over HTTP at
 * Constant.APP_HOST. They also open the order page and wait for its queue. The @Before hook gives
 * every test a parallel AsyncTask executor.
 */
package com.elranor.pad.job;

import static org.robolectric.Shadows.shadowOf;

import java.io.IOException;
import java.net.URL;

import org.junit.Before;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.elranor.pad.AppTestBase;
import com.elranor.pad.R;
import com.elranor.pad.activity.HomeActivity;
import com.elranor.pad.activity.MeActivity;
import com.elranor.pad.activity.WelcomeActivity;
import com.elranor.pad.util.Constant;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

/** Me reached as the user reaches it: the saved account's auto-login, the home screen, its Me button. */
public abstract class MeBase extends AppTestBase {
	/**
	 * Set by openMe. It is null before that, so find, shown and tap(int) need openMe first.
	 */
	protected MeActivity me;

	/**
	 * The account page polls the terminal from an AsyncTask that sleeps 6 s on the serial executor,
	 * holding up every other request of the app behind it; the tasks run side by side here instead, as
	 * AsyncTask runs them on the Android 2.x devices the app supports (minSdkVersion 8).
	 */
	@Before
	public void parallelTasks() {
		ShadowPausedAsyncTask.overrideExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/** Opens Me for the user and taps the entry of its left menu at that position (0: stays on 账号). */
	protected void openMe(String user, String password, String systemId, int page) throws Exception {
		saveAccount(user, password, systemId);
		launch(WelcomeActivity.class, new Intent(app, WelcomeActivity.class));
		// Waits for the auto-login to start the next activity, which is expected to be
		// HomeActivity.
		waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
		HomeActivity home = (HomeActivity) followStartedActivity();
		// Me is opened only after the feed shows 猜你喜欢, so Home has loaded its page before the Me
		// button is pressed.
		waitUntil(() -> shownText(home.getWindow().getDecorView()).contains("猜你喜欢"));
		home.findViewById(R.id.me_button).performClick();
		// getNextStartedActivity takes the intent off the queue, unlike peek, and it is launched
		// as the MeActivity under test.
		me = launch(MeActivity.class, shadowOf(app).getNextStartedActivity());
		// Page 0 is 账号, where Me already opens, so no item is picked.
		if (page > 0) {
			pick(find(R.id.me_list), page);
		}
	}

	protected void openMe(int page) throws Exception {
		openMe("test", "123456", "S1001", page);
	}

	protected String shown() {
		return shownText(me.getWindow().getDecorView());
	}

	protected <T extends View> T find(int id) {
		return me.findViewById(id);
	}

	protected void tap(View v) {
		v.performClick();
		// Draining the main looper lets the work the click posted run before the test checks the
		// screen.
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected void tap(int id) {
		tap(find(id));
	}

	protected static void pick(AdapterView<?> list, int position) {
		// getChildAt counts only the views on screen, so position must be one that is laid out.
		list.performItemClick(list.getChildAt(position), position, position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** What the backend replacement answers to a GET of this path (with its query). */
	protected static String api(String path) throws Exception {
		return new String(get(path), "UTF-8");
	}

	protected static byte[] get(String path) throws IOException {
		// Reads the whole body into memory. Failures such as a refused connection or an HTTP error
		// surface as IOException.
		return new URL(Constant.APP_HOST + path).openStream().readAllBytes();
	}

	/** Opens Me's orders, waits for the queue of orders waiting to be received, and returns its list. */
	protected ListView orders(String user, String password, String systemId) throws Exception {
		// Menu position 1 is the order page.
		openMe(user, password, systemId, 1);
		ListView list = ((PullToRefreshListView) find(R.id.order_list_show)).getRefreshableView();
		// Stops waiting at three or more rows, or when the empty image shows for an account with
		// no waiting orders.
		waitUntil(() -> list.getAdapter().getCount() > 2 || find(R.id.order_null_image).isShown());
		return list;
	}

	protected ListView orders() throws Exception {
		return orders("test", "123456", "S1001");
	}

	/** The check box of the edit list's row at that position, once the list shows. */
	protected TextView row(int position) throws Exception {
		ListView edit = find(R.id.order_list_edit);
		// The edit list's children appear only after layout, so the wait needs more than position
		// children before indexing.
		waitUntil(() -> edit.getChildCount() > position);
		return edit.getChildAt(position).findViewById(R.id.text);
	}
}
