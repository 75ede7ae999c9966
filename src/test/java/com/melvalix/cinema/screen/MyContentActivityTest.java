/*
 * Covers My Contents, the screen that lists saved movies as pages ending in an end page. open()
 * starts from a new install, builds the activity and waits until the copied sample is its current
 * movie. Helpers click views, tap through the activity's touch dispatch, press Back, read started
 * intents and answer the latest dialog, and each idles the main looper so posted work finishes
 * first. The tests check the files on disk (movie, thumbnail, log), the page count, the players,
 * dialogs, toasts, started intents and the analytics log.
 */
package com.melvalix.cinema.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.VideoView;

import com.melvalix.cinema.AppTestSupport;
import com.melvalix.cinema.GlobalSetting;
import com.melvalix.cinema.R;
import com.melvalix.cinema.debug.Log4jWrapper;
import com.melvalix.cinema.res.ThumbnailManager;
import com.melvalix.cinema.screen.popup.FavoriteAppPopup;
import com.melvalix.cinema.screen.popup.MyContentHelpPopup;
import com.melvalix.cinema.widget.FilmContainer;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.melvalix.cinema.AppTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppTestRunner.class)
public class MyContentActivityTest {
	private MyContentActivity _activity;
	private String _sample;

	@Before
	public void open() throws Exception {
		AppTestSupport.newInstall();
		_activity = Robolectric.buildActivity(MyContentActivity.class).setup().get();
		_sample = GlobalSetting.getVideoContentDir(_activity) + "/" + GlobalSetting.kFirstSampleContentName;
		// Tests begin only once the screen's current movie is the sample in the video folder, so
		// none of them sees the screen before the sample is in place.
		AppTestSupport.idleUntil(() -> _sample.equals(_activity.getCurrentVideoPath()));
	}

	private FilmContainer container() {
		return (FilmContainer) _activity.findViewById(R.id.mycontent_activity__filmcontainer);
	}

	private void click(int id) {
		// performClick returns true only when a click listener ran, so a view without one fails
		// the test here.
		assertTrue(_activity.findViewById(id).performClick());
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A finger's tap on the middle of the view, handed to the window as the screen does. */
	private void tap(int id) {
		final View kView = _activity.findViewById(id);
		final int[] kAt = new int[2];
		// The view's window position plus half its size gives its centre: a 200x100 view at
		// (40,300) is tapped at (140,350).
		kView.getLocationInWindow(kAt);
		final long kNow = SystemClock.uptimeMillis();
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP }) {
			// Events go to the activity rather than the view, so whatever lies on top at that
			// point, such as the fullscreen layout, receives the tap.
			_activity.dispatchTouchEvent(MotionEvent.obtain(kNow, kNow, action,
				kAt[0] + kView.getWidth() / 2f, kAt[1] + kView.getHeight() / 2f, 0));
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The page's player, which the screen adds last to the page in front. */
	private VideoView player() {
		// getView() is the page in front, and its last child is taken as the player, so a view
		// added after the player would break this.
		final ViewGroup kPage = (ViewGroup) container().getView();
		return (VideoView) kPage.getChildAt(kPage.getChildCount() - 1);
	}

	private void back() {
		_activity.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private Intent nextStarted() {
		return shadowOf(_activity).getNextStartedActivity();
	}

	private void answer(int button) {
		final AlertDialog kDialog = ShadowAlertDialog.getLatestAlertDialog();
		kDialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void firstOpenCopiesSampleAndWritesLog() {
		assertTrue(new File(_sample).isFile());
		assertTrue(new File(ThumbnailManager.getThumbnailPath(_activity, _sample)).isFile());
		assertTrue(new File(Log4jWrapper.getLogFilePath(_activity)).length() > 0);
		assertTrue(Log4jWrapper.getLogFilePath(_activity).endsWith("cbl.log"));
	}

	@Test
	public void onePagePerMovieWithThumbnailThenTheEndPage() {
		// The one sample movie plus the end page make two pages; the movie page shows its
		// thumbnail with the message box hidden.
		assertEquals(2, container().getPageSize());
		final View kPage = container().getView(0);
		assertEquals(View.VISIBLE, kPage.findViewById(R.id.preivew_view__video_thumb).getVisibility());
		assertEquals(View.INVISIBLE, kPage.findViewById(R.id.preivew_view__msgbox_layout).getVisibility());
	}

	@Test
	public void aTapOnTheMoviePlaysAndAnotherStops() {
		tap(R.id.mycontent_activity__movie_play_layout);
		final VideoView kPlayer = player();
		assertTrue(kPlayer.isPlaying());
		assertEquals(_sample, shadowOf(kPlayer).getVideoPath());
		tap(R.id.mycontent_activity__movie_play_layout);
		assertFalse(kPlayer.isPlaying());
	}

	@Test
	public void fullscreenOpensAndClosesByBackOrImage() {
		final View kLayout = _activity.findViewById(R.id.mycontent_activity__fullscreen_layout);
		final VideoView kPlayer = (VideoView) _activity.findViewById(R.id.mycontent_activity__fullscreen__videoview);
		click(R.id.mycontent_activity__titlebar__expand_imgbtn);
		assertEquals(View.VISIBLE, kLayout.getVisibility());
		assertTrue(kPlayer.isPlaying());
		// The trash button lies under the open fullscreen layout, so tapping its spot must not
		// raise the delete dialog.
		tap(R.id.mycontent_activity__titlebar__trash_imgbtn);
		assertNull("the fullscreen keeps its taps", ShadowAlertDialog.getLatestAlertDialog());
		back();
		assertEquals(View.INVISIBLE, kLayout.getVisibility());
		assertFalse("Back leaves fullscreen first", _activity.isFinishing());
		click(R.id.mycontent_activity__titlebar__expand_imgbtn);
		click(R.id.mycontent_activity__fullscreen__img);
		assertEquals(View.INVISIBLE, kLayout.getVisibility());
	}

	@Test
	public void deletingPlaysTheNextMovieThenBringsBackTheNotFoundPage() throws Exception {
		// A second movie with its own thumbnail and a rebuilt activity give two movies; the screen
		// picks one of them as current.
		final File kOther = new File(new File(_sample).getParent(), "other.mp4");
		Files.copy(new File(_sample).toPath(), kOther.toPath());
		Files.copy(new File(ThumbnailManager.getThumbnailPath(_activity, _sample)).toPath(),
			new File(ThumbnailManager.getThumbnailPath(_activity, kOther)).toPath());
		_activity = Robolectric.buildActivity(MyContentActivity.class).setup().get();
		AppTestSupport.idleUntil(() -> !_activity.getCurrentVideoPath().isEmpty());

		click(R.id.mycontent_activity__titlebar__trash_imgbtn);
		// Declining the delete dialog keeps the movie file.
		answer(DialogInterface.BUTTON_NEGATIVE);
		final String kFirst = _activity.getCurrentVideoPath();
		assertTrue(new File(kFirst).exists());
		click(R.id.mycontent_activity__titlebar__trash_imgbtn);
		answer(DialogInterface.BUTTON_POSITIVE);
		// Deleting removes both the movie and its thumbnail, yet there are still two pages because
		// the other movie takes its place.
		assertFalse(new File(kFirst).exists());
		assertFalse(new File(ThumbnailManager.getThumbnailPath(_activity, kFirst)).exists());
		assertEquals(2, container().getPageSize());
		final String kNext = _activity.getCurrentVideoPath();
		assertTrue(new File(kNext).exists());
		tap(R.id.mycontent_activity__movie_play_layout);
		assertTrue(player().isPlaying());
		assertEquals(kNext, shadowOf(player()).getVideoPath());

		// Deleting the last movie still leaves two pages, and the first now shows the message box.
		click(R.id.mycontent_activity__titlebar__trash_imgbtn);
		answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals(2, container().getPageSize());
		assertEquals(View.VISIBLE, container().getView(0).findViewById(R.id.preivew_view__msgbox_layout).getVisibility());
	}

	@Test
	public void shareSendsTheMovieOrToastsWhenItIsGone() {
		click(R.id.mycontent_activity__titlebar__share_imgbtn);
		final Intent kChooser = nextStarted();
		assertEquals(Intent.ACTION_CHOOSER, kChooser.getAction());
		// The chooser carries the real share intent in EXTRA_INTENT, with type video/mp4 and the
		// movie's file URI as the stream.
		final Intent kSend = kChooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("video/mp4", kSend.getType());
		assertEquals(Uri.fromFile(new File(_sample)), kSend.getParcelableExtra(Intent.EXTRA_STREAM));

		// With the file gone, share starts nothing and shows the not-found toast.
		new File(_sample).delete();
		click(R.id.mycontent_activity__titlebar__share_imgbtn);
		assertNull(nextStarted());
		assertEquals(_activity.getString(R.string.createpreview_view__not_found_share_file_toast), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void helpOverlayClosesOnATap() {
		click(R.id.mycontent_activity__titlebar__help_imgbtn);
		final Intent kIntent = nextStarted();
		assertEquals(MyContentHelpPopup.class.getName(), kIntent.getComponent().getClassName());
		final MyContentHelpPopup kHelp = Robolectric.buildActivity(MyContentHelpPopup.class, kIntent).setup().get();
		// A click on the overlay's root finishes the help popup.
		assertTrue(kHelp.findViewById(R.id.mycontenthelp_popup__layout__root).performClick());
		assertTrue(kHelp.isFinishing());
	}

	@Test
	public void favouriteAppsLaunchAnInstalledAppOrOpenItsMarketPage() {
		click(R.id.mycontent_activity__titlebar__link_imgbtn);
		final Intent kIntent = nextStarted();
		assertEquals(FavoriteAppPopup.class.getName(), kIntent.getComponent().getClassName());
		final FavoriteAppPopup kPopup = Robolectric.buildActivity(FavoriteAppPopup.class, kIntent).setup().get();
		final ListView kList = (ListView) kPopup.findViewById(R.id.favoriteapp_popup__apps_listview);
		// The list has two apps. The first is not installed, so its item opens the market details
		// page for its package; once the second is installed, its item launches that package.
		assertEquals(2, kList.getAdapter().getCount());

		final String kTyphoon = kPopup.getString(R.string.favoriteapp_popup__appinfo__typhoon_pkgname);
		kList.performItemClick(null, 0, 0);
		assertEquals(Uri.parse("market://details?id=" + kTyphoon), shadowOf(kPopup).getNextStartedActivity().getData());

		final String kZekiplay = kPopup.getString(R.string.favoriteapp_popup__appinfo__zekiplay_pkgname);
		AppTestSupport.installApp(kPopup, kZekiplay);
		kList.performItemClick(null, 1, 1);
		assertEquals(kZekiplay, shadowOf(kPopup).getNextStartedActivity().getComponent().getPackageName());
	}

	@Test
	public void backTwiceWithinTwoSecondsLeaves() {
		back();
		assertFalse(_activity.isFinishing());
		assertEquals(_activity.getString(R.string.mycontent_activity__more_back_button_toast), ShadowToast.getTextOfLatestToast());
		// 2100 ms runs past the two-second window, so the next Back only toasts again; the third
		// Back comes within the window and finishes the activity.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
		back();
		assertFalse("the window had closed", _activity.isFinishing());
		back();
		assertTrue(_activity.isFinishing());
	}

	@Test
	public void afterAConversionThePartnerAppIsOffered() {
		// The static flag is raised before the activity is built; the activity clears it on start
		// and offers the partner app in a dialog, whose accept button opens that app's market
		// page.
		GlobalSetting.kIsAfterConvert = true;
		final MyContentActivity kActivity = Robolectric.buildActivity(MyContentActivity.class).setup().get();
		assertFalse(GlobalSetting.kIsAfterConvert);
		answer(DialogInterface.BUTTON_POSITIVE);
		final String kZekiplay = kActivity.getString(R.string.favoriteapp_popup__appinfo__zekiplay_pkgname);
		assertEquals(Uri.parse("market://details?id=" + kZekiplay), shadowOf(kActivity).getNextStartedActivity().getData());
	}

	@Test
	public void startIsRecordedByAnalytics() {
		boolean found = false;
		// Analytics events are checked through log lines under this tag; any line starting with
		// the start event's text passes.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GAV2")) {
			found |= item.msg.startsWith("event: Click/App Start/Clicked/");
		}
		assertTrue(found);
	}

	@Test
	public void shootingAreaOpensMovieShooting() {
		click(R.id.mycontent_activity__movie_shooting_layout);
		assertEquals(MovieShootingActivity.class.getName(), nextStarted().getComponent().getClassName());
	}
}
