/*
 * Opens the latest Cauly template ad's link in a browser on click. The URL is taken from the
 * loader's adData at the moment of the click.
 */
package com.prilatec.sdk.nativead;

import android.view.View;

import com.fsn.cauly.CaulyBrowserUtil;

class CaulyTemplateClickListener implements View.OnClickListener {
    final CaulyTemplateCallback listener;

    CaulyTemplateClickListener(CaulyTemplateCallback listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        CaulyBrowserUtil.openBrowser(listener.nativeTemplateAd.getContext(), listener.owner.adData.linkUrl);
    }
}
