/*
 * Keeps the app's per-user settings (first-launch flag, account id, session string and the
 * UserExperience flags) in one process-wide instance from getSingleton. load fills the fields from
 * UserDataManager storage, falling back to the defaults; setters change only memory, so save must
 * be called to persist them. clear resets every field and saves at once.
 */
package com.melvalix.cinema;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.melvalix.cinema.res.UserDataManager;

public class UserSetting {

	private static UserSetting _setting = null;
	
	private static final String kFirstPowerOnKey = "FirstPowerOnKey";
	private static final String kAccountIdKey = "AccountIdKey";
	private static final String kAccountSessionKey = "AccountSessionKey";
	private static final String kUserExperienceKey = "UserExperienceKey";
	
	private static final boolean kDefaultFirstPowerOn = true;
	private static final String kDefaultAccountId = "";
	private static final String kDefaultAccountSession = "";
	private static final UserExperience kDefaultUserExperience = UserExperience.kDefault;
	
	private boolean _first_power_on = kDefaultFirstPowerOn;
	private String _account_id = kDefaultAccountId;
	private String _account_session = kDefaultAccountSession;
	/**
	 * The same UserExperience object lives as long as this instance; load and clear change its
	 * bits in place, so a reference from getUserExperience stays current.
	 */
	private UserExperience _user_experience = new UserExperience();
	
	protected UserSetting() {
		super();
	}
	
	/**
	 * Creates the instance on the first call only; it takes no Context, so load must be called
	 * separately before the fields hold stored values.
	 */
	public static UserSetting getSingleton() {
		if (_setting == null) {
			_setting = new UserSetting();
		}
		return _setting;
	}
	
	public void load(Context context) {
		_first_power_on = UserDataManager.loadBoolean(context, kFirstPowerOnKey, kDefaultFirstPowerOn);
		_account_id = UserDataManager.loadString(context, kAccountIdKey, kDefaultAccountId);
		_account_session = UserDataManager.loadString(context, kAccountSessionKey, kDefaultAccountSession);
		// The flags are stored as their packed int, defaulting to 0 from kDefault.
		_user_experience.setExperience(UserDataManager.loadInt(context, kUserExperienceKey, kDefaultUserExperience.getExperience()));
	}
	
	public void save(Context context) {
		UserDataManager.saveBoolean(context, kFirstPowerOnKey, _first_power_on);
		UserDataManager.saveString(context, kAccountIdKey, _account_id);
		UserDataManager.saveString(context, kAccountSessionKey, _account_session);
		UserDataManager.saveInt(context, kUserExperienceKey, _user_experience.getExperience());
	}
	
	public void clear(Context context) {
		_first_power_on = true;
		_account_id = "";
		_account_session = "";
		_user_experience.clear();

		// Saving right away makes the reset persist, not just the in-memory fields.
		save(context);
	}
	
	public boolean getFirstPowerOn() {
		return _first_power_on;
	}
	
	public void setFirstPowerOnFalse() {
		_first_power_on = false;
	}
	
	public String getAccountId() {
		return _account_id;
	}
	
	public void setAccountId(String id) {
		_account_id = id;
	}
	
	/**
	 * A null or empty session counts as logged out; the account id plays no part.
	 */
	public boolean isLogin() {
		return _account_session != null && _account_session.length() > 0;
	}
	
	public void setSession(String session) {
		_account_session = session;
	}
	
	public String getSession() {
		return _account_session;
	}
	
	public UserExperience getUserExperience() {
		return _user_experience;
	}

	public String getMyPhoneNumber(Context context){      
	    TelephonyManager telManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
	    return telManager.getLine1Number();
	}	
}
