/*
 * Holds the exit screen and calls its finish when the dialog is cancelled, for example by the back
 * key.
 */
package com.selsara.CozyCamera;

import android.content.DialogInterface;

/** Cancelling the Play services error dialog closes the exit screen. */
class DialogCancelListener implements DialogInterface.OnCancelListener {
	final ExitApp activity;

	DialogCancelListener(ExitApp activity) {
		this.activity = activity;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		activity.finish();
	}
}
