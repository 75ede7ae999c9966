package com.melvalix.cinema;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Looper;

import java.lang.reflect.Field;

import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Test helper: what a new install and the host give each test.
 */
public final class AppTestSupport {
	private AppTestSupport() {
	}

	/** Robolectric gives each test new folders, so the app's one-time setup must run again. */
	public static void newInstall() throws Exception {
		final Field kCalled = GlobalEvent.class.getDeclaredField("_call_on_setup");
		kCalled.setAccessible(true);
		kCalled.setBoolean(null, false);
		GlobalSetting.kIsAfterConvert = false;
		UserSetting.getSingleton().clear(org.robolectric.RuntimeEnvironment.getApplication());
	}

	/**
	 * The host's media player: it knows every sound it is given (five minutes long, prepared at once),
	 * and a call in a wrong state gives an error event, as on a device.
	 */
	public static void hostMediaPlayer() {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300000, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) ->
			shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE));
	}

	private static backend.BackendServer _backend = null;

	/** The backend stand-in on media-host.example:443, started once for the whole run. */
	public static void backend() throws Exception {
		if (_backend == null) _backend = new backend.BackendServer(443, System.getProperty("backend.keystore"), "changeit");
	}

	/** Runs the main looper until the condition holds, letting background work go on. */
	public static void idleUntil(java.util.function.BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Installs an app with a launcher activity. */
	public static void installApp(Context context, String pkgname) {
		final ComponentName kMain = new ComponentName(pkgname, pkgname + ".Main");
		final IntentFilter kFilter = new IntentFilter("android.intent.action.MAIN");
		kFilter.addCategory("android.intent.category.LAUNCHER");
		try {
			shadowOf(context.getPackageManager()).addActivityIfNotPresent(kMain);
			shadowOf(context.getPackageManager()).addIntentFilterForActivity(kMain, kFilter);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
