package com.melvalix.cinema;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.melvalix.cinema.debug.Log4jWrapper;
import com.melvalix.cinema.device.DisplayInfo;
import com.melvalix.cinema.res.DirectoryManager;
import com.melvalix.cinema.res.RawCopier;
import com.melvalix.cinema.res.ThumbnailManager;
import com.melvalix.cinema.util.FileUtil;
import com.melvalix.cinema.util.GlobalUtil;
import com.melvalix.cinema.util.MathUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

/**
 * GlobalEvent has each event for callback method. Event list are following:
 * - onSetUp()
 * - onTearDown()
 * - onFirstExecute()
 * cf. Other methods are used via import GlobalUtil.class
 * cf. Other constant values are used via import GlobalSetting.class
 * 
 */
public class GlobalEvent {
	/**
	 * Static Private Variables.
	 * - Can be access this class only.
	 */
	private static Object _on_setup_locker = new Object();         // synchronized(locker) lock object
	/**
	 * Read and written only under _on_setup_locker.
	 */
	private static boolean _call_on_setup = false;                 // onSetUp() is call or not

	/**
	 * Default constructor.
	 * - Need not call this method.
	 */
	protected GlobalEvent() {
		// Static-only class; construction is refused.
		throw new UnsupportedOperationException();
	}

	/**
	 * dispatchActivityOnCreate()
	 * - Need call before every activity's setContentView()
	 * cf. This method make activity full screen view and set no title.
	 * 
	 * @param _activity the activity for onCreate
	 */
	public static void dispatchActivityOnCreate(final Activity _activity) {
		// This must run before setContentView, because requestWindowFeature throws once content
		// has been set.
		final boolean kAlready_set_no_title = GlobalSetting.kActivityTitleBarEnable;

		if (!kAlready_set_no_title) {
			_activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
		}

		final boolean kAlready_set_status_bar = GlobalSetting.kActivityStatusBarEnable;
		if (!kAlready_set_status_bar) {
			// Full screen is applied only when the status bar is configured off.
			_activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
	}

	/**
	 * onFirstExecute()
	 * - Application first execute event
	 * 
	 * @param _activity the activity for first setup of whole app
	 */
	public static void onFirstExecute(Activity _activity) {
		Log.v(GlobalEvent.class.toString(), "onFirstExecute()");
	}

	/**
	 * onSetUpSyncWrapper()
	 * - call onSetUp() with synchronized, only once
	 * 
	 * @param _activity the activity for onCreate
	 */
	public static void onSetUpSyncWrapper(final Activity _activity) {
		// The lock makes concurrent first calls run setup only once. The flag is set after onSetUp
		// returns, so if onSetUp throws, the next call tries again.
		synchronized (_on_setup_locker) {
			if (!_call_on_setup) {
				onSetUp(_activity);
				_call_on_setup = true;
			}
		}
	}

	/**
	 * onSetUp()
	 * - application setup event, called only once through onSetUpSyncWrapper()
	 * - this is private event
	 * 
	 * @param _activity the activity for first happen of each activity.
	 */
	private static void onSetUp(Activity _activity) {
		Log.v(GlobalEvent.class.toString(), "onSetUp()");

		final Context kContext = _activity.getApplicationContext();
		final Locale current_locale = Information.getLocale(kContext);
		GlobalSetting.setLocale(current_locale);

		// Load UserSetting
		UserSetting.getSingleton().load(kContext);

		// The first-run flag is cleared and saved at once, so onFirstExecute runs only on the
		// first launch whose save succeeds.
		final boolean is_first_power_on = UserSetting.getSingleton().getFirstPowerOn();
		if (is_first_power_on) {
			// When first run of application
			onFirstExecute(_activity);
			UserSetting.getSingleton().setFirstPowerOnFalse(); // set first power on false
			UserSetting.getSingleton().save(_activity.getApplicationContext());
		}

		// File dir create
		createApplicationDirectories(kContext);
		// Directories are created first so the copy targets' parent folders exist.
		copyApplicationData(kContext);

		// Count video contents
		int content_count = 0; // default content count
		final ArrayList<File> kContentList = GlobalUtil.searchVideoList(kContext);
		if (kContentList != null) {
			content_count = kContentList.size();
			kContentList.clear(); // memory release
		}

		// DisplayMetrics
		MathUtil.setDipConvertConstant(_activity);

		// Log
		final String kLogPath = Log4jWrapper.getLogFilePath(kContext);
		// Log4j is configured only here, so the setup steps above cannot log through it; they use
		// android Log.
		Log4jWrapper.configure(kLogPath); // last configure

		Log.v(GlobalEvent.class.toString(), kLogPath);
		Log4jWrapper.info(Information.getUserAgent(kContext));
		Log4jWrapper.info("DisplayInfo: " + DisplayInfo.toString(_activity));
		Log4jWrapper.info("Device Locale: " + current_locale.toString());
		Log4jWrapper.info("Power on time: " + GlobalUtil.getTimeStamp());
		Log4jWrapper.info("Video content dir: " + GlobalSetting.getVideoContentDir(kContext));
		Log4jWrapper.info("Video content count: " + content_count);
	}

	/**
	 * onTearDown()
	 * - application running end(finish) event
	 * 
	 * @param _activity the activity which is finishing
	 */
	public static void onTearDown(Activity _activity) {
		Log.v(GlobalEvent.class.toString(), "onTearDown");

		// Save user setting
		UserSetting.getSingleton().save(_activity.getApplicationContext());
	}

	/**
	 * createApplicationDirectories()
	 * - directories of application make. (cache, video convert cache, video, image, thumbnail, image cache dir)
	 * - this is private event
	 * 
	 * @param _context context
	 */
	private static void createApplicationDirectories(Context _context) {
		// File File Directory
		FileUtil.createDirectory(DirectoryManager.getExternalCacheDir(_context).getAbsolutePath());

		FileUtil.createDirectory(GlobalSetting.getVideoConvertCacheDir(_context));
		FileUtil.createDirectory(GlobalSetting.getVideoContentDir(_context));

		FileUtil.createDirectory(GlobalSetting.getImageContentDir(_context));
		FileUtil.createDirectory(GlobalSetting.getImageThumbnailDir(_context));
		FileUtil.createDirectory(GlobalSetting.getImageCacheDir(_context));
	}

	/**
	 * copyApplicationData()
	 * - copy sample content and its thumbnail from raw resource when they do not exist
	 * - this is private event
	 * 
	 * @param _context context
	 */
	private static void copyApplicationData(final Context _context) {
		final String kFirstSampleContentPath =
			GlobalSetting.getVideoContentDir(_context) + GlobalSetting.kDirectorySeperator
				+ GlobalSetting.kFirstSampleContentName;

		final String kFirstSampleThumbnailPath =
			ThumbnailManager.getThumbnailPath(_context, kFirstSampleContentPath);

		try {
			// Each file is copied only when missing, so existing files are never overwritten. Both
			// copies share one try, so a failed content copy skips the thumbnail check.
			final boolean kContentMissing = !FileUtil.existFile(kFirstSampleContentPath);
			if (kContentMissing)
				RawCopier.copy(_context, GlobalSetting.kFirstSampleContentId, kFirstSampleContentPath);

			final boolean kThumbnailMissing = !FileUtil.existFile(kFirstSampleThumbnailPath);
			if (kThumbnailMissing) RawCopier.copy(_context, GlobalSetting.kFirstSampleThumbnailId,
				kFirstSampleThumbnailPath);
		} catch (final Exception e) {
			e.printStackTrace();
			Log.w(GlobalEvent.class.toString(), "Sample content copy error: " + e);
		}
	} // last copyApplicationData()
} // last class GlobalEvent
