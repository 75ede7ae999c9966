/*
 * Serves the host's audio media store from static state that tests fill through addTrack. query
 * builds a cursor with one row per stored track in the requested projection, or just the row for
 * an id taken from the URI, and keeps it in last. openFile hands back the one cover file for any
 * URI. The state outlives each test, so a test that needs an empty store clears kTracks itself.
 */
package com.melvalix.cinema;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

/**
 * Test helper: the host's media store with the music tracks a test gives it, their album art, and
 * the file behind each track's content URI.
 */
public class MediaStoreProvider extends QueryOnlyProvider {
	/**
	 * Every row addTrack stores follows this column order, and query finds a requested column's
	 * position in a row by looking its name up here.
	 */
	private static final String[] kColumns = { MediaStore.Audio.Media._ID, MediaStore.Audio.Media.ARTIST,
		MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.DURATION,
		MediaStore.Audio.Media.ALBUM_ID, MediaStore.Audio.Media.DATA };
	public static final List<Object[]> kTracks = new ArrayList<Object[]>();
	public static File cover = null;
	/** The last cursor handed out, so a test can see whether it was closed. */
	public static Cursor last = null;

	public static void addTrack(long id, String artist, String title, long duration_ms, String path) {
		// The album name is fixed, the album id repeats the track id, and the duration is kept as
		// text, so addTrack(7, "Band", "Song", 20000, p) stores { 7, "Band", "Song", "Album",
		// "20000", 7, p }.
		kTracks.add(new Object[] { id, artist, title, "Album", String.valueOf(duration_ms), id, path });
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
		final String[] kProjection = projection != null ? projection : kColumns;
		final MatrixCursor kCursor = new MatrixCursor(kProjection);
		// More than three path segments mean a single-track URI whose last segment is the id:
		// external/audio/media/7 has four and selects "7". A shorter URI lists every track.
		final String kId = uri.getPathSegments().size() > 3 ? uri.getLastPathSegment() : null;
		for (Object[] track : kTracks) {
			if (kId != null && !kId.equals(String.valueOf(track[0]))) continue;
			final Object[] kRow = new Object[kProjection.length];
			for (int i = 0; i < kProjection.length; i++) {
				// Each requested column must be one of kColumns; for any other name indexOf gives
				// -1 and this access throws.
				kRow[i] = track[java.util.Arrays.asList(kColumns).indexOf(kProjection[i])];
			}
			kCursor.addRow(kRow);
		}
		last = kCursor;
		return kCursor;
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		// Every URI opens the same cover read-only, and with no cover set the open fails with the
		// URI as its message.
		if (cover == null) throw new FileNotFoundException(uri.toString());
		return ParcelFileDescriptor.open(cover, ParcelFileDescriptor.MODE_READ_ONLY);
	}
}
