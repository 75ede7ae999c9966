/*
 * Stand-in for Google Play services' GoogleAuthUtil (sign-in is not rebuilt here): a fresh token
 * is made for a Google account that the device's AccountManager holds; any other account is
 * refused.
 */
package com.google.android.gms.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import java.io.IOException;
import java.util.UUID;

public final class GoogleAuthUtil {
	public static final String GOOGLE_ACCOUNT_TYPE = "com.google";

	private GoogleAuthUtil() { throw new UnsupportedOperationException(); }

	public static String getToken(Context context, String accountName, String scope)
			throws IOException, UserRecoverableAuthException, GoogleAuthException {
		for (Account account : AccountManager.get(context).getAccountsByType(GOOGLE_ACCOUNT_TYPE)) {
			if (account.name.equals(accountName)) {
				return "ya29." + UUID.randomUUID().toString().replace("-", "");
			}
		}
		throw new GoogleAuthException("BadUsername");
	}
}
