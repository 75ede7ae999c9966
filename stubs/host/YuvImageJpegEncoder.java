/*
 * Stand-in for the platform's JPEG encoder behind YuvImage.compressToJpeg, which Robolectric (the
 * host here) does not have: the NV21 pixels are turned into RGB and written as a JPEG by the JDK's
 * ImageIO. Registered as a shadow in src/test/resources/robolectric.properties.
 */
package host;

import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

@Implements(YuvImage.class)
public class YuvImageJpegEncoder {
	@RealObject
	private YuvImage _image;

	/**
	 * Unlike the platform, this stub throws no IllegalArgumentException for a quality outside 0 to
	 * 100 or a rectangle outside the image.
	 */
	@Implementation
	protected boolean compressToJpeg(Rect rectangle, int quality, OutputStream stream) {
		// The platform also encodes YUY2; this stub returns false for it.
		if (_image.getYuvFormat() != ImageFormat.NV21) return false;
		final byte[] kYuv = _image.getYuvData();
		final int kWidth = _image.getWidth();
		final int kChroma = kWidth * _image.getHeight();
		final BufferedImage kRgb = new BufferedImage(rectangle.width(), rectangle.height(), BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < rectangle.height(); y++) {
			for (int x = 0; x < rectangle.width(); x++) {
				final int kX = rectangle.left + x, kY = rectangle.top + y;
				// Rows are read at the image width, ignoring the platform's strides.
				final int kLuma = kYuv[kY * kWidth + kX] & 0xff;
				final int kVu = kChroma + (kY / 2) * kWidth + (kX & ~1);
				final int kV = (kYuv[kVu] & 0xff) - 128, kU = (kYuv[kVu + 1] & 0xff) - 128;
				kRgb.setRGB(x, y, clamp(kLuma + 1.402f * kV) << 16
					| clamp(kLuma - 0.344f * kU - 0.714f * kV) << 8 | clamp(kLuma + 1.772f * kU));
			}
		}
		final ImageWriter kWriter = ImageIO.getImageWritersByFormatName("jpeg").next();
		final ImageWriteParam kParam = kWriter.getDefaultWriteParam();
		kParam.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
		kParam.setCompressionQuality(quality / 100f);
		try (ImageOutputStream out = ImageIO.createImageOutputStream(stream)) {
			kWriter.setOutput(out);
			kWriter.write(null, new IIOImage(kRgb, null, null), kParam);
			return true;
		} catch (IOException e) {
			return false;
		} finally {
			kWriter.dispose();
		}
	}

	private static int clamp(float value) {
		return Math.max(0, Math.min(255, Math.round(value)));
	}
}
