// Stand-in for the Android support library's android.support.v7.app.AppCompatActivity: a plain
// Activity whose support action bar stands for the window's title bar.
package android.support.v7.app;

import android.app.Activity;

public class AppCompatActivity extends Activity {
	private ActionBar supportActionBar;

	public ActionBar getSupportActionBar() {
		// This is never null here, while the library returns null when the activity has no action
		// bar.
		if (supportActionBar == null) supportActionBar = new ActionBar(this);
		return supportActionBar;
	}
}
