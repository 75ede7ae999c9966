/*
 * Builds and shows a two-button confirmation dialog from a string resource. Each optional Runnable
 * is wrapped in a click listener, so either button may be left without an action.
 */
package com.melvalix.cinema.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.melvalix.cinema.R;

public class OkOrCancelDialog {
	/**
	 * A call to this constructor throws, even from a subclass, so the class is used only through
	 * its static methods.
	 */
	protected OkOrCancelDialog() { throw new UnsupportedOperationException(); }

	/**
	 * Shows the message with OK and Cancel; each runs its Runnable when given.
	 */
	public static AlertDialog show(Context context, int message, final Runnable ok, final Runnable cancel) {
		return new AlertDialog.Builder(context)
			.setMessage(message)
			.setPositiveButton(R.string.general__ok, runner(ok))
			.setNegativeButton(R.string.general__cancel, runner(cancel))
			.show();
	}

	/**
	 * A null action gives a listener that does nothing, so the button only closes the dialog,
	 * which AlertDialog buttons do on their own.
	 */
	private static DialogInterface.OnClickListener runner(final Runnable action) {
		return new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (action != null) action.run();
			}
		};
	}
}
