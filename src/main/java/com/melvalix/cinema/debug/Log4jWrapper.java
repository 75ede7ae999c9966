/*
 * Routes app logging through one log4j Logger named kLoggerName, with a static method for each
 * level from trace to fatal. configure points log4j at the given file with a size limit and sets
 * DEBUG as both the root level and this logger's level. getLogFilePath builds the file's location
 * in the external cache directory, and removeLogFile deletes that file if it is a regular file.
 */
package com.melvalix.cinema.debug;

import android.content.Context;
import android.util.Log;

import com.melvalix.cinema.res.DirectoryManager;

import de.mindpipe.android.logging.log4j.LogConfigurator;

import java.io.File;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class Log4jWrapper {

	protected Log4jWrapper() {
		throw new UnsupportedOperationException();
	}
	
	public static final String kLoggerName = "CinemaBigLeague";
	
	/**
	 * 1024 * 1024 = 1,048,576 bytes, the maximum file size handed to LogConfigurator.
	 */
	public static final int kMaxFileByteSize = 1024 * 1024;
	public static final String kLogFileName = "cbl.log";
	/**
	 * With DEBUG as the threshold, trace messages fall below it and are dropped, while debug
	 * through fatal pass.
	 */
	public static final Level kRootLevel = Level.DEBUG;

	public static boolean init = false;
	
	private static final Logger _log = Logger.getLogger(kLoggerName);
	
	public static void configure(String path) {
		if (!init) {
			LogConfigurator config = new LogConfigurator();
			config.setFileName(path);
			config.setMaxFileSize(kMaxFileByteSize);
			config.setRootLevel(kRootLevel);
			config.setLevel(kLoggerName, kRootLevel);
			config.configure();
		}
	}
	
	public static void trace(String log) {
		boolean save = true;
		if (save) {
			_log.trace(log);
		} else {
			Log.v(kLoggerName, log);
		}
	}
	
	public static void debug(String log) {
		boolean save = true;
		if (save) {
			_log.debug(log);
		} else {
			Log.d(kLoggerName, log);
		}
	}
	
	public static void info(String log) {
		boolean save = true;
		if (save) {
			_log.info(log);
		} else {
			Log.i(kLoggerName, log);
		}
	}
	
	public static void warn(String log) {
		boolean save = true;
		if (save) {
			_log.warn(log);
		} else {
			Log.w(kLoggerName, log);
		}
	}
	
	public static void error(String log) {
		boolean save = true;
		if (save) {
			_log.error(log);
		} else {
			Log.e(kLoggerName, log);
		}
	}
	
	public static void fatal(String log) {
		boolean save = true;
		if (save) {
			_log.fatal(log);
		} else {
			Log.e(kLoggerName, log);
		}
	}
	
	public static String getLogFilePath(Context context) {
		// Joins the cache directory, the separator and cbl.log; the directory is not created here.
		return DirectoryManager.getExternalCacheDir(context) + File.separator + kLogFileName;
	}
	
	public static void removeLogFile(Context context) {
		File file = new File(getLogFilePath(context));
		if (file != null && file.exists() && file.isFile()) {
			file.delete();
		}
	}
	
}
