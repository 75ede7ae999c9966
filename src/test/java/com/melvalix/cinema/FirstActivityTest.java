/*
 * Checks the splash screen in two stages. Right after setup, its loading animation is running, no
 * activity has been started yet, and a registration intent has been sent to GCMIntentService.
 * After the splash timeout and an idle of the main looper, it has started MyContentActivity and is
 * finishing.
 */
package com.melvalix.cinema;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Looper;

import com.melvalix.cinema.screen.MyContentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class FirstActivityTest {
	@Test
	public void splashAnimatesThenOpensMyContent() throws Exception {
		final ActivityController<FirstActivity> kController =
			Robolectric.buildActivity(FirstActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
		final FirstActivity kActivity = kController.get();
		final AnimationDrawable kIcon = (AnimationDrawable)
			kActivity.findViewById(R.id.first_activity__loading_icon_img).getBackground();
		assertTrue(kIcon.isRunning());
		// peek leaves the queue alone; null shows that nothing starts before the timeout.
		assertEquals(null, shadowOf(kActivity).peekNextStartedActivity());
		// Takes the first service start, which must be the push registration.
		final Intent kPush = shadowOf(kActivity).getNextStartedService();
		assertEquals("registered for push", "com.google.android.c2dm.intent.REGISTRATION", kPush.getAction());
		assertEquals(GCMIntentService.class.getName(), kPush.getComponent().getClassName());

		// Waits the timeout plus a 500 ms margin, then runs the main thread's queued work so the
		// delayed start fires.
		Thread.sleep(GlobalSetting.kFirstActivityTimeoutMillis + 500);
		shadowOf(Looper.getMainLooper()).idle();
		final Intent kNext = shadowOf(kActivity).getNextStartedActivity();
		assertEquals(MyContentActivity.class.getName(), kNext.getComponent().getClassName());
		assertTrue(kActivity.isFinishing());
	}
}
