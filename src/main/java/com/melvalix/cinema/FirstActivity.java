package com.melvalix.cinema;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.android.gcm.GCMRegistrar;
import com.melvalix.cinema.device.GLCameraPreview;
import com.melvalix.cinema.screen.MyContentActivity;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * First Activity. Shows the loading animation when the application starts, then moves to MyContentActivity.
 * 
 */
public class FirstActivity extends Activity {

	private Timer _timer = null;

	/**
	 * Bound from onResume until onDestroy. Its id is "others" + "first", which never equals a
	 * "chat..." or "post..." id, so it never keeps onMessage from posting a notification.
	 */
	private final GCMIntentService.GCMDelegate _gcmDelegate = new GCMIntentService.GCMDelegate() {
		/**
		 * Handle Google Cloud Messaging message.
		 */
		@Override
		public void handleMessage(final int code, final JSONObject content, final int chatBadge, final int commentBadge) {
			// GCM callbacks arrive on the service's worker thread, so anything that touches views
			// must be posted to the UI thread.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					switch (code) {
					case GCMIntentService.TYPE_CHAT:
						break;
					default:
						break;
					}
				}
			});
		}

		@Override
		public String getId() {
			return GCMIntentService.getGCMdelegateId(GCMIntentService.ID_ZEKIMAIN_ACTIVITY, GCMIntentService.TYPE_OTHERS);
		}
	};

	/**
	 * Call Back Section
	 */
	/**
	 * When android application start, this method will be called with Intent.MAIN.
	 */
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// for activity setting in pre-processing.
		GlobalEvent.dispatchActivityOnCreate(this);

		// Constant switch. When true, the normal layout is replaced by a bare camera preview, and
		// onStart/onStop skip the loading animation because its image view is not in that layout.
		final boolean is_opengl_camera_test = false;
		if (is_opengl_camera_test) {
			setContentView(getTestOpenGLCameraPreview(this));
		} else {
			setContentView(R.layout.activity_first);
			// The splash lasts this long, then moves to MyContentActivity.
			setupIntroLogoEvent(GlobalSetting.kFirstActivityTimeoutMillis);
		}
		registGCM();
	}

	/**
	 * This method is called after onCreate event if this activity is not destroy.
	 */
	@Override
	protected void onStart() {
		super.onStart();

		final boolean is_opengl_camera_test = false;
		if (!is_opengl_camera_test) {
			playLoadingIconAnimation(); // animation start
		}
	}

	@Override
	protected void onResume() {
		// Added on every resume; bindGCMDelegate drops duplicates. Removal happens only in
		// onDestroy, so the delegate stays bound while the activity is stopped.
		GCMIntentService.bindGCMDelegate(_gcmDelegate);
		super.onResume();
	}

	@Override
	protected void onStop() {
		final boolean is_opengl_camera_test = false;
		if (!is_opengl_camera_test) {
			stopLoadingIconAnimation(); // animation stop
		}
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		if (_timer != null) _timer.cancel();
		GCMIntentService.unbindGCMDelegate(_gcmDelegate);
		super.onDestroy();
	}

	/**
	 * Local instance method section
	 */
	private void setupIntroLogoEvent(long _timeout_millisecond) {
		// A non-positive timeout falls back to the default splash time.
		final long kMillisecond = (_timeout_millisecond > 0) ? _timeout_millisecond : GlobalSetting.kFirstActivityTimeoutMillis;

		TimerTask event = new TimerTask() {
			@Override
			public void run() {
				moveToMyContentActivity();
			}
		}; // last TimerTask

		// Each call starts a new Timer thread that runs the task once after the delay; onDestroy
		// cancels it, so a splash that was left opens nothing.
		_timer = new Timer();
		_timer.schedule(event, kMillisecond);
	}

	private void moveToMyContentActivity() {
		final Intent kIntent = new Intent(this, MyContentActivity.class);
		startActivity(kIntent);
		// Finishing takes the splash off the back stack, so Back from MyContentActivity does not
		// return here.
		finish(); // finish first activity not to go back
	}

	private void playLoadingIconAnimation() {
		final ImageView kLoadingIconView = (ImageView) findViewById(R.id.first_activity__loading_icon_img);
		// The image view's background must be an AnimationDrawable, or this cast throws.
		final AnimationDrawable kAnimationDrawable = (AnimationDrawable) kLoadingIconView.getBackground();
		kAnimationDrawable.start(); // animation start
	}

	private void stopLoadingIconAnimation() {
		final ImageView kLoadingIconView = (ImageView) findViewById(R.id.first_activity__loading_icon_img);
		final AnimationDrawable kAnimationDrawable = (AnimationDrawable) kLoadingIconView.getBackground();
		kAnimationDrawable.stop(); // animation stop
	}

	/**
	 * Static method section
	 */
	private static View getTestOpenGLCameraPreview(final Context _context) {
		final RelativeLayout kTestView = new RelativeLayout(_context);
		final RelativeLayout.LayoutParams kTestLayoutParam =
			new RelativeLayout.LayoutParams(GlobalSetting.kDefaultCameraPreviewWidthSize,
				GlobalSetting.kDefaultCameraPreviewHeightSize);
		final GLCameraPreview kCameraPreviewView = new GLCameraPreview(_context);
		kTestView.setGravity(android.view.Gravity.CENTER);
		kTestView.setBackgroundColor(Color.WHITE);
		kTestView.addView(kCameraPreviewView, kTestLayoutParam);
		return kTestView;
	}

	private void registGCM() {
		// The GCM helper checks throw if the device cannot use GCM or the manifest lacks required
		// entries.
		GCMRegistrar.checkDevice(this);
		GCMRegistrar.checkManifest(this);

		String regId = GCMRegistrar.getRegistrationId(this);
		// An empty id means the device is not yet registered. Registration is asynchronous, and
		// the id arrives later in GCMIntentService.onRegistered.
		if ("".equals(regId)) {
			GCMRegistrar.register(this, GCMIntentService.GCM_SENDER_ID);
		} else {
			Log.d("==============", regId);
		}
	}
} // last class FirstActivity
