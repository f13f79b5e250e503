// Stand-in for the Facebook Audience Network SDK's com.facebook.ads.NativeAd: no network.
// A non-empty placement id fills, an empty one fails with NO_FILL; the listener is called on the main
// thread after loadAd returns. Title, body, call to action and images are plain values made from the id.
package com.facebook.ads;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import java.util.List;

public class NativeAd implements Ad {
	private final Context context;
	private final String placementId;
	private AdListener listener;
	private boolean loaded;
	private View registeredView;

	public NativeAd(Context context, String placementId) {
		this.context = context;
		this.placementId = placementId;
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	public void loadAd() {
		final boolean fill = placementId != null && placementId.length() > 0;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				loaded = fill;
				if (listener == null) return;
				if (fill) listener.onAdLoaded(NativeAd.this);
				else listener.onError(NativeAd.this, AdError.NO_FILL);
			}
		});
	}

	public String getAdTitle() {
		return loaded ? "Title " + placementId : null;
	}

	public String getAdBody() {
		return loaded ? "Body " + placementId : null;
	}

	public String getAdCallToAction() {
		return loaded ? "Install" : null;
	}

	public Image getAdIcon() {
		return loaded ? new Image(placementId + "/icon", 64, 64) : null;
	}

	public Image getAdCoverImage() {
		return loaded ? new Image(placementId + "/cover", 320, 180) : null;
	}

	public static void downloadAndDisplayImage(Image image, ImageView view) {
		if (image != null) view.setImageBitmap(image.toBitmap());
	}

	public void registerViewForInteraction(View view, List<View> clickableViews) {
		registeredView = view;
	}

	public void unregisterView() {
		registeredView = null;
	}

	public void destroy() {
		listener = null;
		loaded = false;
	}

	/** An ad image: a plain bitmap of one colour taken from its url. */
	public static class Image {
		private final String url;
		private final int width;
		private final int height;

		Image(String url, int width, int height) {
			this.url = url;
			this.width = width;
			this.height = height;
		}

		Bitmap toBitmap() {
			Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			bitmap.eraseColor(Color.rgb(url.hashCode() & 0xff, (url.hashCode() >> 8) & 0xff, 160));
			return bitmap;
		}
	}
}
