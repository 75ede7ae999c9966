/*
 * Static helpers: a time stamp string in a chosen locale, a byte size formatted for display, and
 * the list of video files in the configured content directory. Each one hands off to a setting, a
 * library or DirectoryManager.
 */
package com.melvalix.cinema.util;

import android.content.Context;
import android.text.format.Formatter;

import com.melvalix.cinema.GlobalSetting;
import com.melvalix.cinema.Information;
import com.melvalix.cinema.res.DirectoryManager;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class GlobalUtil {
	/**
	 * Throwing here stops the class from being instantiated, even by a subclass calling this
	 * protected constructor.
	 */
	protected GlobalUtil () { throw new UnsupportedOperationException(); }

	public static final String getTimeStamp() {
		return getTimeStamp(GlobalSetting.kDefaultLocale);
	}
	
	public static final String getTimeStamp(Context c) {
		return getTimeStamp(Information.getLocale(c));
	}
	
	public static final String getTimeStamp(Locale locale) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
		
		/* yyMMdd-HHmmss.SSS */
		final SimpleDateFormat format = new SimpleDateFormat(GlobalSetting.kDefaultTimeStamp, locale);
		// A new SimpleDateFormat is built on each call with the pattern from
		// GlobalSetting.kDefaultTimeStamp, so calls share no formatter.
		return format.format(calendar.getTime());
	}

	public static String formatSize(Context c, long size) {
		return Formatter.formatFileSize(c, size);
	}
	
	public static ArrayList<File> searchVideoList(Context c) {
		// Passes the configured video directory and pattern to DirectoryManager.searchFile and
		// returns its list as is.
		return DirectoryManager.searchFile(GlobalSetting.getVideoContentDir(c), GlobalSetting.kVideoContentRegexp);
	}
}
