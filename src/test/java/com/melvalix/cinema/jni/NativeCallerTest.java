/*
 * Drives the native encoder through NativeCaller in the order it needs: a precondition check,
 * output and scaler set-up, timed NV21 frames, a blank frame, then the end code and release. The
 * written file is then checked through Ffprobe for codec, size and length. A second test starts a
 * background image-and-audio conversion with no images to read, polls until it stops, and expects
 * a failed result and no output file.
 */
package com.melvalix.cinema.jni;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.ImageFormat;

import com.melvalix.cinema.Ffprobe;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import com.melvalix.cinema.AppTestRunner;

@RunWith(AppTestRunner.class)
public class NativeCallerTest {
	@Rule
	public TemporaryFolder _folder = new TemporaryFolder();

	@Test
	public void frameEncoderWritesTimedNv21FramesIntoMpeg4() throws Exception {
		assertTrue(NativeCaller.testPreCondition());
		final String kPath = new File(_folder.getRoot(), "frames.mp4").getPath();
		assertTrue(NativeCaller.initFFmpegForDefault(kPath, 15));
		assertTrue(NativeCaller.readyFFmpeg());
		assertTrue(NativeCaller.initScaleingContext(64, 48, ImageFormat.NV21));
		// An NV21 frame is a full-size luma plane plus half as many chroma bytes: 64 * 48 * 3 / 2
		// = 4608.
		final byte[] kFrame = new byte[64 * 48 * 3 / 2];
		Arrays.fill(kFrame, (byte) 200);
		// Frame times count from this start, so the loop gives five frames at offsets 0, 200, 400,
		// 600 and 800.
		final long kStart = 1000000L;
		NativeCaller.setStartRecordTime(kStart);
		// one second of frames at 15 fps, given every 200 ms: the gaps are filled
		for (long at = kStart; at < kStart + 1000; at += 200) {
			assertTrue(NativeCaller.encodeFFmpeg(kFrame, kFrame.length, at, 64, 48, ImageFormat.NV21));
		}
		// The scaling context was made for 64x48, so a 32x24 frame must be refused.
		assertFalse("a frame of another size", NativeCaller.encodeFFmpeg(kFrame, kFrame.length, kStart + 1000, 32, 24, ImageFormat.NV21));
		assertTrue(NativeCaller.encodeFFmpegDummy());
		final List<Boolean> kResults = new ArrayList<Boolean>();
		// The listener is set only around the end code, so the list holds just the finishing
		// result, and it is cleared afterwards.
		NativeCaller.setOnFFmpegEncodeResultListener(kResults::add);
		NativeCaller.writeFFmpegEndCode();
		NativeCaller.setOnFFmpegEncodeResultListener(null);
		assertEquals("the file is finished", Arrays.asList(true), kResults);
		NativeCaller.releaseFFmpeg();
		NativeCaller.releaseScaleingContext();
		assertFalse(NativeCaller.readyFFmpeg());

		final String kProbe = Ffprobe.probe(kPath);
		// The frames went in at 64x48, but the file must come out at 320x240.
		assertTrue(kProbe, kProbe.contains("codec_name=mpeg4") && kProbe.contains("width=320") && kProbe.contains("height=240"));
		// 13 timed frames (0..12 at 15 fps) and the blank one
		assertTrue(kProbe, Math.abs(Ffprobe.duration(kPath) - 14 / 15.0) < 0.1);
	}

	@Test
	public void conversionRunsInTheBackgroundAndReportsFailure() throws Exception {
		final String kOut = new File(_folder.getRoot(), "none.mp4").getPath();
		// The numbered cj%d.jpg pattern points into an empty folder, so no image matches; the call
		// only has to start the background work.
		assertTrue(NativeCaller.encodeImageAndAudio(_folder.getRoot() + "/cj%d.jpg", "", kOut, 320, 240, 15, 5, 0));
		// The loop below polls every 50 ms for at most 10 s, so a conversion that never ends fails
		// the test instead of hanging it.
		final long kGiveUp = System.currentTimeMillis() + 10000;
		while (NativeCaller.isNowConverting() && System.currentTimeMillis() < kGiveUp) Thread.sleep(50);
		assertFalse(NativeCaller.isNowConverting());
		assertFalse("no frames, no movie", NativeCaller.getConvertResult());
		// Comparing arrays puts the leftover path into the failure message if the file was
		// written.
		assertArrayEquals(new String[0], new File(kOut).exists() ? new String[] { kOut } : new String[0]);
	}
}
