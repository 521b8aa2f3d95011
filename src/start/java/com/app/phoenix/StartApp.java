package com.app.phoenix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.StandInBackend;

/**
 * The start (mvn -q -Pstart test): runs the stand-in backend and the app from its launcher,
 * follows it from screen to screen as a user would on a first run, and prints what each shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		StandInBackend backend = StandInBackend.start(0, Paths.get("stubs/server/backend-data.json"));
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(backend.port()));
		try {
			Activity splash = Robolectric.buildActivity(Activity_Splash.class).setup().get();
			Activity screen = follow(splash);
			print(screen);
			if (screen instanceof Activity_Guide) {
				System.out.println("(tapping the guide)");
				screen.findViewById(R.id.content_layout).performClick();
				screen = follow(screen);
				print(screen);
			}
		} finally {
			backend.stop();
		}
	}

	/** Waits for the activity to open the next screen, and opens it. */
	private static Activity follow(Activity from) throws Exception {
		Intent next = null;
		for (int i = 0; i < 500 && next == null; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
			next = shadowOf(from).getNextStartedActivity();
		}
		if (next == null) {
			throw new IllegalStateException(from.getClass().getSimpleName() + " opened no screen");
		}
		Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
		Activity screen = Robolectric.buildActivity(cls, next).setup().get();
		for (int i = 0; i < 100; i++) { // let its first requests come back
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return screen;
	}

	private static void print(Activity screen) {
		System.out.println("== " + screen.getClass().getSimpleName() + " ==");
		print(screen.getWindow().getDecorView());
	}

	private static void print(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			String text = ((TextView) view).getText().toString().trim();
			if (!text.isEmpty()) {
				System.out.println(text.replace('\n', ' '));
			}
		} else if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				print(group.getChildAt(i));
			}
		}
	}
}
