/*
 * Static helpers that read and write single typed values in the default SharedPreferences for the
 * given Context. Each load returns the stored value or the supplied default when the key is
 * absent. Each save opens its own editor, puts one key and commits it.
 */
package com.melvalix.cinema.res;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class UserDataManager
{
	/**
	 * Throws on any construction, so the class is usable only through its static methods.
	 */
	protected UserDataManager()
	{
		throw new UnsupportedOperationException();
	}
	
	private static SharedPreferences getSharedPreferences(Context c)
	{
		return (PreferenceManager.getDefaultSharedPreferences(c));
	}
	
	private static SharedPreferences.Editor getSharedPreferencesEditor(Context c)
	{
		return (getSharedPreferences(c).edit());
	}
	
	/**
	 * The loaders share one store, so a key saved as one type and read as another makes
	 * SharedPreferences throw ClassCastException.
	 */
	public static boolean loadBoolean(Context c, String key, boolean default_value)
	{
		return getSharedPreferences(c).getBoolean(key, default_value);
	}
	
	public static int loadInt(Context c, String key, int default_value)
	{
		return getSharedPreferences(c).getInt(key, default_value);
	}
	
	public static float loadFloat(Context c, String key, float default_value)
	{
		return getSharedPreferences(c).getFloat(key, default_value);
	}
	
	public static long loadLong(Context c, String key, long default_value)
	{
		return getSharedPreferences(c).getLong(key, default_value);
	}
	
	public static String loadString(Context c, String key, String default_value)
	{
		return getSharedPreferences(c).getString(key, default_value);
	}
	
	/**
	 * commit() writes to disk synchronously on the calling thread, and its boolean result is
	 * discarded.
	 */
	public static void saveBoolean(Context c, String key, boolean value)
	{
		SharedPreferences.Editor local_editor = getSharedPreferencesEditor(c);
		local_editor.putBoolean(key, value);
		local_editor.commit();
	}
	
	public static void saveInt(Context c, String key, int value)
	{
		SharedPreferences.Editor local_editor = getSharedPreferencesEditor(c);
		local_editor.putInt(key, value);
		local_editor.commit();
	}
	
	public static void saveFloat(Context c, String key, float value)
	{
		SharedPreferences.Editor local_editor = getSharedPreferencesEditor(c);
		local_editor.putFloat(key, value);
		local_editor.commit();
	}
	
	public static void saveLong(Context c, String key, long value)
	{
		SharedPreferences.Editor local_editor = getSharedPreferencesEditor(c);
		local_editor.putLong(key, value);
		local_editor.commit();
	}
	
	public static void saveString(Context c, String key, String value)
	{
		SharedPreferences.Editor local_editor = getSharedPreferencesEditor(c);
		local_editor.putString(key, value);
		local_editor.commit();
	}
}
