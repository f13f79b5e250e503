// Stand-in for the Avocarrot SDK's com.avocarrot.sdk.nativeassets.model.NativeAssets: the texts and
// images of a loaded native ad, plain values made from the ad unit id.
package com.avocarrot.sdk.nativeassets.model;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

public class NativeAssets {
	private final String adUnitId;

	public NativeAssets(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public String getTitle() {
		return "Title " + adUnitId;
	}

	public String getText() {
		return "Body " + adUnitId;
	}

	public String getCallToAction() {
		return "Open";
	}

	public Image getIcon() {
		return new Image(adUnitId + "/icon", 64, 64);
	}

	public Image getImage() {
		return new Image(adUnitId + "/image", 320, 180);
	}

	/** A prefetched ad image. */
	public static class Image {
		private final Drawable drawable;

		Image(String url, int width, int height) {
			Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			bitmap.eraseColor(Color.rgb(url.hashCode() & 0xff, 64, (url.hashCode() >> 8) & 0xff));
			drawable = new BitmapDrawable(Resources.getSystem(), bitmap);
		}

		public Drawable getDrawable() {
			return drawable;
		}
	}
}
