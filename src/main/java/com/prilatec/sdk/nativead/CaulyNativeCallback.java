/*
 * Receives Cauly results for a BaseNativeAd load and copies the chosen ad into the caller's own
 * views. onLoadedAd scans the SDK's ad list into a fresh CaulyAdData on the owning loader. It then
 * fills the title, body, icon and main image, sets a click listener that opens the ad link, and
 * reports the impression. When no usable entry is found, or the SDK reports a failure, the host's
 * next ad is loaded instead.
 */
package com.prilatec.sdk.nativead;

import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.prilatec.sdk.JsonRequester;
import com.fsn.cauly.CaulyCustomAdListener;
import com.fsn.cauly.ImageCacheManager;

import java.util.HashMap;
import java.util.List;

class CaulyNativeCallback implements CaulyCustomAdListener {
    final CaulyAdLoader owner;
    final TextView titleView;
    final TextView bodyView;
    final BaseNativeAd nativeAd;
    final ImageView iconView;
    final CustomNativeImageView nativeImageView;
    final ViewGroup container;

    CaulyNativeCallback(CaulyAdLoader owner, TextView titleView, TextView bodyView, BaseNativeAd nativeAd, ImageView iconView, CustomNativeImageView nativeImageView, ViewGroup container) {
        this.owner = owner;
        this.titleView = titleView;
        this.bodyView = bodyView;
        this.nativeAd = nativeAd;
        this.iconView = iconView;
        this.nativeImageView = nativeImageView;
        this.container = container;
    }

    @Override
    public void onShowedAd() {

    }

    @Override
    public void onFailedAd(int errorCode, String errorMessage) {
        JsonRequester.logNetwork("5d0d57c2-11db-4ef1-b6b7-ae0fca302a63", " onFailedAd " + errorCode + "  " + errorMessage);
        owner.nativeAd.loadNextAd("5d0d57c2-11db-4ef1-b6b7-ae0fca302a63");
    }

    @Override
    public void onLoadedAd(boolean isChargeable) {
        // A new object for each result, so no field from an earlier load carries into this one.
        owner.adData = owner.new CaulyAdData();

        List<HashMap<String, Object>> list = owner.customAd.getAdsList();
        if (list != null && list.size() > 0) {
            // Every entry whose type is not "100" overwrites the one before it, so the last such
            // entry wins. For types ["100", "200", null] the third entry is kept, because a null
            // type fails the equalsIgnoreCase test.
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
        // With an empty list, or only "100" entries, no entry is kept and the next ad is tried.
        JsonRequester.logNetwork("5d0d57c2-11db-4ef1-b6b7-ae0fca302a63", " Data " + owner.adData.title + " loaded");

        // adId alone decides success, so a kept entry with a null id counts as no ad. The
        // concatenations below show a null field as the text "null" rather than throwing.
        if (owner.adData.adId != null) {
            titleView.setText("" + owner.adData.title);
            bodyView.setText("" + owner.adData.description);
            ImageCacheManager.getInstance(nativeAd.getContext()).setImageBitmap("" + owner.adData.iconUrl, iconView);
            nativeImageView.setupAdView("5d0d57c2-11db-4ef1-b6b7-ae0fca302a63");
            ImageView imageView = nativeImageView.getImageView();
            ImageCacheManager.getInstance(nativeAd.getContext()).setImageBitmap("" + owner.adData.imageUrl, imageView);
            container.setOnClickListener(new CaulyNativeClickListener(this));

            // inform impress to cauly.
            owner.customAd.sendImpressInform(owner.adData.adId);
        } else {
            owner.nativeAd.loadNextAd("5d0d57c2-11db-4ef1-b6b7-ae0fca302a63");
        }
    }

    @Override
    public void onClikedAd() {

    }
}
