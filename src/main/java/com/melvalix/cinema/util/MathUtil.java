package com.melvalix.cinema.util;

import android.app.Activity;
import android.util.TypedValue;

import com.melvalix.cinema.device.DisplayInfo;

/**
 * 수학적인 연산을 처리한다.
 * */
public class MathUtil {
	/** Default Density const, which is same {@link DisplayMetrics#DENSITY_DEFAULT}. */
	public static final int kMediumDensityConstant = 160;

	/** Not limit integer, success error */
	public static final int kPixelArgumentError = -2;
	
	/** Not limit integer, success error */
	public static final int kDipArgumentError = -2;
	
	/** Not limit integer, missing data error */
	public static final int kDisplayDensityArgumentError = -1;
	
	/** DIP converution, 160 지원 가능한 밀도가 없는 장치의 기본 설정값 */
	public static final int kDipConvertConstant = kMediumDensityConstant;

	/** Contain fixed values to convert to DIP of the object. */
	public static float _dip_convert_constant = 1;
	
	protected MathUtil () { throw new UnsupportedOperationException(); }
	
	/**
	 * Reads the display density into the scale that the one-argument conversions use. Until this
	 * is called that scale stays 1, so pixel and DIP values come out equal.
	 */
	public static void setDipConvertConstant(Activity a) {
		_dip_convert_constant = DisplayInfo.getDisplayDensity(a);
		
		// 결과가 0일 경우, 1로 한다.
		if (_dip_convert_constant == 0)
			_dip_convert_constant = 1;
	}
		
	/**
	 * DisplayDensity 상수를 이용해서 DIP 단위를 픽셀 단위로 치환한다.
	 * <p>
	 * DIP 값을 가져오기 위해서는 {@link DisplayInfo#getDisplayDensity(Activity)} 메서드를 사용한다.
	 * {@link MathUtil#convertDipToPixel(float)} 보다는 {@link MathUtil#convertDipToPixel(Activity, float)} 사용을 권장하고,
	 * 위 코드 역시 사용한다.
	 * 
	 * @param display_density DisplayDensity 상수 값.
	 * @param dip 픽셀 단위로 치환할 dip 값.
	 * @return 성공 시 픽셀 값. 실패 시 음수 값.
	 * */
	public static int convertDipToPixel(float display_density, float dip) {
		// The density here is a dots-per-inch value, divided by 160. Example: density 480 and 10
		// dip give 480/160*10+0.5, which truncates to 30 pixels.
		return display_density <= 0 ? kDisplayDensityArgumentError :
			   dip < 0              ? kDipArgumentError :
				   (int) ( display_density / kDipConvertConstant * dip + 0.5f );
	}
	
	/**
	 * 픽셀 단위로 치환.
	 * <p>
	 * DIP 값을 가져오기 위해서는 {@link DisplayInfo#getDisplayDensity(Activity)} 메서드를 사용한다.
	 * {@link MathUtil#convertDipToPixel(float)} 보다는 {@link MathUtil#convertDipToPixel(Activity, float)} 사용을 권장하고,
	 * 위 코드 역시 사용한다.
	 * 
	 * @param dip 픽셀 단위로 치환할 dip 값.
	 * @return 성공 시 픽셀 값. 실패 시 음수 값.
	 * */
	public static int convertDipToPixel(float dip) {
		// Multiplies by the stored scale and adds 0.5 before truncating, so non-negative values
		// round to the nearest pixel. Negative input gets no error code.
		return (int) ( _dip_convert_constant * dip + 0.5f );
	}
	
	/**
	 * DIP 단위를 픽셀 단위로 치환.
	 * */
	public static int convertDipToPixel(Activity a, float dip) {
		// The int cast truncates without rounding, unlike the other overloads.
		return (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, dip, DisplayInfo.getDisplayMetrics(a));
	}
	
	/**
	 * 픽셀 값을 DisplayDensity에 의존해서 DIP 단위로 치환한다. 치환 공식은 다음가 같다.
	 * <blockquote><tt>return pixel * {@link DisplayMetrics#DENSITY_DEFAULT} / display_density</tt></blockquote>
	 * <p>
	 * DIP 값을 가져오기 위해서는 {@link DisplayInfo#getDisplayDensity(Activity)} 메서드를 사용한다.
	 * {@link MathUtil#convertPixelToDip(float)} 보다는 {@link MathUtil#convertPixelToDip(Activity, float)} 사용을 권장한다.
	 * 
	 * @param display_density DisplayDensity 상수 값.
	 * @param pixel DP 단위로 치환할 픽셀 값.
	 * @return 성공 시 DIP 단위 값. 실패 시 음수 값.
	 * */
	public static float convertPixelToDip(float display_density, int pixel) {
		// Example: 30 pixels at density 480 gives 30*160/480 = 10 dip. The error codes are
		// returned as negative floats.
		return display_density <= 0 ? kDisplayDensityArgumentError :
			   pixel < 0            ? kPixelArgumentError :
				   pixel * (float) kMediumDensityConstant / display_density;
	}
	
	/**
	 * 픽셀 값을 DIP 단위로 치환.
	 * */
	public static float convertPixelToDip(int pixel) {
		// The stored scale is never 0, so this cannot divide by zero.
		return pixel / _dip_convert_constant;
	}
	
	/**
	 * 픽셀 값을 DIP 단위로 치환. {@link TypedValue#COMPLEX_UNIT_DIP} 디멘션 타입을 사용.
	 * */
	public static float convertPixelToDip(Activity a, float pixel) {
		// The inverse of COMPLEX_UNIT_DIP's scaling: the pixels are divided by the density.
		return pixel / TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 1, DisplayInfo.getDisplayMetrics(a));
	}
}
