/*
 * Thin static wrappers over java.io.File and streams for creating, testing, deleting, renaming,
 * copying and writing files by path string. Most of them report failure as false or 0, and
 * IOExceptions are logged. saveStreamToFile throws instead, and copy builds on it and turns that
 * exception into false.
 */
package com.melvalix.cinema.util;

import android.graphics.Bitmap;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File helpers; failures are logged and reported through the return value.
 */
public class FileUtil {
	protected FileUtil() { throw new UnsupportedOperationException(); }

	public static boolean createDirectory(String path) {
		final File kDir = new File(path);
		// A directory that already exists counts as success. Otherwise mkdirs also creates missing
		// parents, and it returns false when it fails or a plain file is in the way.
		return kDir.isDirectory() || kDir.mkdirs();
	}

	public static boolean existFile(String path) {
		// A null or empty path gives false without touching the file system.
		return StringUtil.isNotEmpty(path) && new File(path).exists();
	}

	public static boolean delete(String path) {
		return new File(path).delete();
	}

	/**
	 * Deletes the directory with everything below it.
	 */
	public static boolean deleteDirectory(String path) {
		return deleteTree(new File(path));
	}

	/**
	 * Deletes depth first, because File.delete fails on a non-empty directory. listFiles returns
	 * null for a plain file, which ends the recursion. Failures on children are not reported; only
	 * the result for the top file is returned.
	 */
	private static boolean deleteTree(File file) {
		final File[] kChildren = file.listFiles();
		if (kChildren != null) {
			for (File child : kChildren) deleteTree(child);
		}
		return file.delete();
	}

	/**
	 * Writes the whole stream to path and closes the stream.
	 */
	public static void saveStreamToFile(InputStream in, String path) throws IOException {
		// try-with-resources closes both streams even when read or write throws, and the exception
		// still reaches the caller.
		try (InputStream source = in; OutputStream out = new FileOutputStream(path)) {
			// Copies in 8192-byte chunks until read returns -1 at the end of the stream.
			final byte[] kBuffer = new byte[8192];
			int read;
			while ((read = source.read(kBuffer)) > 0) out.write(kBuffer, 0, read);
		}
	}

	public static boolean saveJpeg(String path, Bitmap bitmap, int quality) {
		try (OutputStream out = new FileOutputStream(path)) {
			// compress returns false when the bitmap could not be encoded; quality runs from 0 to
			// 100.
			return bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
		} catch (IOException e) {
			Log.w(FileUtil.class.toString(), "saveJpeg: " + e);
			return false;
		}
	}

	/**
	 * Number of entries in dir; 0 when it is missing.
	 */
	public static int getFileListCount(String dir) {
		// File.list returns null when dir is missing, is not a directory, or cannot be read.
		final String[] kNames = new File(dir).list();
		return kNames == null ? 0 : kNames.length;
	}

	public static boolean renameFile(String from, String to) {
		// renameTo's result depends on the platform; for example, it can fail across file systems.
		return new File(from).renameTo(new File(to));
	}

	public static boolean copy(String from, String to) {
		try {
			// saveStreamToFile closes this input stream. A missing source throws
			// FileNotFoundException here, which is caught as an IOException.
			saveStreamToFile(new FileInputStream(from), to);
			return true;
		} catch (IOException e) {
			Log.w(FileUtil.class.toString(), "copy: " + e);
			return false;
		}
	}
}
