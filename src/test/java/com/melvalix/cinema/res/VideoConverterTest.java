/*
 * Exercises the VideoConverter singleton on an activity set up as the app does it. ready() runs
 * the global set-up and init, the tests add frames with fade effects and background music, and
 * convert() runs the conversion. While it runs, convert() steps the main looper beside it until
 * the callback reports. The converter is shared across tests, so each test calls ready() before
 * using it and then reads the frame index, the fill of the main take and the result video path.
 */
package com.melvalix.cinema.res;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;

import com.melvalix.cinema.Ffprobe;
import com.melvalix.cinema.GlobalEvent;
import com.melvalix.cinema.GlobalSetting;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.melvalix.cinema.AppTestRunner;

@RunWith(AppTestRunner.class)
public class VideoConverterTest {
	@Rule
	public TemporaryFolder _folder = new TemporaryFolder();

	/**
	 * Returns null if no callback came within about 20 s (200 rounds of 100 ms), so callers
	 * compare with Boolean.TRUE or Boolean.FALSE rather than unboxing.
	 */
	private static Boolean convert(VideoConverter converter) throws InterruptedException {
		// The result is an atomic reference because onEnd can arrive from the conversion's own
		// thread while this loop reads it on the test thread.
		final AtomicReference<Boolean> kResult = new AtomicReference<Boolean>();
		converter.runConvert(new VideoConverter.ConvertCallback() {
			@Override
			public void onEnd(boolean success_convert) {
				kResult.set(success_convert);
			}
		});
		// the conversion runs in real time; its timer on the main looper is stepped beside it
		for (int i = 0; i < 200 && kResult.get() == null; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		return kResult.get();
	}

	/** An activity set up as the app does, with the converter ready on it. */
	private static Activity ready() throws Exception {
		final Activity kActivity = Robolectric.buildActivity(Activity.class).get();
		GlobalEvent.onSetUpSyncWrapper(kActivity);
		assertTrue(VideoConverter.getSingleton().init(kActivity));
		return kActivity;
	}

	@Test
	public void framesAndMusicBecomeAMovieWithThumbnail() throws Exception {
		final Activity kActivity = ready();
		final VideoConverter kConverter = VideoConverter.getSingleton();
		final Bitmap kFrame = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
		kFrame.eraseColor(Color.BLUE);
		// A 2000 fade-in on an empty converter is expected to add 30 frames, which the next line
		// checks.
		kConverter.saveNextFrameFadeEffect(kFrame, 2000, VideoConverter.FadeDirection.kFadeIn);
		assertEquals(30, kConverter.getCurrentImageIndex());
		kConverter.setBgm(Ffprobe.tone(_folder.getRoot(), 10).getPath(), 1000);

		assertEquals(Boolean.TRUE, convert(kConverter));
		final String kMovie = kConverter.getResultVideoPath();
		assertTrue(kMovie.startsWith(GlobalSetting.getVideoContentDir(kActivity)));
		// A finished conversion also writes a thumbnail for the movie at the path ThumbnailManager
		// gives for it.
		assertTrue(new File(ThumbnailManager.getThumbnailPath(kActivity, kMovie)).exists());
		final String kProbe = Ffprobe.probe(kMovie);
		assertTrue(kProbe, kProbe.contains("codec_type=video") && kProbe.contains("codec_type=audio"));
		// 30 frames at 24 fps plus the 5 s padding, rounded: the music cuts the movie at 6 s
		assertEquals(6.0, Ffprobe.duration(kMovie), 0.2);
	}

	@Test
	public void rollingBackTheMainTakeKeepsTheOpening() throws Exception {
		ready();
		final VideoConverter kConverter = VideoConverter.getSingleton();
		final Bitmap kFrame = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
		// The opening frame goes in first, then a main-take fade-in.
		kConverter.saveNextFrameFadeEffectForOpening(kFrame);
		kConverter.saveNextFrameFadeEffect(kFrame, 1000, VideoConverter.FadeDirection.kFadeIn);
		// Rolling back drops only the main-take frames: the opening's 60 remain and the main take
		// reads as 0 full.
		kConverter.rollbackOpeningFrameIndex();
		assertEquals(60, kConverter.getCurrentImageIndex());
		assertEquals(0f, kConverter.getFullMainFramePercent(), 0f);
	}

	@Test
	public void noFramesFailsAtOnce() throws Exception {
		ready();
		// With no frames added the callback still runs, reporting false, so the result is FALSE
		// and not the null of a timeout.
		assertEquals(Boolean.FALSE, convert(VideoConverter.getSingleton()));
	}
}
