package com.melvalix.cinema;

import android.content.Context;

import com.melvalix.cinema.res.DirectoryManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * GlobalSetting holds application wide constant values and paths.
 * - <b>The default locale is changed by device locale.</b>
 * - Do not add event and other application's logic at this class. Because this class is used by static class.
 * 
 */
public class GlobalSetting {
	/**
	 * Public Static Constant Variables.
	 */
	public static final boolean kSaveLogFileEnable = true;                          // save logcat for debug
	public static final boolean kNetworkDebugEnable = false;                        // network message debug
	public static final int k1kilobyteForByte = 1024;                               // 1024 byte is 1K
	/**
	 * 1024 * 1024 = 1048576 bytes.
	 */
	public static final int k1MegabyteForByte = 1024 * 1024;                        // 1024K is 1M
	public static final int k1SecondsForMilliseconds = 1000;                        // second for millisecond

	/**
	 * Activity Setting
	 */
	public static final boolean kActivityTitleBarEnable = false;                    // activity title bar enable or not
	public static final boolean kActivityStatusBarEnable = false;                   // activity status(notification) bar enable or not

	/**
	 * First Activity
	 */
	public static final long kFirstActivityTimeoutMillis = 2000;                    // first activity in main view time sleep time

	/**
	 * Common Animation
	 */
	public static final int kOpeningImageFadeInMillisec = 2000;                     // start image fade in millisecond
	public static final int kOpeningImageFadeOutMillisec = 2000;                    // start image fade out millisecond

	/**
	 * Cinema
	 */
	public static final int kCinemaShootSecond = 13;                                // shooting second
	/**
	 * With 13 shooting seconds this gives 13 + 5 = 18 seconds in total.
	 */
	public static final int kCreateCinemaTotalSecondPlusWeight = 5;                 // create cinema time more then shoot second

	/**
	 * Cinema image fade
	 */
	public static final int kEndingImageFadeInMillisec = 3000;                      // end image fade in millisecond
	public static final int kEndingImageFadeOutMillisec = 0;                        // end image fade out millisecond
	public static final boolean kAdjustViewPagerContainerBounds = true;		//layout 최소화용

	/**
	 * Counter
	 */
	public static final long kCounterImageShowTimerMillisec = 0;                    // counter image show time in full screen view

	/**
	 * Thumbnail
	 */
	public static final String kThumbnailCacheDirName = "thumbnail";                // thumbnail img cache dir name

	/**
	 * Memory
	 */
	public static final int kWarningStorageSize = (50 * k1MegabyteForByte);          // warning size is 50M
	/**
	 * 5 * 1048576 = 5242880 bytes; the warning level above is 52428800. Both fit in an int.
	 */
	public static final int kMinimumStorageSize = (5 * k1MegabyteForByte);          // minimum size is 5M

	/**
	 * Cache System
	 */
	public static final String kCacheImageFilePrefix = "cj";                        // image file prefix
	public static final String kCacheImageExtension = ".jpg";                       // image extension
	public static final int kCacheImageQuality = 90;                                // image quality
	public static final String kThumbnailFileExtension = ".jpg";                    // set extension of thumbnail

	/**
	 * FFmpeg
	 */
	public static final int kFFmpegFps = 15;                                        // encoding fps
	public static final int kFFmpegGopSize = 5;                                     // gop size
	public static final int kFFmpegBitrate = 400000;                                // ffmpeg encoding bit rate
	public static final int kFFmpegMaxBFrames = 1;                                  // max B frame is 1
	public static final float kFFmpegFpsWeight = 1.6F;                              // weight is 1.6f (basic fps)
	/**
	 * Same value as AV_PIX_FMT_YUV420P below.
	 */
	public static final int kFFmpegPixelFormat = 0;                                 // pixel format is YUV420
	public static final int kFFmpegConvertTimeOutMillisec = 30000;                  // ffmpeg convert time out is 30 seconds
	public static final int kFFmpegWidth = 320;										// 기본 width
	public static final int kFFmpegHeight = 240;  									// 기본 height
	/**
	 * Same value as AV_CODEC_ID_MPEG4 below; change both together.
	 */
	public static final int kFFmpegCodecId = 13;                                	// ffmpeg codec id (AV_CODEC_ID_MPEG4 13)
	public static final int AV_PIX_FMT_YUV420P = 0;								// ffmpeg pixel format
	public static final int AV_PIX_FMT_NV12 = 25;								// ffmpeg pixel format
	public static final int AV_PIX_FMT_NV21 = 26;								// ffmpeg pixel format
	public static final int AV_CODEC_ID_H264 = 28;								// ffmpeg codec id
	public static final int AV_CODEC_ID_MPEG4 = 13;								// ffmpeg codec id
	/**
	 * OpenGL
	 */
	public static final int kDefaultCameraPreviewWidthSize = 320;                   // camera default size
	/**
	 * FirstActivity's test preview uses these as its layout size in pixels.
	 */
	public static final int kDefaultCameraPreviewHeightSize = 240;                  // camera default size
	public static final boolean kUseDefaultCameraPreviewSize = true;

	/**
	 * Path relative properties
	 */
	public static final String kDirectorySeperator = "/";
	public static final String kSchemeSeperator = "://";
	public static final String kVideoContentExtension = ".mp4";
	public static final String kVideoContentFormat = "MPEG4";
	public static final String kVideoContentFilePrefix = "lcsc";
	/**
	 * Case-sensitive regex for names ending in ".mp4"; keep it in step with
	 * kVideoContentExtension.
	 */
	public static final String kVideoContentRegexp = ".*\\.mp4";
	public static final String kVideoConvertCacheDirName = "vc";
	public static final String kVideoImageCacheDirName = "videoimg";

	public static final int kUnitStandard = 1024;                                   // Display metrics default unit.

	// define account type
	public static final int ACCOUNT_TYPE_DIRECT = 1;
	public static final int ACCOUNT_TYPE_FACEBOOK = 2;
	public static final int ACCOUNT_TYPE_GOOGLE = 3;

	/**
	 * Notification
	 */
	public static final int NOTIFICATION_ID = 9999;
	public static final String NOTIFICATION_TAG_POST = "post";

	// connection url define
	public static final String kAspDotNetExtension = ".aspx";

	/**
	 * Two-digit year through milliseconds, used as a SimpleDateFormat pattern.
	 */
	public static final String kDefaultTimeStamp = "yyMMdd-HHmmss.SSS";

	// cookie set
	public static final String kCookieDomain = "video.app-host.example";
	public static final String kCookieNameForSession = "CinemaBigLeagueSessionId";
	public static final int kCookieVersion = 1;
	public static final String kCookiePath = "/";

	/***** ZekiPlay Server *****/
	// zeki play domain
	public static final String kZekiPlayHostDomainName = "mobile.app-host.example";
	public static final String kZekiPlayHostVersion = "v1";
	public static final String kZekiPlayHostApi = "api";
	/**
	 * Yields domain/api/v1 with no trailing slash. The URLs below put a scheme in front: https for
	 * authentication, http for business calls.
	 */
	public static final String kZekiPlayHost = kZekiPlayHostDomainName + kDirectorySeperator +
		kZekiPlayHostApi + kDirectorySeperator + kZekiPlayHostVersion;

	// zeki play server authentication url
	public static final String kZekiPlayAuthenticationScheme = "https";
	public static final String kZekiPlayAuthenticationUrl = kZekiPlayAuthenticationScheme + kSchemeSeperator +
		kZekiPlayHost;

	// zeki play server business url
	public static final String kZekiPlayBusinessScheme = "http";
	public static final String kZekiPlayBusinessUrl = kZekiPlayBusinessScheme + kSchemeSeperator + kZekiPlayHost;

	/***** Longkos Server *****/
	// longkos cinema domain
	public static final String kLongkosCinemaHostDomainName = "video.app-host.example";
	public static final String kLongkosCinemaHostVersion = "v1";
	public static final String kLongkosCinemaHostApi = "api";
	public static final String kLongkosCinemaHost = kLongkosCinemaHostDomainName + kDirectorySeperator +
		kLongkosCinemaHostApi + kDirectorySeperator + kLongkosCinemaHostVersion;
	
	public static final String kFirstSampleContentName = "first_content.mp4";
	/**
	 * Gives "first_content.mp4.jpg".
	 */
	public static final String kFirstSampleThumbnailName = kFirstSampleContentName + ".jpg";
	public static final int kFirstSampleContentId = R.raw.first_content;
	public static final int kFirstSampleThumbnailId = R.raw.first_content_jpg;

	// longkos cinema server authentication url
	public static final String kLongkosCinemaAuthenticationScheme = "https";
	public static final String kLongkosCinemaAuthenticationUrl = kLongkosCinemaAuthenticationScheme +
		kSchemeSeperator + kLongkosCinemaHost;

	// longkos cinema server business url
	public static final String kLongkosCinemaBusinessScheme = "https";
	public static final String kLongkosCinemaBusinessUrl = kLongkosCinemaBusinessScheme + kSchemeSeperator +
		kLongkosCinemaHost;

	// google account type
	public static final String kGoogleMail_type = "com.google";

	// app spec change
	public static final boolean kForceCreateAccountPopupEnable = true;
	public static final boolean kForceInviteFriendsPopupEnable = false;

	// invite setting
	public static boolean kInviteFromSmsEnable = true;
	/**
	 * These invite switches are not final and can be changed at run time.
	 */
	public static boolean kInviteFromEmailEnable = true;
	public static boolean kInviteFromRecommendEnable = false;
	public static boolean kInviteFromFacebookEnable = false;
	public static boolean kInviteFromTwitterEnable = false;
	public static boolean kInviteFromKakaoEnable = false;
	public static boolean kInviteFromWeiboEnable = false;
	public static boolean kInviteFromWechatEnable = false;

	// when last page is end of cinema one, use transparent animation.
	public static final boolean kLastPageFlipAnimationEnable = false;

	/**
	 * Public Static Variables.
	 * - Can be modified by entrant or auto.
	 */
	public static boolean kIsAfterConvert = false;

	/**
	 * Language list
	 */
	public static final String kJapaneseLanguage = "ja";
	public static final String kChineseLanguage = "zh";

	/**
	 * Device locale
	 */
	public static Locale kDefaultLocale = Locale.ENGLISH;                          // default locale

	/**
	 * Default constructor.
	 * cf. Need not call this method.
	 */
	protected GlobalSetting() {
		throw new UnsupportedOperationException();
	}

	/**
	 * setLocale()
	 * - Set device's(system) locale as default locale.
	 * 
	 * @param _context context or native activity
	 */
	public static final void setLocale(final Context _context) {
		setLocale(Information.getLocale(_context));
	}

	/**
	 * setLocale()
	 * - Set custom variable. Need text language locale for load string from values/string
	 * 
	 * @param _locale locale for change system locale
	 */
	public static final void setLocale(Locale _locale) {
		// The value is stored as given; getDefaultLanguage dereferences it.
		GlobalSetting.kDefaultLocale = _locale;
	}

	/**
	 * getDefaultLanguage()
	 * - return default language
	 * 
	 * @return default language locale's language
	 */
	public static String getDefaultLanguage() {
		return GlobalSetting.kDefaultLocale.getLanguage();
	}

	/**
	 * getVideoConvertCacheDir()
	 * - video convert cache dir
	 *
	 * @param _context context for path name
	 * @return video convert cache dir
	 */
	public static final String getVideoConvertCacheDir(final Context _context) {
		// The external cache dir followed by "/vc".
		return DirectoryManager.getExternalCacheDir(_context).getAbsolutePath()
			+ kDirectorySeperator + kVideoConvertCacheDirName;
	}

	/**
	 * getVideoContentDir()
	 * - video contents save dir
	 *
	 * @param _context context for path name
	 * @return video content dir
	 */
	public static final String getVideoContentDir(final Context _context) {
		return DirectoryManager.getMovies(_context).getAbsolutePath();
	}

	/**
	 * getImageContentDir()
	 * - image contents save dir
	 *
	 * @param _context context for path name
	 * @return image content dir
	 */
	public static final String getImageContentDir(final Context _context) {
		return DirectoryManager.getPictures(_context).getAbsolutePath();
	}

	/**
	 * getImageThumbnailDir()
	 * - thumbnail save dir
	 *
	 * @param _context context for path name
	 * @return thumbnail dir
	 */
	public static final String getImageThumbnailDir(final Context _context) {
		return getImageContentDir(_context) + kDirectorySeperator + kThumbnailCacheDirName;
	}

	/**
	 * getImageCacheDir()
	 * - video image cache dir
	 *
	 * @param _context context for path name
	 * @return video image cache dir
	 */
	public static final String getImageCacheDir(final Context _context) {
		return DirectoryManager.getExternalCacheDir(_context) + kDirectorySeperator + kVideoImageCacheDirName;
	}

	public static String CurrentDateTimeForNotificationBar() {
		// A new formatter is built each call because SimpleDateFormat is not thread-safe. The
		// pattern is month-day and 24-hour time in the default locale.
		SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd HH:mm");
		return dateFormat.format(new Date(System.currentTimeMillis()));
	}

} // last class GlobalSetting
