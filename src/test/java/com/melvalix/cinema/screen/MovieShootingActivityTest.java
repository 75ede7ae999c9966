/*
 * Walks MovieShootingActivity through its pages as a user would. open() reaches it from My
 * Contents with a media-store provider, two registered cameras and a GL surface played by hand.
 * Helpers then capture opening shots, record main-take frames, pick music, swipe pages, answer
 * dialogs and stand in for sign-up. The main looper and the VideoConverter singleton are shared
 * across these steps, so each helper idles the looper, and waitForConversion sleeps and steps it
 * in turns. The tests check the converter's frame index, the badge drawable, visible views, toasts
 * and started intents.
 */
package com.melvalix.cinema.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.VideoView;

import com.melvalix.cinema.AppTestSupport;
import com.melvalix.cinema.Ffprobe;
import com.melvalix.cinema.GlobalSetting;
import com.melvalix.cinema.MediaStoreProvider;
import com.melvalix.cinema.R;
import com.melvalix.cinema.device.GLCameraPreview;
import com.melvalix.cinema.res.VideoConverter;
import com.melvalix.cinema.UserSetting;
import com.melvalix.cinema.screen.popup.CreateAccountPopup;
import com.melvalix.cinema.screen.popup.SelectBgmPopup;
import com.melvalix.cinema.screen.popup.SelectThemePopup;
import com.melvalix.cinema.widget.FilmContainer;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.melvalix.cinema.AppTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

@RunWith(AppTestRunner.class)
public class MovieShootingActivityTest {
	@Rule
	public TemporaryFolder _folder = new TemporaryFolder();
	private MovieShootingActivity _activity;

	@Before
	public void open() throws Exception {
		AppTestSupport.newInstall();
		// The track list is static, so it is emptied before each test; pickMusic adds the tracks a
		// test needs.
		MediaStoreProvider.kTracks.clear();
		AppTestSupport.hostMediaPlayer();
		// Registering under the media authority sends the app's media-store queries to
		// MediaStoreProvider.
		Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
		// Each camera's id is its facing constant, so the ids are 0 and 1; the flip test relies on
		// this when it expects 1 - id.
		for (int facing : new int[] { Camera.CameraInfo.CAMERA_FACING_BACK, Camera.CameraInfo.CAMERA_FACING_FRONT }) {
			final Camera.CameraInfo kInfo = new Camera.CameraInfo();
			kInfo.facing = facing;
			ShadowCamera.addCameraInfo(facing, kInfo);
		}
		final MyContentActivity kMine = Robolectric.buildActivity(MyContentActivity.class).setup().get();
		// The shooting screen is opened the way the app opens it, with the intent that My Contents
		// starts.
		assertTrue(kMine.findViewById(R.id.mycontent_activity__movie_shooting_layout).performClick());
		final Intent kIntent = shadowOf(kMine).getNextStartedActivity();
		_activity = Robolectric.buildActivity(MovieShootingActivity.class, kIntent).setup().get();
		// The camera preview appears only after some looper work, so up to 30 steps of 100 ms wait
		// for it before its surface is played.
		for (int i = 0; i < 30 && _activity.getCameraPreview() == null; i++) idle(100);
		playSurface();
	}

	@After
	public void close() {
		// Camera info is kept statically by the camera shadow, so it is cleared here; otherwise
		// the next open() would register the cameras again.
		ShadowCamera.clearCameraInfo();
	}

	private static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** The GL thread's part, which Robolectric never runs; the camera offers 320x240 previews. */
	private void playSurface() throws Exception {
		final GLCameraPreview kPreview = _activity.getCameraPreview();
		kPreview.onSurfaceCreated(null, null);
		final Camera kCamera = camera();
		final Camera.Parameters kParams = kCamera.getParameters();
		// 320x240 is added to the supported preview sizes and the parameters are set back on the
		// camera before onSurfaceChanged, so the preview finds that size when it sizes itself.
		shadowOf(kParams).addSupportedPreviewSize(320, 240);
		kCamera.setParameters(kParams);
		kPreview.onSurfaceChanged(null, 320, 240);
		kPreview.onDrawFrame(null);
	}

	private Camera camera() throws Exception {
		// The camera is private to GLCameraPreview, so it is read by reflection; renaming that
		// field breaks these tests.
		final Field kCamera = GLCameraPreview.class.getDeclaredField("_camera");
		kCamera.setAccessible(true);
		return (Camera) kCamera.get(_activity.getCameraPreview());
	}

	private void touch(int id, int action) {
		// Down and up are sent as separate events at (10,10) because the capture and record
		// buttons act on each phase.
		final MotionEvent kEvent = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 10, 10, 0);
		_activity.findViewById(id).dispatchTouchEvent(kEvent);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void capture() {
		touch(R.id.movieshooting_activity__downfilm__capture_imgbtn, MotionEvent.ACTION_DOWN);
		touch(R.id.movieshooting_activity__downfilm__capture_imgbtn, MotionEvent.ACTION_UP);
		// A frame is drawn by hand after the release so the capture can be taken from it; the
		// looper then runs whatever that posted.
		_activity.getCameraPreview().onDrawFrame(null);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void record(int frames) throws Exception {
		touch(R.id.movieshooting_activity__downfilm__record_imgbtn, MotionEvent.ACTION_DOWN);
		// An NV21 frame at the 320x240 preview size: 320 * 240 * 3 / 2 = 115200 bytes.
		final byte[] kFrame = new byte[320 * 240 * 3 / 2];
		java.util.Arrays.fill(kFrame, (byte) 120);
		// Each preview callback between down and up is one recorded frame, so record(20) raises
		// the index by 20 unless the main take is already full.
		for (int i = 0; i < frames; i++) shadowOf(camera()).invokePreviewCallback(kFrame);
		touch(R.id.movieshooting_activity__downfilm__record_imgbtn, MotionEvent.ACTION_UP);
	}

	/** A swipe as the pager reports it: the new page, then scrolling and idle; the camera pages get a new surface. */
	private void swipeTo(int page) throws Exception {
		final FilmContainer kContainer = (FilmContainer) _activity.findViewById(R.id.movieshooting_activity__filmcontainer);
		// The page is set without animation, then the pager's dragging (1) and idle (0) scroll
		// states are reported in that order.
		kContainer.setCurrentPage(page, false);
		kContainer.onPageScrollStateChanged(1);
		kContainer.onPageScrollStateChanged(0);
		shadowOf(Looper.getMainLooper()).idle();
		// Pages 0 and 1 are the camera pages.
		if (page <= 1) playSurface();
	}

	private void answer(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private int badge() {
		// The badge is told apart by the drawable resource its background was created from, such
		// as R.drawable.three or R.drawable.ok.
		return shadowOf(_activity.findViewById(R.id.movieshooting_activity__counter_img).getBackground()).getCreatedFromResId();
	}

	/** Picks a music track on the ending page, as SelectBgmPopup returns it. */
	private void pickMusic(long id, String path) throws Exception {
		// The track goes into the media store before the picker opens, so the popup can find it
		// there.
		MediaStoreProvider.addTrack(id, "Band", "Song", 20000, path);
		_activity.findViewById(R.id.movieshooting_activity__downfilm__selectbgm_imgbtn).performClick();
		final Intent kPick = shadowOf(_activity).getNextStartedActivityForResult().intent;
		final SelectBgmPopup kPopup = Robolectric.buildActivity(SelectBgmPopup.class, kPick).setup().get();
		((android.widget.SeekBar) kPopup.findViewById(R.id.selectbgm_popup__music_trim__seekbar_layout)).setProgress(2000);
		// The trim seek bar is set to 2000 before confirming, and the popup's result intent is
		// then delivered to the shooting screen as an OK result.
		kPopup.onClickConfirmButton(null);
		shadowOf(_activity).receiveResult(kPick, Activity.RESULT_OK, shadowOf(kPopup).getResultIntent());
	}

	/** Swipes to the preview, creates the video and waits for the conversion. */
	private void convert() throws Exception {
		swipeTo(3);
		// Accepting the create dialog on the preview page starts the conversion.
		answer(DialogInterface.BUTTON_POSITIVE);
		waitForConversion();
	}

	private void waitForConversion() throws Exception {
		// Sleeps and steps the looper 100 ms at a time for at most about 20 s, and stops as soon
		// as the converter is idle, so it returns at once if no conversion started.
		for (int i = 0; i < 200 && VideoConverter.getSingleton().isNowConverting(); i++) {
			Thread.sleep(100);
			idle(100);
		}
	}

	/** Logged out, a share opens the sign-up first; its result goes on to the share. */
	private void signUp() {
		final ShadowActivity.IntentForResult kSignUp = shadowOf(_activity).getNextStartedActivityForResult();
		assertEquals(CreateAccountPopup.class.getName(), kSignUp.intent.getComponent().getClassName());
		// An OK result with no data lets the share that was waiting for sign-up go on.
		shadowOf(_activity).receiveResult(kSignUp.intent, Activity.RESULT_OK, null);
	}

	private boolean shows(int id) {
		return _activity.findViewById(id).getVisibility() == View.VISIBLE;
	}

	@Test
	public void aMovieMadeThroughTheScreensLandsInMyMovies() throws Exception {
		// Three captures leave the badge at three with no swipe guide; the fourth turns it to OK
		// and shows the guide.
		for (int i = 0; i < 3; i++) capture();
		assertEquals(R.drawable.three, badge());
		assertFalse(shows(R.id.movieshooting_activity__swipe_guide__right_img));
		capture();
		assertEquals("beyond three: OK", R.drawable.ok, badge());
		assertEquals("4 captures, faded in and out over 60 frames each", 240, VideoConverter.getSingleton().getCurrentImageIndex());
		assertTrue(shows(R.id.movieshooting_activity__swipe_guide__right_img));

		swipeTo(1);
		assertEquals(MovieShootingActivity.ShootStep.kMain, _activity.getCurrentStep());
		assertTrue(shows(R.id.movieshooting_activity__downfilm__record_imgbtn));
		// Twenty frames move the index from 240 to 260, and the last of them, index 259, is
		// written as cj259.jpg in the image cache.
		record(20);
		assertEquals(260, VideoConverter.getSingleton().getCurrentImageIndex());
		assertTrue(new File(GlobalSetting.getImageCacheDir(_activity) + "/cj259.jpg").length() > 0);

		swipeTo(2);
		assertEquals(_activity.getString(R.string.editending_view__script_input_help_toast), ShadowToast.getTextOfLatestToast());
		((EditText) _activity.findViewById(R.id.editending_view__script__title__edit)).setText("The End");
		// Track 7 points at a real tone file, so the movie must get an audio stream.
		pickMusic(7, Ffprobe.tone(_folder.getRoot(), 20).getPath());

		swipeTo(3);
		answer(DialogInterface.BUTTON_POSITIVE);
		assertTrue(shows(R.id.createpreview_view__loading_layout));
		// Share is pressed while the conversion is still running: sign-up comes first, then the
		// now-converting toast.
		_activity.findViewById(R.id.movieshooting_activity__downfilm__share_imgbtn).performClick();
		signUp();
		assertEquals(_activity.getString(R.string.createpreview_view__now_converting_toast), ShadowToast.getTextOfLatestToast());
		waitForConversion();
		// From 260, the ending adds 305 - 260 = 45 frames.
		assertEquals("the ending page's snapshot fades in over 3 s", 305, VideoConverter.getSingleton().getCurrentImageIndex());
		final String kMovie = VideoConverter.getSingleton().getResultVideoPath();
		assertTrue(Ffprobe.probe(kMovie).contains("codec_type=audio"));
		final VideoView kVideo = (VideoView) _activity.findViewById(R.id.createpreview_view__video);
		assertTrue(kVideo.isPlaying());
		assertEquals(kMovie, shadowOf(kVideo).getVideoPath());
		// Taps go to the video's parent page, which toggles between pause and play.
		final View kPreviewPage = (View) kVideo.getParent();
		kPreviewPage.performClick();
		assertEquals("a tap pauses it", ShadowVideoView.PAUSE, shadowOf(kVideo).getCurrentVideoState());
		kPreviewPage.performClick();
		assertTrue("and plays it again", kVideo.isPlaying());

		// Finishing playback raises a dialog; accepting it and signing up again opens the share
		// chooser, then My Contents, and the shooting screen finishes.
		shadowOf(kVideo).getOnCompletionListener().onCompletion(null);
		answer(DialogInterface.BUTTON_POSITIVE);
		signUp();
		assertEquals(Intent.ACTION_CHOOSER, shadowOf(_activity).getNextStartedActivity().getAction());
		assertEquals(MyContentActivity.class.getName(), shadowOf(_activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(_activity.isFinishing());

		final MyContentActivity kMine = Robolectric.buildActivity(MyContentActivity.class).setup().get();
		final FilmContainer kFilm = (FilmContainer) kMine.findViewById(R.id.mycontent_activity__filmcontainer);
		assertEquals("the sample, the new movie and the end page", 3, kFilm.getPageSize());
	}

	@Test
	public void theShutterSoundsThroughOnePlayer() throws Exception {
		final List<MediaPlayer> kPlayers = new ArrayList<MediaPlayer>();
		// Every MediaPlayer the shadow creates is recorded; three captures must create exactly
		// one, so the shutter's player is reused.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> kPlayers.add(player));
		for (int i = 0; i < 3; i++) capture();
		assertEquals(1, kPlayers.size());
	}

	@Test
	public void themeAreaOpensThePickerAndFlipSwitchesCamera() throws Exception {
		_activity.findViewById(R.id.editopening_view__theme_layout).performClick();
		final ShadowActivity.IntentForResult kPick = shadowOf(_activity).getNextStartedActivityForResult();
		assertEquals(SelectThemePopup.class.getName(), kPick.intent.getComponent().getClassName());
		shadowOf(_activity).receiveResult(kPick.intent, Activity.RESULT_OK,
			new Intent().putExtra(MovieShootingActivity.THEME_RES_ID, R.drawable.theme_02));
		// A frame is drawn after the theme result so the preview renders once with the new theme.
		_activity.getCameraPreview().onDrawFrame(null);

		final int kCamera = _activity.getCameraPreview().getUsedCameraID();
		_activity.findViewById(R.id.editopening_view__flip_camera_layout).performClick();
		// With camera ids 0 and 1, 1 - id is the other camera, and the last opened id shows that
		// the preview really reopened it.
		assertEquals(1 - kCamera, _activity.getCameraPreview().getUsedCameraID());
		assertEquals(1 - kCamera, ShadowCamera.getLastOpenedCameraId());
	}

	@Test
	public void recordingShowsOkOnlyOnceTheMainTakeIsFull() throws Exception {
		swipeTo(1);
		// 195 frames fill the main take. These 100 hide the counter and pass a fifth of it (39),
		// so the swipe guide shows; the next 95 reach full and OK.
		record(100);
		assertFalse(shows(R.id.movieshooting_activity__counter_img));
		assertTrue("past a fifth, the swipe guide", shows(R.id.movieshooting_activity__swipe_guide__right_img));
		record(95);
		assertTrue(VideoConverter.getSingleton().isFullMainFrameIndex());
		assertEquals(R.drawable.ok, badge());
		// Five more frames are dropped, so the index stays at 195.
		record(5);
		assertEquals("frames past full are dropped", 195, VideoConverter.getSingleton().getCurrentImageIndex());
	}

	@Test
	public void musicWithoutAFileIsLeftOutOfTheMovie() throws Exception {
		swipeTo(2);
		// The picked track names a file that was never created; the movie is still made, only
		// without audio.
		pickMusic(8, _folder.getRoot() + "/gone.mp3");
		convert();
		final String kProbe = Ffprobe.probe(VideoConverter.getSingleton().getResultVideoPath());
		assertTrue(kProbe, kProbe.contains("codec_type=video") && !kProbe.contains("codec_type=audio"));
	}

	@Test
	public void aFailedConversionSaysSo() throws Exception {
		swipeTo(2);
		final File kTone = Ffprobe.tone(_folder.getRoot(), 5);
		pickMusic(9, kTone.getPath());
		// This file existed when it was picked and is deleted before converting, which makes the
		// conversion fail, unlike a path that never existed.
		kTone.delete();
		convert();
		assertEquals(_activity.getString(R.string.createpreview_view__now_convert_false_toast), ShadowToast.getTextOfLatestToast());
		// With a session set, share skips the sign-up and reaches the missing-file check.
		UserSetting.getSingleton().setSession("logged-in");
		_activity.findViewById(R.id.movieshooting_activity__downfilm__share_imgbtn).performClick();
		assertEquals(_activity.getString(R.string.createpreview_view__not_found_share_file_toast), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void cancellingTheCreateDialogGoesBackToTheEnding() throws Exception {
		swipeTo(3);
		// Declining the create dialog sends the pager back to page 2, the ending.
		answer(DialogInterface.BUTTON_NEGATIVE);
		final FilmContainer kContainer = (FilmContainer) _activity.findViewById(R.id.movieshooting_activity__filmcontainer);
		assertEquals(2, kContainer.getCurrentPage());
	}

	@Test
	public void backReturnsToMyMovies() {
		// onKeyUp is called directly with a Back key-up event, which must open My Contents.
		_activity.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertEquals(MyContentActivity.class.getName(), shadowOf(_activity).getNextStartedActivity().getComponent().getClassName());
	}
}
