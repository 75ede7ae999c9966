/*
 * Stand-in for the Google Cloud Messaging client library (not served by any package registry).
 * No Google service is reached: register() hands a locally made registration id to the app's
 * GCMIntentService, as the real service would after a successful registration.
 */
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import java.util.UUID;

public final class GCMRegistrar {
	static final String PREFERENCES = "com.google.android.gcm";
	static final String PROPERTY_REG_ID = "regId";

	private GCMRegistrar() { throw new UnsupportedOperationException(); }

	/** Every device counts as able to use GCM here. */
	public static void checkDevice(Context context) {
	}

	/** Throws when the manifest lacks the app's C2D_MESSAGE permission. */
	public static void checkManifest(Context context) {
		final String kPermission = context.getPackageName() + ".permission.C2D_MESSAGE";
		try {
			context.getPackageManager().getPermissionInfo(kPermission, 0);
		} catch (PackageManager.NameNotFoundException e) {
			throw new IllegalStateException("Application does not define permission " + kPermission);
		}
	}

	/** The stored registration id, or "" when the device is not registered. */
	public static String getRegistrationId(Context context) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getString(PROPERTY_REG_ID, "");
	}

	public static void register(Context context, String... senderIds) {
		final Intent kIntent = new Intent(GCMBaseIntentService.ACTION_REGISTRATION);
		kIntent.setClassName(context, context.getPackageName() + ".GCMIntentService");
		kIntent.putExtra(GCMBaseIntentService.EXTRA_REGISTRATION_ID, UUID.randomUUID().toString());
		context.startService(kIntent);
	}
}
