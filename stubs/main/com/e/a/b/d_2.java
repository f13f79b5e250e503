// Stand-in for com.e.a.b.d, the image loader of an obfuscated copy of universal-image-loader
// (named d_2 because com.e.a.b.d is also a package). Hands on to UIL 1.9.5's ImageLoader.
package com.e.a.b;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

public class d_2 {
	private static d_2 instance;
	private final ImageLoader loader = ImageLoader.getInstance();

	/** getInstance */
	public static synchronized d_2 a() {
		if (instance == null) instance = new d_2();
		return instance;
	}

	/** isInited */
	public boolean b() {
		return loader.isInited();
	}

	/** init */
	public void a(e_2 config) {
		loader.init(config.config);
	}

	/** displayImage with a loading listener */
	public void a(String uri, ImageView view, final com.e.a.b.f.c listener) {
		loader.displayImage(uri, view, new SimpleImageLoadingListener() {
			@Override
			public void onLoadingComplete(String imageUri, View v, Bitmap loadedImage) {
				listener.a(imageUri, v, loadedImage);
			}

			@Override
			public void onLoadingFailed(String imageUri, View v, FailReason failReason) {
				listener.a(imageUri, v, new com.e.a.b.a.b(failReason));
			}
		});
	}
}
