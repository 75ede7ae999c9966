package com.melvalix.cinema.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

public class UriUtil {
	protected UriUtil() { throw new UnsupportedOperationException(); }

	/**
	 * A content:// media URI becomes its file through the DATA column (null when it has no row),
	 * a file:// URI or a plain path becomes the path.
	 */
	public static String convertUriToFilePath(Context context, String uri) {
		final Uri kUri = Uri.parse(uri);
		if (!"content".equals(kUri.getScheme())) {
			return "file".equals(kUri.getScheme()) ? kUri.getPath() : uri;
		}
		final String[] kProjection = { MediaStore.MediaColumns.DATA };
		try (Cursor cursor = context.getContentResolver().query(kUri, kProjection, null, null, null)) {
			if (cursor == null || !cursor.moveToFirst()) return null;
			return cursor.getString(0);
		}
	}
}
