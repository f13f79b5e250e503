// Stand-in for the Facebook Audience Network SDK's com.facebook.ads.MediaView: shows the cover image of
// the native ad given to setNativeAd.
package com.facebook.ads;

import android.content.Context;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class MediaView extends RelativeLayout {
	public MediaView(Context context) {
		super(context);
	}

	public void setNativeAd(NativeAd nativeAd) {
		removeAllViews();
		ImageView cover = new ImageView(getContext());
		cover.setScaleType(ImageView.ScaleType.FIT_XY);
		NativeAd.downloadAndDisplayImage(nativeAd.getAdCoverImage(), cover);
		addView(cover, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}
}
