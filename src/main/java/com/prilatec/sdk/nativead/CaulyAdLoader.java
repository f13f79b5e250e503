/*
 * Requests native ads from the Cauly SDK for two kinds of host: a BaseNativeAd whose own views get
 * filled in, and a BaseNativeTemplateAd that gets a generated layout. Both load methods share one
 * CaulyCustomAd. Each load gives it fresh ad info and a new listener, starts the request, then
 * moves the ad view under the current host. Results arrive in CaulyNativeCallback or
 * CaulyTemplateCallback, which write the chosen ad into adData. If setup throws, the host's
 * loadNextAd or showNextAd is called instead.
 */
package com.prilatec.sdk.nativead;

import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.prilatec.sdk.AdEntry;
import com.prilatec.sdk.JsonRequester;
import com.fsn.cauly.CaulyAdInfo;
import com.fsn.cauly.CaulyCustomAd;
import com.fsn.cauly.CaulyNativeAdHelper;
import com.fsn.cauly.CaulyNativeAdInfoBuilder;

public class CaulyAdLoader {
    BaseNativeAd nativeAd;
    BaseNativeTemplateAd nativeTemplateAd;
    /**
     * Created on the first load and reused by every later one. destroy does not clear it, so a
     * load after destroy reuses the same object.
     */
    CaulyCustomAd customAd = null;
    private boolean adLoaded = false;
    /**
     * Each callback's onLoadedAd replaces it. The click listeners read linkUrl from it when the
     * click happens, so they open the link of the latest loaded ad.
     */
    CaulyAdData adData;
    private AdEntry entry = null;

    public CaulyAdLoader(){

    }

    /**
     * Releases the SDK's native helper only when some load has already created customAd.
     */
    public void destroy() {
        if (customAd != null) {
            CaulyNativeAdHelper.getInstance().destroy();
        }
    }

    public void loadNativeAd(final BaseNativeAd nativeAd, AdEntry entry, final ViewGroup containerLayout
            , final ImageView mainIcon, final TextView title, final TextView description, final CustomNativeImageView mainImage) {

        this.nativeAd = nativeAd;
        this.entry = entry;

        try {
            // Built from the entry's ad code on every call, so a reused customAd still requests
            // the current entry.
            CaulyAdInfo adInfo = new CaulyNativeAdInfoBuilder(entry.getAdcode())
                    .iconImageID(-1)
                    .mainImageID(-1)
                    .build();
            if (customAd == null){
                customAd = new CaulyCustomAd(nativeAd.getContext());
            }
            customAd.setAdInfo(adInfo);
            customAd.setCustomAdListener(
                    new CaulyNativeCallback(this, title, description, nativeAd, mainIcon, mainImage, containerLayout)
            );

            customAd.requestAdData(3, 1);
            // customAd is added as a child of the ad view before any results arrive, leaving the
            // view it was added to by an earlier load.
            if (customAd.getParent() != null) {
                ((ViewGroup) customAd.getParent()).removeView(customAd);
            }
            this.nativeAd.addView(customAd);
        } catch (Exception exception) {
            JsonRequester.logNetwork("5d0d57c2-11db-4ef1-b6b7-ae0fca302a63", "Exception loadNativeAd");
            this.nativeAd.loadNextAd("5d0d57c2-11db-4ef1-b6b7-ae0fca302a63");
        }
    }

    public void loadNativeTemplate(final BaseNativeTemplateAd nativeTemplateAd, AdEntry entry, final ViewGroup containerLayout, final int bgColor, final int titleColor, final int bodyColor) {
        this.nativeTemplateAd = nativeTemplateAd;
        this.entry = entry;
        try {
            CaulyAdInfo adInfo = new CaulyNativeAdInfoBuilder(entry.getAdcode())
                    .iconImageID(-1)
                    .mainImageID(-1)
                    .build();
            if (customAd == null){
                customAd = new CaulyCustomAd(nativeTemplateAd.getContext());
            }
            customAd.setAdInfo(adInfo);
            customAd.setCustomAdListener(
                    new CaulyTemplateCallback(this, containerLayout, nativeTemplateAd, bgColor, titleColor, bodyColor)
            );

            customAd.requestAdData(3, 1);
            if (customAd.getParent() != null) {
                ((ViewGroup) customAd.getParent()).removeView(customAd);
            }
            this.nativeTemplateAd.addView(customAd);
        } catch (Exception exception) {
            JsonRequester.logNetwork("5d0d57c2-11db-4ef1-b6b7-ae0fca302a63", "Exception loadNativeTemp");
            this.nativeTemplateAd.showNextAd("5d0d57c2-11db-4ef1-b6b7-ae0fca302a63");
        }

    }


    /**
     * Inner, non-static class, so the callbacks create it through owner.new and each instance is
     * tied to one loader.
     */
    class CaulyAdData {

        public String title;
        public String description;
        public String iconUrl;
        public String imageUrl;
        public String linkUrl;

        public String adId;
    }
}
