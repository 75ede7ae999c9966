/*
 * Stand-in for the Google Cloud Messaging client library's base service (not served by any
 * package registry): hands RECEIVE intents to onMessage and REGISTRATION intents to
 * onRegistered, onUnregistered or onError.
 */
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class GCMBaseIntentService extends IntentService {
	public static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
	public static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
	static final String EXTRA_REGISTRATION_ID = "registration_id";
	static final String EXTRA_UNREGISTERED = "unregistered";
	static final String EXTRA_ERROR = "error";

	/**
	 * The sender ids are dropped in this stub; the real base class keeps them.
	 */
	protected GCMBaseIntentService(String... senderIds) {
		super("GCMIntentService");
	}

	protected abstract void onMessage(Context context, Intent intent);

	protected abstract void onError(Context context, String errorId);

	protected abstract void onRegistered(Context context, String registrationId);

	protected abstract void onUnregistered(Context context, String registrationId);

	@Override
	protected final void onHandleIntent(Intent intent) {
		final Context kContext = getApplicationContext();
		if (ACTION_RECEIVE.equals(intent.getAction())) {
			onMessage(kContext, intent);
		} else if (ACTION_REGISTRATION.equals(intent.getAction())) {
			final String kRegistrationId = intent.getStringExtra(EXTRA_REGISTRATION_ID);
			if (intent.getStringExtra(EXTRA_ERROR) != null) {
				// Every error goes straight to onError here, whereas the real library first
				// retries a SERVICE_NOT_AVAILABLE error with backoff.
				onError(kContext, intent.getStringExtra(EXTRA_ERROR));
			} else if (intent.getStringExtra(EXTRA_UNREGISTERED) != null) {
				saveRegistrationId(kContext, "");
				onUnregistered(kContext, intent.getStringExtra(EXTRA_UNREGISTERED));
			} else {
				saveRegistrationId(kContext, kRegistrationId);
				onRegistered(kContext, kRegistrationId);
			}
		}
	}

	private static void saveRegistrationId(Context context, String id) {
		context.getSharedPreferences(GCMRegistrar.PREFERENCES, Context.MODE_PRIVATE).edit()
			.putString(GCMRegistrar.PROPERTY_REG_ID, id).commit();
	}
}
