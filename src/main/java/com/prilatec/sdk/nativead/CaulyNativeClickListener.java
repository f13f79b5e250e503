/*
 * Opens the latest Cauly ad's link in a browser when the native container is clicked. The URL is
 * read from the loader's adData at click time.
 */
package com.prilatec.sdk.nativead;

import android.view.View;

import com.fsn.cauly.CaulyBrowserUtil;

class CaulyNativeClickListener implements View.OnClickListener {
    final CaulyNativeCallback listener;

    CaulyNativeClickListener(CaulyNativeCallback listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        CaulyBrowserUtil.openBrowser(listener.nativeAd.getContext(), listener.owner.adData.linkUrl);
    }
}
