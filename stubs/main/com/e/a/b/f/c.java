// Stand-in for com.e.a.b.f.c of an obfuscated copy of universal-image-loader: the simple loading
// listener (UIL's SimpleImageLoadingListener), whose callbacks do nothing until overridden.
package com.e.a.b.f;

import android.graphics.Bitmap;
import android.view.View;

public class c {
	/** onLoadingComplete */
	public void a(String imageUri, View view, Bitmap loadedImage) {
	}

	/** onLoadingFailed */
	public void a(String imageUri, View view, com.e.a.b.a.b failReason) {
	}
}
