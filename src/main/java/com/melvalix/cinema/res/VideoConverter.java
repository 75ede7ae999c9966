/*
 * Records camera preview frames as numbered JPEG files in a cache directory, then has native code
 * join them, with optional background music, into one video. init() sets the paths and empties the
 * frame cache, startRecord() enables capture, and each onPreviewFrame() writes the next frame
 * until the main section reaches its frame limit. Fade frames for opening and ending bitmaps join
 * the same numbering. runConvert() derives frame rate and duration from measured frame timing,
 * starts native conversion and polls it, then renames the output and copies a middle frame as
 * thumbnail.
 */
package com.melvalix.cinema.res;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.os.CountDownTimer;
import android.util.Log;

import com.melvalix.cinema.GlobalSetting;
import com.melvalix.cinema.device.GLCameraPreview;
import com.melvalix.cinema.jni.NativeCaller;
import com.melvalix.cinema.util.FileUtil;
import com.melvalix.cinema.util.GlobalUtil;
import com.melvalix.cinema.util.StringUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class VideoConverter implements GLCameraPreview.Event
{
	/**
	 * Fade overlays are plain black (RGB 0, 0, 0) drawn with an alpha between 0 and this maximum.
	 */
	private static final int kFadeMaxAlpha = 255;
	private static final int kFadeColorRed = 0;
	private static final int kFadeColorGreen = 0;
	private static final int kFadeColorBlue = 0;
	
	private static final int kMaxCinemaSecond = GlobalSetting.kCinemaShootSecond; // 최대 녹화 시간(초)
	
	/**
	 * Both init() and onPreviewFrame() branch on this value; with 2, init() does no native setup
	 * and frames go to JPEG files instead of the native encoder.
	 */
	public static final int kVideoPreviewConvertAlgorithmVersionNumber = 2;
	
	/**
	 * Created lazily by getSingleton() without any locking.
	 */
	private static VideoConverter _singleton = null;
	
	private String _cache_video_path = "";
	private String _result_video_path = "";
	private String _result_video_thumbnail_path = "";
	private String _cache_jpeg_dir = "";
	private String _bgm_url = "";
	private int _bgm_start_position = 0;
	/**
	 * Set by a successful init() and cleared by release(), a failed init(), or the polling timer
	 * in runConvert() once native conversion ends or times out.
	 */
	private boolean _now_converting = false;
	
	private SaveJpegCallback _save_jpeg_callback = null;
	
	private int _fps = GlobalSetting.kFFmpegFps;
	/**
	 * Each new sample is averaged with the previous value at equal weight, so it starts from 0:
	 * samples of 30 and 30 give 15, then 22.5.
	 */
	private float _fps_abs = 0.0f; // 절대 프레임(평균 프레임)
	
	public static enum FadeDirection
	{
		kFadeIn,
		kFadeOut
	}
	
	public static interface SaveJpegCallback
	{
		public void onSaveJpeg(String jpeg_path);
	}
	
	/**
	 * Every access to _is_record goes through this lock.
	 */
	private Object _record_locker = new Object();
	private boolean _is_record = false;
	
	/**
	 * Preview size and format that saveJpeg() needs to wrap raw bytes in a YuvImage; filled by
	 * onChangeCamera() or by the first algorithmFFmpegCommand().
	 */
	private Rect _frame_rect = new Rect();
	private int _image_format = ImageFormat.UNKNOWN;
	
	private boolean _fps_calc_ready = false;
	/**
	 * Wall-clock milliseconds when the last frame was saved; 0 means no frame has been timed yet.
	 */
	private long _save_duration = 0l; // 마지막 프레임을 저장한 시각
	
	protected VideoConverter()
	{
	}
	
	public static VideoConverter getSingleton()
	{
		if(_singleton == null)
			_singleton = new VideoConverter();
		
		return (_singleton);
	}
	
	public boolean isNowConverting()
	{
		return (_now_converting);
	}
	
	public String getCacheVideoPath()
	{
		return (_cache_video_path);
	}
	
	public String getResultVideoPath()
	{
		return (_result_video_path);
	}
	
	public void setSaveJpegCallback(SaveJpegCallback callback)
	{
		_save_jpeg_callback = callback;
	}
	
	/**
	 * Builds one timestamped file name and reuses it for the cache video, result video and
	 * thumbnail paths, so all three share the name.
	 */
	public boolean init(Context c)
	{
		String filename = getTempFileName(c);
		String cache_video = getConvertCacheFilePath(c, filename);
		String result = getConvertResultFilePath(c, filename);
		String thumbnail_path = ThumbnailManager.getThumbnailPath(c, result);
		
		// 이미지 캐시 디렉터리를 비움
		String cache_image = GlobalSetting.getImageCacheDir(c);
		FileUtil.deleteDirectory(cache_image);
		FileUtil.createDirectory(cache_image);
		
		return (init(cache_video, cache_image, result, thumbnail_path));
	}
	
	/**
	 * release() runs before _cache_jpeg_dir is replaced, so its cache wipe hits the previous
	 * directory. On failure every path field is reset to "" so the getters report no conversion.
	 */
	public boolean init(String cache_video_path, String cache_img_path, String result_path, String thumbnail_path)
	{
		release(); // 생성되있다면 초기화
		
		boolean success_init = false;
		
		// The native conversion writes to this path and runConvert() later renames it, so it must
		// not exist yet.
		if(StringUtil.isNotEmpty(cache_video_path) && (FileUtil.existFile(cache_video_path) == false))
		{
			_now_converting = true;
			_cache_video_path = cache_video_path;
			_cache_jpeg_dir = cache_img_path;
			_result_video_path = result_path;
			_result_video_thumbnail_path = thumbnail_path;
			_bgm_url = "";
			_bgm_start_position = 0;
			_fps = GlobalSetting.kFFmpegFps;
			_fps_abs = 0.0f;
			
			// 001: android.hardware.Camera 프리뷰이미지를 ffmpeg 변환, 002: 프리뷰이미지를 jpeg 이미지로 변환 후 ffmpeg 명령어로 변환 & merging
			int algorithm = kVideoPreviewConvertAlgorithmVersionNumber;
			
			if(algorithm == 1)
				success_init = NativeCaller.initFFmpegForDefault(cache_video_path, _fps);
			else if(algorithm == 2)
				success_init = true;
		}
		
		if(success_init == false)
		{
			_now_converting = false;
			_cache_video_path = "";
			_cache_jpeg_dir = "";
			_result_video_path = "";
			_result_video_thumbnail_path = "";
			_bgm_url = "";
			_bgm_start_position = 0;
			_fps = GlobalSetting.kFFmpegFps;
			_fps_abs = 0.0f;
		}
		
		return (success_init);
	}
	
	public void encodeEndData()
	{
		if(isConvertReady())
			NativeCaller.writeFFmpegEndCode();
	}
	
	/**
	 * Leaves _cache_video_path and _cache_jpeg_dir untouched, so the cache wipe in rollbackCache()
	 * acts on the last directory set by init().
	 */
	public void release()
	{
		_now_converting = false;
		_result_video_path = "";
		_result_video_thumbnail_path = "";
		_bgm_url = "";
		_bgm_start_position = 0;
		_fps = GlobalSetting.kFFmpegFps;
		_fps_abs = 0.0f;
		
		rollbackCache();
		
		NativeCaller.releaseFFmpeg();
		NativeCaller.releaseScaleingContext();
	}
	
	public boolean isConvertReady()
	{
		return (NativeCaller.readyFFmpeg());
	}
	
	public void setBgm(String bgm_url, int start_time)
	{
		_bgm_url = bgm_url;
		_bgm_start_position = start_time;
	}
	
	public void startRecord()
	{
		synchronized(_record_locker)
		{
			_is_record = true;
		}
		
		NativeCaller.setStartRecordTime(System.currentTimeMillis());
	}
	
	public void stopRecord()
	{
		synchronized(_record_locker)
		{
			_is_record = false;
		}
	}
	
	public boolean isRecord()
	{
		synchronized (_record_locker)
		{
			return (_is_record);
		}
	}
	
	public static String getTempFileName(Context c)
	{
		return (GlobalSetting.kVideoContentFilePrefix + GlobalUtil.getTimeStamp(c) + GlobalSetting.kVideoContentExtension);
	}
	
	/**
	 * Each one-argument overload builds its own file name, so separate calls need not match;
	 * init(Context) computes the name once for both paths.
	 */
	public static String getConvertCacheFilePath(Context c)
	{
		return (getConvertCacheFilePath(c, getTempFileName(c)));
	}
	
	public static String getConvertCacheFilePath(Context c, String filename)
	{
		return ((new StringBuilder())
				.append(GlobalSetting.getVideoConvertCacheDir(c))
				.append(GlobalSetting.kDirectorySeperator)
				.append(filename)
				.toString());
	}
	
	public static String getConvertResultFilePath(Context c)
	{
		return (getConvertResultFilePath(c, getTempFileName(c)));
	}
	
	public static String getConvertResultFilePath(Context c, String filename)
	{
		return ((new StringBuilder())
				.append(GlobalSetting.getVideoContentDir(c))
				.append(GlobalSetting.kDirectorySeperator)
				.append(filename)
				.toString());
	}
	
	/**
	 * Hands the still image and its fade times to the native encoder, but only while the native
	 * encoder reports ready.
	 */
	public void encodeOpeningImage(String path)
	{
		if(isConvertReady() == true)
			NativeCaller.encodeFFmpegImage(path, GlobalSetting.kOpeningImageFadeInMillisec, GlobalSetting.kOpeningImageFadeOutMillisec);
	}
	
	public void encodeEndingImage(String path)
	{
		if(isConvertReady() == true)
			NativeCaller.encodeFFmpegImage(path, GlobalSetting.kEndingImageFadeInMillisec, GlobalSetting.kEndingImageFadeOutMillisec);
	}
	
	public void encodeImage(String path, int fadein, int fadeout)
	{
		// A zero fade-in or fade-out skips the image entirely; opening and ending images use
		// encodeOpeningImage() and encodeEndingImage() instead.
		if((fadein == 0) || (fadeout == 0))
			return;
		
		if(isConvertReady() == true)
			NativeCaller.encodeFFmpegImage(path, fadein, fadeout);
	}
	
	@Override
	public void onCreateCamera(Camera camera)
	{
	}
	
	/**
	 * Records the preview geometry once here so algorithmFFmpegCommand() can skip reading camera
	 * parameters on each frame.
	 */
	@Override
	public void onChangeCamera(Camera camera)
	{
		Log.v(VideoConverter.class.toString(), "onChangeCamera() EVENT.");
		
		if(camera != null && isConvertReady() == true)
		{
			Camera.Parameters param = camera.getParameters();
			Camera.Size size = param.getPreviewSize();
			_frame_rect.set(0, 0, size.width, size.height);
			_image_format = param.getPreviewFormat();
			Log.v(VideoConverter.class.toString(), String.format("onChangeCamera() width(%d), hight(%d), format(%d)", size.width, size.height, _image_format));
			
			_algorithm_version2_ready = true;
			NativeCaller.initScaleingContext(size.width, size.height, _image_format);
		}
	}
	
	/**
	 * Runs per preview frame. While recording, it saves the frame and measures the time since the
	 * previous save; frames past the main-section limit are dropped.
	 */
	@Override
	public void onPreviewFrame(byte[] data, Camera camera)
	{
		if(camera != null && isRecord() == true)
		{
			// With an _fps of 30 and a limit of 10 seconds, saving stops once 300 frames follow
			// the opening boundary.
			if(isFullMainFrameIndex() == true)
			{
				_fps_calc_ready = false;
				_save_duration = 0l;
			}
			else
			{
				// 001: android.hardware.Camera 프리뷰이미지를 ffmpeg 변환, 002: 프리뷰이미지를 jpeg 이미지로 변환 후 ffmpeg 명령어로 변환 & merging
				int algorithm = kVideoPreviewConvertAlgorithmVersionNumber;
				if(algorithm == 1)
					algorithmFFmpegEncode(data, camera);
				else if(algorithm == 2)
					algorithmFFmpegCommand(data, camera);
				
				// The first timed frame only arms the measurement; later frames give 1000 /
				// interval, so a 40 ms gap is 25 fps, and a 0 ms gap gives Infinity in float
				// arithmetic.
				float current_fps = 0.0f;
				if(_fps_calc_ready == true && _save_duration > 0l)
				{
					current_fps = (1000.0f / (float)(System.currentTimeMillis() - _save_duration));
					_fps_abs = (_fps_abs + current_fps) / 2.0f;
				}
				else
				{
					_fps_calc_ready = true;
				}
				
				_save_duration = System.currentTimeMillis();
				Log.d(VideoConverter.class.toString(), "Current FPS: " + current_fps + ", ABS FPS: " + _fps_abs);
			}
		}
		else
		{
			// Resetting while idle keeps a pause between recordings from being counted as one long
			// frame interval.
			_fps_calc_ready = false;
			_save_duration = 0l;
		}
	}
	
	/**
	 * Sends raw preview bytes with the current wall-clock time straight to the native encoder,
	 * rereading size and format from the camera for every frame.
	 */
	private void algorithmFFmpegEncode(byte[] data, Camera camera)
	{
		synchronized (_draw_locker)
		{
			Camera.Parameters param = camera.getParameters();
			Camera.Size size = param.getPreviewSize(); // android.hardware.Camera를 이용해 얻어낸 이미지
			int format = param.getPreviewFormat();
			Log.v(VideoConverter.class.toString(), String.format("onPreviewFrame() width(%d), hight(%d), format(%d)", size.width, size.height, format));
			
			NativeCaller.encodeFFmpeg(data, data.length, System.currentTimeMillis(), size.width, size.height, format);
		}
	}
	
	private Object _draw_locker = new Object();
	
	private boolean _algorithm_version2_ready = false;
	/**
	 * _image_index minus _image_skip_count is the number of the next cache file;
	 * _cache_opening_frame_index marks where recorded frames start after the opening fade.
	 */
	private int _image_index = 0;
	private int _image_skip_count = 0;
	private int _cache_opening_frame_index = 0;
	private int _cache_main_frame_index = 0;
	
	/**
	 * Files are numbered from 0 with no gaps, so this is both the next file number and the count
	 * written: after three saves with no skips it returns 3.
	 */
	public int getCurrentImageIndex()
	{
		return (_image_index - _image_skip_count); // 저장하려는 이미지 인덱스
	}
	
	/**
	 * Counts only frames after the opening boundary against _fps * kMaxCinemaSecond, so opening
	 * fade frames do not shorten recording.
	 */
	public boolean isFullMainFrameIndex()
	{
		int kMainFrameSize = (getCurrentImageIndex() - _cache_opening_frame_index);
		int kMaxFrameSize = (_fps * kMaxCinemaSecond);
		return (kMainFrameSize >= kMaxFrameSize);
	}
	
	public float getFullMainFramePercent()
	{
		int kMainFrameSize = (getCurrentImageIndex() - _cache_opening_frame_index);
		int kMaxFrameSize = (_fps * kMaxCinemaSecond);
		return ((float)kMainFrameSize / (float)kMaxFrameSize);
	}
	
	/**
	 * The index advances even when saveJpeg() could not write, leaving that number without a file.
	 */
	private void algorithmFFmpegCommand(byte[] data, Camera camera)
	{
		Camera.Parameters param = camera.getParameters();
		
		if(_algorithm_version2_ready == false)
		{
			Camera.Size size = param.getPreviewSize(); // android.hardware.Camera를 이용해 얻어낸 이미지
			_frame_rect.set(0, 0, size.width, size.height);
			_image_format = param.getPreviewFormat();
			Log.v(VideoConverter.class.toString(), String.format("algorithmFFmpegCommand() width(%d), hight(%d), format(%d)", size.width, size.height, _image_format));
			
			_algorithm_version2_ready = true;
		}
		
		saveJpeg(data);
		_image_index++;
	}
	
	/**
	 * Compresses the whole preview rectangle at cache quality and calls the callback only when
	 * compression succeeded; the stream is closed either way.
	 */
	private void saveJpeg(byte[] data)
	{
		String nextfile = getNextCacheImagePath();
		FileOutputStream jpeg_stream;
		
		try
		{
			jpeg_stream = new FileOutputStream(nextfile);
		}
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
			jpeg_stream = null;
		}
		
		if(jpeg_stream != null)
		{
			// YuvImage accepts only NV21 and YUY2 formats and throws IllegalArgumentException for
			// others.
			YuvImage yuv_image = new YuvImage(data, _image_format, _frame_rect.width(), _frame_rect.height(), null);
			if(yuv_image.compressToJpeg(_frame_rect, GlobalSetting.kCacheImageQuality, jpeg_stream) == true)
			{
				if(_save_jpeg_callback != null)
					_save_jpeg_callback.onSaveJpeg(nextfile);
			}
			else
			{
				Log.d(VideoConverter.class.toString(), "compressToJpeg() is false.");
			}
			
			try
			{
				jpeg_stream.close();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
	}
	
	private String getNextCacheImagePath()
	{
		return (getNextCacheImagePath(getCurrentImageIndex()));
	}
	
	private String getNextCacheImagePath(int index)
	{
		return ((new StringBuilder())
				.append(_cache_jpeg_dir)
				.append(GlobalSetting.kDirectorySeperator)
				.append(GlobalSetting.kCacheImageFilePrefix)
				.append(String.valueOf(index))
				.append(GlobalSetting.kCacheImageExtension)
				.toString());
	}
	
	/**
	 * printf-style pattern shared by removeCacheImage() and the native encoder; index 12 turns it
	 * into the same path getNextCacheImagePath(12) builds.
	 */
	private String getCacheImageFormat()
	{
		return ((new StringBuilder())
				.append(_cache_jpeg_dir)
				.append(GlobalSetting.kDirectorySeperator)
				.append(GlobalSetting.kCacheImageFilePrefix)
				.append("%d")
				.append(GlobalSetting.kCacheImageExtension)
				.toString());
	}
	
	/**
	 * Writes fade-in then fade-out frames and then moves the opening boundary past them, so
	 * main-frame counting starts after the opening.
	 */
	public void saveNextFrameFadeEffectForOpening(Bitmap bmp)
	{
		saveNextFrameFadeEffect(bmp, GlobalSetting.kOpeningImageFadeInMillisec, FadeDirection.kFadeIn);
		saveNextFrameFadeEffect(bmp, GlobalSetting.kOpeningImageFadeOutMillisec, FadeDirection.kFadeOut);
		_cache_opening_frame_index = _image_index;
	}
	
	/**
	 * Unlike the opening, no boundary is recorded, so these frames count as main frames.
	 */
	public void saveNextFrameFadeEffectForEnding(Bitmap bmp)
	{
		saveNextFrameFadeEffect(bmp, GlobalSetting.kEndingImageFadeInMillisec, FadeDirection.kFadeIn);
		saveNextFrameFadeEffect(bmp, GlobalSetting.kEndingImageFadeOutMillisec, FadeDirection.kFadeOut);
	}
	
	public void saveNextFrameFadeEffect(Bitmap bmp, int millisec, FadeDirection fade)
	{
		if(bmp == null || millisec <= 0)
			return;
		
		// The duration is divided by k1SecondsForMilliseconds, times _fps, rounded half up: with a
		// divisor of 1000, 1500 ms at 30 fps gives 45 frames.
		int kFrameSize = (int)(((float)millisec / GlobalSetting.k1SecondsForMilliseconds) * _fps + 0.5f);
		
		saveNextFrameFadeEffect(bmp, kFrameSize, GlobalSetting.kFFmpegWidth, GlobalSetting.kFFmpegHeight, fade);
	}
	
	/**
	 * A negative frame_size also writes nothing. One ARGB bitmap is redrawn for every frame: white
	 * fill, source scaled to width × height, then the black overlay.
	 */
	public void saveNextFrameFadeEffect(Bitmap bmp, int frame_size, int width, int height, FadeDirection fade)
	{
		// Over 30 frames each step is 255 / 30 = 8.5. A frame_size of 0 gives an infinite step, and
		// then no frame is drawn.
		float alpha_weight = (float)kFadeMaxAlpha / frame_size;
		float first_alpha = 0.0f;
		if(fade == FadeDirection.kFadeIn)
		{
			alpha_weight *= -1;
			first_alpha =  (float)kFadeMaxAlpha;
		}
		
		float next_alpha = 0.0f;
		
		Bitmap.Config bitmap_config = Bitmap.Config.ARGB_8888;
		Bitmap overlay = Bitmap.createBitmap(width, height, bitmap_config);
		Canvas canvas = new Canvas(overlay);
		Rect source_rect = new Rect(0, 0, bmp.getWidth(), bmp.getHeight());
		Rect destination_rect = new Rect(0, 0, width, height);
		
		for(int frame_count = 0; frame_count < frame_size; frame_count++)
		{
			// The end alpha is never reached: over 30 frames a fade-in ends at 255 - 29 × 8.5 =
			// 8.5, drawn as 9, and a fade-out at 246.5, drawn as 247.
			next_alpha = first_alpha + (frame_count * alpha_weight);
			
			// CLEAR BACKGROUND
			canvas.drawColor(Color.WHITE);
			
			// ALPHA BACKGROUND IMAGE
			canvas.drawBitmap(bmp, source_rect, destination_rect, null);
			
			// DRAW ALPHA COLOR
			canvas.drawARGB((int)(next_alpha + 0.5f), kFadeColorRed, kFadeColorGreen, kFadeColorBlue);
			
			// Fade frames take the same numbering as camera frames, keeping one gapless sequence
			// for the native encoder.
			FileUtil.saveJpeg(getNextCacheImagePath(), overlay, GlobalSetting.kCacheImageQuality);
			_image_index++;
		}
	}
	
	public static interface ConvertCallback
	{
		public void onEnd(boolean success_convert);
	}
	
	public void runConvert(final ConvertCallback listener)
	{
		// An empty or missing frame directory reports failure at once and starts no native work.
		if(FileUtil.getFileListCount(_cache_jpeg_dir) <= 0)
		{
			if(listener != null)
				listener.onEnd(false);
		}
		else
		{
			// 이미지 정보를 이용해 동영상 변환
			int width = GlobalSetting.kFFmpegWidth;
			int height = GlobalSetting.kFFmpegHeight;
			
			// ORI_FPS 0으로 나누기 방지
			float fps = _fps_abs;
			// Also covers a measured average still at 0 because fewer than two frames were timed.
			if(fps <= 1)
				fps = GlobalSetting.kFFmpegFps;
			
			// ORI_TIME
			float time = (float)getCurrentImageIndex() / fps;
			
			// FPS 값 보정
			float calc_fps = ((float)fps)  * GlobalSetting.kFFmpegFpsWeight;
			
			// TIME
			float calc_time = (float)getCurrentImageIndex() / calc_fps;
			
			// 인트형 캐스팅
			int assign_fps = (int)(calc_fps + 0.5f);
			// With 300 frames, an average of 25, a weight of 1.0 and a padding of 5, this gives 25
			// fps and a 12 s body rounded to 17 s.
			int assign_time = (int)(calc_time + GlobalSetting.kCreateCinemaTotalSecondPlusWeight + 0.5f); // 시간 padding, 5초 + 소수점 반올림
			
			Log.i(VideoConverter.class.toString(), String.format("CachePath(%s), ResultPath(%s), ORI_FPS(%f), FPS(%d), ORI_TIME(%f), TIME(%d), SIZE(%dx%d)", _cache_video_path, _result_video_path, fps, assign_fps, time, assign_time, width, height));
			
			// The music start is converted from milliseconds with integer truncation, so with a
			// divisor of 1000, 2500 ms becomes 2.
			NativeCaller.encodeImageAndAudio(
					getCacheImageFormat(),
					_bgm_url,
					_cache_video_path,
					width,
					height,
					assign_fps,
					assign_time,
					(int)(_bgm_start_position / GlobalSetting.k1SecondsForMilliseconds));
			
			// Polls every 500 ms until the timeout. CountDownTimer posts through a Handler, so
			// runConvert() needs a thread with a Looper.
			new CountDownTimer(GlobalSetting.kFFmpegConvertTimeOutMillisec, 500)
			{
				@Override
				public void onTick(long millisUntilFinished)
				{
					if(_now_converting == true)
					{
						// The first tick that sees native conversion stopped clears
						// _now_converting, so the listener fires once and the next tick cancels
						// the timer.
						if(NativeCaller.isNowConverting() == false)
						{
							boolean success_convert = NativeCaller.getConvertResult();
							if(success_convert == true){
								FileUtil.renameFile(_cache_video_path, _result_video_path);
								saveThumbnail();
							}
							
							_now_converting = false;
							
							if(listener != null)
								listener.onEnd(success_convert);
						}
					}
					else
					{
						// release() clearing _now_converting mid-conversion also lands here,
						// ending the poll without calling the listener.
						cancel();
					}
				}
				
				@Override
				public void onFinish()
				{
					// Reports failure only if no tick already finished the conversion, so the
					// listener is never called twice.
					if(_now_converting == true)
					{
						_now_converting = false;
						
						if(listener != null)
							listener.onEnd(false);
					}
				}
			}.start();
		}
	}
	
	//동영상 썸네일 생성 (중간 프레임 이미지 1장을 썸네일 경로로 복사)
	public void saveThumbnail(){
		
		// Picks the middle frame: 300 frames give 150, 3 give 2, and 1 gives 1, which is then
		// clamped to 0.
		int thumbnail_index = (int)(getCurrentImageIndex() / 2.0f + 0.5f);
		
		//범위 초과시 처리
		if(thumbnail_index < 0){
			thumbnail_index = 0;
		}else if(thumbnail_index >= getCurrentImageIndex() && getCurrentImageIndex() >= 1){
			thumbnail_index = getCurrentImageIndex() - 1;
		}
		
		saveThumbnail(getNextCacheImagePath(thumbnail_index));
	}
	
	/**
	 * Copies nothing when the chosen frame file is missing, for example when no frames were
	 * written.
	 */
	public void saveThumbnail(String source_path)
	{
		if(StringUtil.isNotEmpty(source_path) && FileUtil.existFile(source_path))
			FileUtil.copy(source_path, _result_video_thumbnail_path);
	}
	
	/**
	 * Performs the same steps as rollbackCache(): every cached frame is deleted and all four
	 * counters return to 0.
	 */
	public void rollbackFirstFrameIndex()
	{
		FileUtil.deleteDirectory(_cache_jpeg_dir);
		FileUtil.createDirectory(_cache_jpeg_dir);
		
		_cache_opening_frame_index = 0;
		_cache_main_frame_index = 0;
		_image_index = 0;
		_image_skip_count = 0;
	}
	
	public void rollbackOpeningFrameIndex()
	{
		// _cache_opening_frame_index ~ _image_index 까지 사진 파일 지우기
		removeCacheImage(_cache_opening_frame_index, _image_index);
		
		// Rolls back only the frames written since the opening ended, and keeps the opening's
		// boundary; removeCacheImage() includes the upper bound, deleting one index past the last
		// written file, which may not exist.
		_image_index = _cache_opening_frame_index; // index 되돌리기
		_image_skip_count = 0;
	}
	
	/**
	 * Unlike rollbackOpeningFrameIndex(), leaves _image_skip_count as it is, and zeroes the
	 * opening boundary so the main-frame limit counts from 0.
	 */
	public void rollbackMainFrameIndex()
	{
		// _cache_main_frame_index ~ _image_index 까지 사진 파일 지우기
		removeCacheImage(_cache_main_frame_index, _image_index);
		
		_image_index = _cache_main_frame_index; // index 되돌리기
		_cache_opening_frame_index = 0;
	}
	
	/**
	 * Both bounds are included, so (45, 50) deletes six files; min greater than max deletes
	 * nothing.
	 */
	public void removeCacheImage(int min, int max)
	{
		String format = getCacheImageFormat();
		
		if(StringUtil.isNotEmpty(format))
		{
			for(int cursor = min; cursor <= max; cursor++)
				FileUtil.delete(String.format(format, cursor));
		}
	}
	
	/**
	 * Called by release(); recreating the directory keeps later saveJpeg() calls able to open
	 * files in it.
	 */
	public void rollbackCache()
	{
		FileUtil.deleteDirectory(_cache_jpeg_dir);
		FileUtil.createDirectory(_cache_jpeg_dir);
		
		_cache_opening_frame_index = 0;
		_cache_main_frame_index = 0;
		_image_index = 0;
		_image_skip_count = 0;
	}
	
	/**
	 * Logs each file in the frame directory, the file count and the four counters.
	 */
	public void printImageList()
	{
		Log.d("VIDEO_DEBUG", "VIDEO_CONVERTER_JPEG_LIST_OPEN==================");
		File dir = new File(_cache_jpeg_dir);
		
		if((dir != null && dir.exists() == true) && dir.isDirectory() == true)
		{
			File[] files = dir.listFiles();
			if(files != null && files.length > 0)
			{
				for(File file : files)
					Log.d("VIDEO_DEBUG", file.getPath());
				
				Log.d("VIDEO_DEBUG", "REAL JPEG COUNT: " + files.length);
			}
		}

		Log.d("VIDEO_DEBUG", "OPENING FRAME INDEX: " + _cache_opening_frame_index);
		Log.d("VIDEO_DEBUG", "MAIN FRAME INDEX" + _cache_main_frame_index);
		Log.d("VIDEO_DEBUG", "IMAGE INDEX" + _image_index);
		Log.d("VIDEO_DEBUG", "IMAGE SKIP COUNT: " + _image_skip_count);
		Log.d("VIDEO_DEBUG", "VIDEO_CONVERTER_JPEG_LIST_END===================");
	}
}
