/*
 * Receives Cauly results for a template load and builds the ad view itself instead of filling
 * views the caller supplies. onLoadedAd picks an entry the same way as the native callback. It
 * then replaces the container's children with a new NativeAdLayout coloured from the stored
 * colours, loads the icon and image through the SDK's image cache, sets a click listener and
 * reports the impression. A failure, or a list with no usable entry, moves the template host on to
 * its next ad.
 */
package com.prilatec.sdk.nativead;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.prilatec.sdk.JsonRequester;
import com.fsn.cauly.CaulyCustomAdListener;
import com.fsn.cauly.ImageCacheManager;

import java.util.HashMap;
import java.util.List;

class CaulyTemplateCallback implements CaulyCustomAdListener {
    final CaulyAdLoader owner;
    final ViewGroup container;
    final BaseNativeTemplateAd nativeTemplateAd;
    final int bgColor;
    final int titleColor;
    final int bodyColor;

    CaulyTemplateCallback(CaulyAdLoader owner, ViewGroup container, BaseNativeTemplateAd nativeTemplateAd, int bgColor, int titleColor, int bodyColor) {
        this.owner = owner;
        this.container = container;
        this.nativeTemplateAd = nativeTemplateAd;
        this.bgColor = bgColor;
        this.titleColor = titleColor;
        this.bodyColor = bodyColor;
    }

    @Override
    public void onShowedAd() {

    }

    @Override
    public void onFailedAd(int errorCode, String errorMessage) {
        JsonRequester.logNetwork("5d0d57c2-11db-4ef1-b6b7-ae0fca302a63", " onFailedAd " + errorCode + "  " + errorMessage);
        owner.nativeTemplateAd.showNextAd("5d0d57c2-11db-4ef1-b6b7-ae0fca302a63");
    }

    @Override
    public void onLoadedAd(boolean isChargeable) {
        owner.adData = owner.new CaulyAdData();

        List<HashMap<String, Object>> list = owner.customAd.getAdsList();
        if (list != null && list.size() > 0) {
            // The last entry whose charge type is not "100" wins, and a null type counts as
            // usable.
            for (HashMap<String, Object> data : list) {
                String chargeType = (String) data.get("ad_charge_type");
                if ("100".equalsIgnoreCase(chargeType)) {
                    // skip charge type 100
                } else {
                    owner.adData.adId = (String) data.get("id");
                    owner.adData.title = (String) data.get("title");
                    owner.adData.description = (String) data.get("description");
                    owner.adData.iconUrl = (String) data.get("icon");
                    owner.adData.imageUrl = (String) data.get("image");
                    owner.adData.linkUrl = (String) data.get("linkUrl");
                }
            }
        }
        // If no entry was kept, the next ad is tried.
        JsonRequester.logNetwork("5d0d57c2-11db-4ef1-b6b7-ae0fca302a63", " Data " + owner.adData.title + " loaded");

        if (owner.adData.adId != null) {
            if (container != null) {
                container.removeAllViews();
            }
            // Built with this file's code string, which falls to the default branch of
            // buildLayout. The layout therefore has a plain ImageView, and getImageView below is
            // not null.
            NativeAdLayout layout = new NativeAdLayout(nativeTemplateAd.getContext());
            layout.setBgColor(bgColor);
            layout.buildLayout("5d0d57c2-11db-4ef1-b6b7-ae0fca302a63");

            TextView tvHeadline = layout.getTitleView();
            // The concatenation turns a null title into the text "null" instead of throwing.
            tvHeadline.setText(owner.adData.title +"");
            tvHeadline.setTextColor(titleColor);

            TextView tvContext = layout.getBodyView();
            tvContext.setText("" + owner.adData.description);
            tvContext.setTextColor(bodyColor);

            ImageView mIcon = layout.getIconView();
            ImageCacheManager.getInstance(nativeTemplateAd.getContext()).setImageBitmap("" + owner.adData.iconUrl, mIcon);

            ImageView mAdImageView = layout.getImageView();
            ImageCacheManager.getInstance(nativeTemplateAd.getContext()).setImageBitmap("" + owner.adData.imageUrl, mAdImageView);

            Button ctaBtn = layout.getCtaBtn();
            // CaulyAdData carries no call-to-action text, so the button is made INVISIBLE, which
            // still reserves its space under the icon.
            ctaBtn.setVisibility(View.INVISIBLE);

            // The listener goes on the container, not the layout, so a click anywhere in it opens
            // the link of the latest loaded ad.
            container.setOnClickListener(new CaulyTemplateClickListener(this));
            container.addView(layout);
            // inform impress to cauly.
            owner.customAd.sendImpressInform(owner.adData.adId);
        } else {
            owner.nativeTemplateAd.showNextAd("5d0d57c2-11db-4ef1-b6b7-ae0fca302a63");
        }
    }

    @Override
    public void onClikedAd() {

    }

}
