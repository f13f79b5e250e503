// Stand-in for com.google.a.a.a.p, an obfuscated analytics tracker (a(Context) gets the tracker,
// a(Activity) marks an activity start, b(Activity) its stop): records nothing.
package com.google.a.a.a;

import android.app.Activity;
import android.content.Context;

public final class p {
	private static final p INSTANCE = new p();

	private p() {
	}

	public static p a(Context context) {
		return INSTANCE;
	}

	public void a(Activity activity) {
	}

	public void b(Activity activity) {
	}
}
