/*
 * Stand-in for Google Play services' recoverable sign-in exception (not served by any package
 * registry): carries the intent that asks the user for consent.
 */
package com.google.android.gms.auth;

import android.content.Intent;

public class UserRecoverableAuthException extends GoogleAuthException {
	private final Intent _intent;

	public UserRecoverableAuthException(String message, Intent intent) {
		super(message);
		_intent = intent;
	}

	public Intent getIntent() {
		return _intent == null ? null : new Intent(_intent);
	}
}
