// Stand-in for the Avocarrot SDK's com.avocarrot.sdk.nativeassets.NativeAssetsAd: a loaded native ad
// whose click and impression views are only kept.
package com.avocarrot.sdk.nativeassets;

import android.view.View;

import java.util.List;

public class NativeAssetsAd {
	private List<View> clickViews;
	private View impressionView;

	NativeAssetsAd() {
	}

	public void registerViewsForClick(List<View> views) {
		clickViews = views;
	}

	public void registerViewForImpression(View view) {
		impressionView = view;
	}

	public void destroy() {
		clickViews = null;
		impressionView = null;
	}
}
