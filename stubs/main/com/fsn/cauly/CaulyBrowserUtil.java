// Stand-in for the Cauly SDK's com.fsn.cauly.CaulyBrowserUtil: opens the ad link with an ACTION_VIEW intent.
package com.fsn.cauly;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class CaulyBrowserUtil {
	public static void openBrowser(Context context, String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
