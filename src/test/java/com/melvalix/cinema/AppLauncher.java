/*
 * A Robolectric test that acts as a launcher. It builds the splash activity with a launcher
 * intent, waits past its timeout and runs the main looper so the delayed work fires. It then
 * builds whichever activity was started and prints the visible view tree of each screen. A failure
 * while building the second screen is printed rather than failing the test.
 */
package com.melvalix.cinema;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part of a start (README: the start command): launches the app as a device's launcher
 * does, lets the splash time pass, then starts what the app asked for and prints each screen.
 */
@RunWith(AppTestRunner.class)
public class AppLauncher {
	@Test
	public void launch() throws Exception {
		final Intent kLaunch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		Activity front = Robolectric.buildActivity(FirstActivity.class, kLaunch).setup().get();
		print(front);
		// Waits the splash timeout plus a 500 ms margin, then runs everything queued on the main
		// looper so the splash's delayed start can fire.
		Thread.sleep(GlobalSetting.kFirstActivityTimeoutMillis + 500);
		shadowOf(Looper.getMainLooper()).idle();
		// getNextStartedActivity also removes the intent from the shadow's queue. If nothing was
		// started, kNext is null and the next line throws.
		final Intent kNext = shadowOf(front).getNextStartedActivity();
		System.out.println(front.getClass().getSimpleName() + (front.isFinishing() ? " finished" : " still open")
			+ ", started: " + kNext.getComponent().getClassName());
		try {
			// Builds the started activity from its class name with the same intent, so its extras
			// reach it.
			front = Robolectric.buildActivity(Class.forName(kNext.getComponent().getClassName())
				.asSubclass(Activity.class), kNext).setup().get();
			Thread.sleep(500); // the screen's own background loading
			shadowOf(Looper.getMainLooper()).idle();
			print(front);
		} catch (Throwable e) {
			System.out.println("could not show it: " + e);
		}
	}

	private static void print(Activity activity) {
		System.out.println("== in front: " + activity.getClass().getName());
		print(activity.getWindow().getDecorView(), "  ");
	}

	private static void print(View view, String indent) {
		// Views that are hidden or gone are skipped together with all their children.
		if (view.getVisibility() != View.VISIBLE) return;
		String line = indent + view.getClass().getSimpleName();
		// Only ids in the app's own package range (top byte 0x7f) are looked up by name; framework
		// ids and View.NO_ID are skipped.
		if (view.getId() > 0 && (view.getId() >>> 24) == 0x7f) {
			line += " #" + view.getResources().getResourceEntryName(view.getId());
		}
		if (view instanceof TextView) line += " \"" + ((TextView) view).getText() + "\"";
		if (view.getTag() instanceof String) line += " [" + view.getTag() + "]";
		System.out.println(line);
		if (view instanceof ViewGroup) {
			final ViewGroup kGroup = (ViewGroup) view;
			for (int i = 0; i < kGroup.getChildCount(); i++) print(kGroup.getChildAt(i), indent + "  ");
		}
	}
}
