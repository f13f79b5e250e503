// Stand-in for the Android support library's android.support.v7.app.ActionBar (obfuscated build):
// hide() hides the action bar.
package android.support.v7.app;

import android.app.Activity;
import android.view.Window;

public class ActionBar {
	private final Activity activity;

	ActionBar(Activity activity) {
		this.activity = activity;
	}

	/** Hides the bar: before any content the window is asked for no title, afterwards the bar is hidden. */
	public void hide() {
		if (activity.getWindow().peekDecorView() == null) {
			activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
		} else if (activity.getActionBar() != null) {
			activity.getActionBar().hide();
		}
	}
}
