/*
 * Exposes the native video-encoding library as static Java methods. Loading the class first loads
 * the FFmpeg shared libraries and then "cinema", and each public method forwards to a private
 * native counterpart, sometimes after filling in values. Camera frame formats are translated
 * before they reach native code: NV21 becomes the FFmpeg code from GlobalSetting, while any other
 * value passes through unchanged with a warning. The only Java-side state is one static listener,
 * to which onFFmpegEncodeResult hands an encode result.
 */
package com.melvalix.cinema.jni;

import android.graphics.ImageFormat;

import com.melvalix.cinema.GlobalSetting;
import com.melvalix.cinema.debug.Log4jWrapper;

public class NativeCaller
{
	private static FFmpegEncodeResultListener _encode_result_listener = null;
    
    /**
     * Runs once, when the class is first initialized; if a library cannot be found,
     * System.loadLibrary throws UnsatisfiedLinkError and the class fails to initialize. The FFmpeg
     * libraries are loaded before "cinema", which comes last.
     */
    static 
    {
		java.lang.System.loadLibrary("avutil");
    	java.lang.System.loadLibrary("avcodec");
    	java.lang.System.loadLibrary("swscale");
    	java.lang.System.loadLibrary("swresample");
    	java.lang.System.loadLibrary("avformat");
    	java.lang.System.loadLibrary("postproc");
    	java.lang.System.loadLibrary("avfilter");
    	java.lang.System.loadLibrary("avdevice");
    	
         java.lang.System.loadLibrary("cinema");
    }

	/**
	 * Throws so the class cannot be instantiated, even through a subclass, whose constructor must
	 * call this one.
	 */
	protected NativeCaller()
	{
		throw new UnsupportedOperationException();
	}
	
	public static boolean testPreCondition() 
	{
		return testJni();
	}
	
	public static boolean initFFmpegForDefault(String video_path, int fps) 
	{
		// Width, height, bitrate, GOP size and maximum B-frames all come from GlobalSetting; only
		// the output path and frame rate vary per call.
		return initFFmpegFromNative(video_path, GlobalSetting.kFFmpegWidth, GlobalSetting.kFFmpegHeight,
				GlobalSetting.kFFmpegBitrate, fps, GlobalSetting.kFFmpegGopSize, GlobalSetting.kFFmpegMaxBFrames);
	}

	public static void writeFFmpegEndCode() 
	{
		writeFFmpegEndCodeFromNative();
	}
	
	public static void releaseFFmpeg() 
	{
		releaseFFmpegFromNative();
	}
	
	public static boolean initScaleingContext(int width, int height, int format)
	{
		int ffmpeg_format_code = format;
		
		// Any format other than NV21 is forwarded as the raw Android ImageFormat value after a
		// warning is logged; the call is not refused here.
		if (format == ImageFormat.NV21)
		{
			// FFmpeg pixel format code for NV21
			ffmpeg_format_code = GlobalSetting.AV_PIX_FMT_NV21;
		}
		else
		{
			Log4jWrapper.warn(NativeCaller.class.toString() + ": image format is not NV21.");
		}

		return initScaleingContextFromNative(width, height, ffmpeg_format_code);
	}

	public static void releaseScaleingContext() 
	{
		releaseScaleingContextFromNative();
	}

	public static boolean readyFFmpeg()
	{
		return readyFFmpegFromNative();
	}

	public static boolean encodeFFmpegDummy()
	{
		return encodeFFmpegDummyFromNative();
	}

	@Deprecated
	public static boolean encodeFFmpegImage(String image_path, int fadein_time, int fadeout_time) 
	{
		return encodeFFmpegImageFromNative(image_path, fadein_time, fadeout_time);
	}
	
	/**
	 * data, size and time go to native code untouched; only the format code is translated, the
	 * same way initScaleingContext does it.
	 */
	public static boolean encodeFFmpeg(byte[] data, int size, long time, int width, int height, int format)
	{
		int ffmpeg_format_code = format;
		
		if (format == ImageFormat.NV21)
		{
			// FFmpeg pixel format code for NV21
			ffmpeg_format_code = GlobalSetting.AV_PIX_FMT_NV21;
		}
		else
		{
			Log4jWrapper.warn(NativeCaller.class.toString() + ": image format is not NV21.");
		}

		return encodeFFmpegFromNative(data, size, time, width, height, ffmpeg_format_code);
	}

	public static boolean encodeImageAndAudio(String image_path, String mp3_path, String output_path, int width, int height, int frame_rate, int time, int bgm_start_time) 
	{
		return encodeImageAndAudioFromNative(image_path, mp3_path, output_path, width, height, frame_rate, time, bgm_start_time);
	}
	
	public static void setStartRecordTime(long time) 
	{
		setStartRecordTimeFromNative(time);
	}
	
	public static boolean isNowConverting() 
	{
		return isNowConvertingImageAndAudioFromNative();
	}

	public static boolean getConvertResult() 
	{
		return getImageAndAudioConvertResultFromNative();
	}

	/**
	 * Keeps one listener at a time: a new call replaces the previous one, and passing null stops
	 * results from being delivered.
	 */
	public static void setOnFFmpegEncodeResultListener(FFmpegEncodeResultListener listener)
	{
		_encode_result_listener = listener;
	}
	
	/**
	 * Does nothing when no listener is set, so a result that arrives before registration is
	 * dropped.
	 */
	public static void onFFmpegEncodeResult(boolean result) 
	{
		if (_encode_result_listener != null)
		{
			_encode_result_listener.onResult(result);
		}
	}
	
	private static native boolean initFFmpegFromNative(String video_path, int width, int height, int bit_rate, int fps, int keyframe_interval, int bframe_count);
	private static native void writeFFmpegEndCodeFromNative();
	private static native void releaseFFmpegFromNative();
	private static native boolean initScaleingContextFromNative(int width, int height, int format);
	private static native void releaseScaleingContextFromNative();
	private static native boolean readyFFmpegFromNative();
	private static native boolean encodeFFmpegDummyFromNative();
	private static native boolean encodeFFmpegFromNative(byte[] data, int size, long time, int width, int height, int format);
	private static native boolean encodeImageAndAudioFromNative(String image_path, String mp3_path, String output_path, int width, int height, int frame_rate, int time, int bgm_start_time);
	@Deprecated
	private static native boolean encodeFFmpegImageFromNative(String image_path, int fadein_time, int fadeout_time);
	private static native boolean isNowConvertingImageAndAudioFromNative();
	private static native boolean getImageAndAudioConvertResultFromNative();
	private static native void setStartRecordTimeFromNative(long time);
	
	private static native boolean testJni();
	
	public interface FFmpegEncodeResultListener
	{
		public void onResult(boolean result);
	}

}
