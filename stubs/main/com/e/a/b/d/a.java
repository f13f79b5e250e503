// Stand-in for com.e.a.b.d.a of an obfuscated copy of universal-image-loader: UIL 1.9.5's
// BaseImageDownloader.
package com.e.a.b.d;

import android.content.Context;

import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

public class a extends BaseImageDownloader {
	public a(Context context) {
		super(context);
	}
}
