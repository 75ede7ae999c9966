/*
 * Tests the background-music picker against MediaStoreProvider registered under the media
 * authority. They cover which tracks it lists, the details and times it shows, preview playback
 * from the trim point, and the track URI and start time it returns. A test that changes the
 * default time zone has it put back after each test.
 */
package com.melvalix.cinema.screen.popup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.melvalix.cinema.AppTestSupport;
import com.melvalix.cinema.MediaStoreProvider;
import com.melvalix.cinema.R;
import com.melvalix.cinema.screen.MovieShootingActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.melvalix.cinema.AppTestRunner;

@RunWith(AppTestRunner.class)
public class SelectBgmPopupTest {
	@Rule
	public TemporaryFolder _folder = new TemporaryFolder();
	private final TimeZone _zone = TimeZone.getDefault();

	@After
	public void restoreZone() {
		TimeZone.setDefault(_zone);
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void tracksAreListedAndThePickComesBackWithItsStart() throws Exception {
		// a zone half an hour off UTC
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
		AppTestSupport.hostMediaPlayer();
		MediaStoreProvider.kTracks.clear();
		MediaStoreProvider.addTrack(1, "Band", "Song", 95000, "/music/song.mp3");
		MediaStoreProvider.addTrack(2, "Other", "Note", 1000, "/music/note.ogg");
		MediaStoreProvider.addTrack(3, "Duo", "Tune", 215000, "/music/tune.mp3");
		// A real 8x8 PNG, so the cover decodes to a BitmapDrawable.
		MediaStoreProvider.cover = _folder.newFile("cover.png");
		try (FileOutputStream out = new FileOutputStream(MediaStoreProvider.cover)) {
			android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888)
				.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
		}
		Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
		final SelectBgmPopup kPopup = Robolectric.buildActivity(SelectBgmPopup.class).setup().get();
		assertTrue("the media store's cursor is closed", MediaStoreProvider.last.isClosed());

		final ListView kList = (ListView) kPopup.findViewById(R.id.selectbgm_popup__music_select_listview);
		// note.ogg is dropped, leaving Song and Tune, so position 1 below is Tune.
		assertEquals("only .mp3 files", 2, kList.getAdapter().getCount());
		assertEquals("Tracks: 2 found", text(kPopup, R.id.selectbgm_popup__music_select_label));

		kList.performItemClick(null, 1, 1);
		assertEquals("Tune", text(kPopup, R.id.selectbgm_popup__music_info__title_label));
		assertEquals("Duo", text(kPopup, R.id.selectbgm_popup__music_info__artist_label));
		// 215000 ms is 3 minutes 35 seconds.
		assertEquals("03:35", text(kPopup, R.id.selectbgm_popup__music_trim__lasttime_label));
		assertTrue(((ImageView) kPopup.findViewById(R.id.selectbgm_popup__music_info__cover_img)).getDrawable() instanceof BitmapDrawable);

		final SeekBar kSeek = (SeekBar) kPopup.findViewById(R.id.selectbgm_popup__music_trim__seekbar_layout);
		kSeek.setProgress(75000);
		// The seek bar works in milliseconds: 75000 shows as 01:15.
		assertEquals("01:15", text(kPopup, R.id.selectbgm_popup__music_trim__currenttime_label));

		kPopup.findViewById(R.id.selectbgm_popup__music_trim__play_imgbtn).performClick();
		// Reads the private field mMediaPlayer by name, so renaming it breaks this test.
		final Field kField = SelectBgmPopup.class.getDeclaredField("mMediaPlayer");
		kField.setAccessible(true);
		final MediaPlayer kPlayer = (MediaPlayer) kField.get(kPopup);
		// Runs posted main-thread work so the player has started, at the trim point, before it is
		// checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(kPlayer.isPlaying());
		assertEquals(75000, kPlayer.getCurrentPosition());
		kPopup.findViewById(R.id.selectbgm_popup__music_trim__play_imgbtn).performClick();
		assertFalse(kPlayer.isPlaying());

		kPopup.onClickConfirmButton(null);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(kPopup.isFinishing());
		// The result carries the external audio URI of the track's id, 3 for Tune, and the start
		// in milliseconds.
		assertEquals(Uri.withAppendedPath(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "3").toString(),
			shadowOf(kPopup).getResultIntent().getStringExtra(MovieShootingActivity.kBgmResourceIdKey));
		assertEquals(75000, shadowOf(kPopup).getResultIntent().getIntExtra(MovieShootingActivity.kBgmResourceTimeKey, 0));
		// Cleared so later uses of the provider find no cover file.
		MediaStoreProvider.cover = null;
	}

	@Test
	public void withNoMusicPlayDoesNothing() {
		MediaStoreProvider.kTracks.clear();
		Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
		final SelectBgmPopup kPopup = Robolectric.buildActivity(SelectBgmPopup.class).setup().get();
		// With an empty store, tapping play must not throw and leaves the screen open.
		kPopup.findViewById(R.id.selectbgm_popup__music_trim__play_imgbtn).performClick();
		assertFalse(kPopup.isFinishing());
	}
}
