/*
 * Stand-in for Google Play services' sign-in exception (not served by any package registry).
 */
package com.google.android.gms.auth;

public class GoogleAuthException extends Exception {
	public GoogleAuthException(String message) {
		super(message);
	}
}
