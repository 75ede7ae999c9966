/*
 * Builds and starts intents for two outward actions: sharing a local mp4 file through the system
 * chooser, and opening another app by its package name.
 */
package com.melvalix.cinema.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

public class IntentHelper {
	protected IntentHelper() { throw new UnsupportedOperationException(); }

	public static void sendMp4FromChooser(Activity activity, String path, String title) {
		final Intent kSend = new Intent(Intent.ACTION_SEND);
		kSend.setType("video/mp4");
		kSend.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
		activity.startActivity(Intent.createChooser(kSend, title));
	}

	/**
	 * Launches the installed app, or opens its market page.
	 */
	public static void runApplicationOrJumpMarket(Context context, String pkgname) {
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(pkgname);
		if (intent == null) {
			// No launch intent means the package is not installed or has no launcher activity, so
			// a market details URI is opened for a store app to handle.
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkgname));
		}
		// NEW_TASK lets a Context that is not an Activity start the intent.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
