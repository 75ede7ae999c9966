package com.melvalix.cinema;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.Locale;

/**
 * Information is depend on each activity's or context.
 * 
 */
public class Information {
	/**
	 * Default constructor.
	 * cf. Need not call this method.
	 */
	protected Information() {
		// Static-only class; construction is refused.
		throw new UnsupportedOperationException();
	}

	/**
	 * getUserAgent()
	 * - Return application user agent based on information.
	 * 
	 * @param _context context
	 * @return user agent data
	 */
	public static String getUserAgent(final Context _context) {
		final String kSdkVersion = Build.VERSION.RELEASE;
		final String kBrandName = Build.BRAND;
		final String kDeviceName = Build.DEVICE;
		final String kEndUserProduct = Build.MODEL;
		final String kPackageName = getPackageName(_context);
		final String kPackageVersion = getVersion(_context);
		// The double slash separates the device part from the package part.
		return String.format("ANDROID:SDK(%s)/BRAND(%s)/DEVICE(%s)/PRODUCT(%s)//PACKAGE:NAME(%s)/VERSION(%s)", kSdkVersion, kBrandName,
			kDeviceName, kEndUserProduct, kPackageName, kPackageVersion);
	}

	/**
	 * getPackageName()
	 * - return application package name
	 * 
	 * @param _context context
	 * @return package name
	 */
	public static String getPackageName(Context _context) {
		return _context.getPackageName();
	}

	/**
	 * getVersion()
	 * - get current version
	 * 
	 * @param _context context
	 * @return application's version data
	 */
	public static String getVersion(Context _context) {
		// Stays empty if the package lookup fails.
		String version = "";
		try {
			PackageInfo info = _context.getPackageManager().getPackageInfo(getPackageName(_context), PackageManager.GET_META_DATA);
			version = info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return version;
	}

	/**
	 * getLocale()
	 * - Create locale object from system locale
	 * 
	 * @param _context context
	 * @return current device locale
	 */
	public static final Locale getLocale(final Context _context) {
		// The configuration's primary locale, which follows the device language setting.
		return _context.getResources().getConfiguration().locale;
	}
} // last class Information
