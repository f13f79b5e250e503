// Stand-in for the Cauly SDK's com.fsn.cauly.ImageCacheManager: no download; sets a plain bitmap of one
// colour taken from the image url.
package com.fsn.cauly;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.ImageView;

public class ImageCacheManager {
	private static ImageCacheManager instance;

	public static synchronized ImageCacheManager getInstance(Context context) {
		if (instance == null) instance = new ImageCacheManager();
		return instance;
	}

	public void setImageBitmap(String url, ImageView view) {
		Bitmap bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.rgb(url.hashCode() & 0xff, (url.hashCode() >> 8) & 0xff, 96));
		view.setImageBitmap(bitmap);
	}
}
