package com.elranor.pad.job;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import android.app.Activity;
import android.content.Intent;

import com.elranor.pad.AppTestBase;
import com.elranor.pad.activity.HomeActivity;
import com.elranor.pad.activity.WelcomeActivity;

public class StartupTest extends AppTestBase {

	/** J3: with a saved account the splash logs in by itself and opens the home screen. */
	@Test
	public void autoLoginOpensHome() throws Exception {
		saveAccount("test", "123456", "S1001");
		launch(WelcomeActivity.class, new Intent(app, WelcomeActivity.class));
		waitUntil(() -> org.robolectric.Shadows.shadowOf(app).peekNextStartedActivity() != null);
		Activity home = followStartedActivity();
		assertEquals(HomeActivity.class, home.getClass());
		waitUntil(() -> shownText(home.getWindow().getDecorView()).contains("猜你喜欢"));
		assertTrue(shownText(home.getWindow().getDecorView()).contains("电视剧"));
	}
}
