/*
 * Checks where the splash screen sends the user and what it leaves in shared state. Values written
 * to the isFirst and userInfo preference files before launch choose the path: the first-run guide,
 * a saved login that succeeds, or one that is refused. startedFromSplash launches the splash and
 * returns the class of the activity it starts. GlobalInfo carries the login flag and tips the
 * splash fills.
 */
package com.app.phoenix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class SplashTest extends AppTest {

	private static SharedPreferences prefs(String name) {
		return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	private static String startedFromSplash() {
		Intent next = nextStarted(launch(Activity_Splash.class, null));
		return next.getComponent().getClassName();
	}

	@Test
	public void firstRunStoresTipAndOpensGuideWhoseLeavingIsRemembered() {
		// With no isFirst value stored, the splash opens the guide and has already filled
		// robot_tips.
		assertEquals(Activity_Guide.class.getName(), startedFromSplash());
		assertFalse(GlobalInfo.robot_tips.isEmpty());

		Activity_Guide guide = launch(Activity_Guide.class, null);
		// A tap on the guide content opens the homepage, and the next splash launch then skips the
		// guide, so leaving the guide is stored.
		guide.findViewById(R.id.content_layout).performClick();
		assertEquals(Activity_Homepage.class.getName(), nextStarted(guide).getComponent().getClassName());

		assertEquals(Activity_Homepage.class.getName(), startedFromSplash());
	}

	@Test
	public void leavingAndComingBackDuringTheDelayOpensOneScreen() {
		ActivityController<Activity_Splash> c = Robolectric.buildActivity(Activity_Splash.class).setup();
		// Pausing and resuming inside the delay must give exactly one start, with nothing more
		// after three further seconds.
		c.pause().stop().restart().resume();
		assertEquals(Activity_Guide.class.getName(), nextStarted(c.get()).getComponent().getClassName());
		long end = System.currentTimeMillis() + 3000;
		waitUntil(() -> System.currentTimeMillis() > end);
		assertNull(shadowOf(c.get()).getNextStartedActivity());
	}

	@Test
	public void savedLoginLogsInFirst() {
		// isfirst false skips the guide, so the saved credentials are tried before the homepage
		// opens.
		prefs("isFirst").edit().putBoolean("isfirst", false).commit();
		prefs("userInfo").edit().putString("userName", "13800000000").putString("pwd", "123456").commit();

		assertEquals(Activity_Homepage.class.getName(), startedFromSplash());
		assertTrue(GlobalInfo.isLogin);
	}

	@Test
	public void refusedSavedLoginIsClearedAndHomepageOpensLoggedOut() {
		// With a refused password the homepage still opens, nobody is logged in, and the stored
		// userName is erased.
		prefs("userInfo").edit().putString("userName", "13800000000").putString("pwd", "wrong1").commit();

		assertEquals(Activity_Homepage.class.getName(), startedFromSplash());
		assertFalse(GlobalInfo.isLogin);
		assertEquals("", prefs("userInfo").getString("userName", ""));
	}
}
