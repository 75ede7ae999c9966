/*
 * Lists the accounts registered on the device through the platform AccountManager, returning its
 * array as is for the given Context.
 */
package com.melvalix.cinema.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

public class GoogleAccountManager {

	protected GoogleAccountManager() {
		throw new UnsupportedOperationException();
	}
	
	public Account[] getAccountList(Context context) {
		AccountManager mgr = AccountManager.get(context);
		return mgr.getAccounts();
	}
	
	
}
