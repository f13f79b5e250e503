/*
 * One listener serves all four buttons and tells them apart by view id; ids it does not know are
 * ignored.
 */
package com.selsara.CozyCamera;

import android.view.View;

/**
 * Buttons of the exit screen: Exit sets the static exit flag the other screens read on resume and
 * closes, Cancel only closes this screen, More and the image button open the store search.
 */
class ExitClickListener implements View.OnClickListener {
	final ExitApp activity;

	ExitClickListener(ExitApp activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.BtnExit) {
			// The flag is set before finish, so it is already true when the screen below resumes.
			CameraController.exitRequested = true;
			activity.finish();
		} else if (id == R.id.BtnCancel) {
			activity.finish();
		} else if (id == R.id.BtnMore || id == R.id.BtnAdMore) {
			activity.openMarket();
		}
	}
}
