/*
 * Loads native ads through the Avocarrot native assets SDK for either a view-filling host or a
 * template host. Each load builds a config that prefetches the icon and image and passes it, with
 * the entry's ad code, to NativeAssetsAdPool.load. The returned ad is kept so that destroy can
 * release it. NativeAssetsViewCallback or NativeAssetsTemplateCallback receives the result. An
 * exception while starting the load moves the host to its next ad.
 */
package com.prilatec.sdk.nativead;

import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.prilatec.sdk.AdEntry;
import com.prilatec.sdk.JsonRequester;
import com.avocarrot.sdk.nativeassets.NativeAssetsAd;
import com.avocarrot.sdk.nativeassets.NativeAssetsAdPool;
import com.avocarrot.sdk.nativeassets.NativeAssetsConfig;

public class NativeAssetsLoader {
    /**
     * Holds only the ad from the most recent load. Each load overwrites it, so destroy releases
     * just that one.
     */
    private NativeAssetsAd assetsAd;

    BaseNativeAd nativeAd;
    BaseNativeTemplateAd nativeTemplateAd;

    public NativeAssetsLoader() {
    }

    public void destroy() {
        if (assetsAd != null)
            assetsAd.destroy();
    }

    public void loadNativeAd(final BaseNativeAd nativeAd, AdEntry entry, final ViewGroup nativeLayout, final ImageView iconImage, final TextView titleText,
                             final TextView descriptionText, final CustomNativeImageView mainImage, final Button callToAction) {
        // request ads to assets sdk here
        this.nativeAd = nativeAd;
        try {
            // The callbacks read the icon and image drawables straight away, with no loading step
            // of their own.
            NativeAssetsConfig.Builder config = new NativeAssetsConfig.Builder()
                    .prefetchIcon(true)
                    .prefetchImage(true);
            assetsAd = NativeAssetsAdPool.load(this.nativeAd.getContext(), entry.getAdcode(), config,
                    new NativeAssetsViewCallback(this, callToAction, titleText, descriptionText, iconImage, mainImage, nativeLayout));
        } catch (Exception e) {
            JsonRequester.logNetwork("da598e98-9f71-11e7-8214-02c31b446301", "Exception loadNativeAd");
            this.nativeAd.loadNextAd("da598e98-9f71-11e7-8214-02c31b446301");
        }

    }

    /**
     * The call-to-action colours arrive as background, text, stroke, but the callback constructor
     * takes background, stroke, text. The call below reorders them to match.
     */
    public void loadNativeTemplate(final BaseNativeTemplateAd nativeTemplate, AdEntry entry, final ViewGroup nativeLayout, final int bgColor, final int titleColor, final int bodyColor,
                                   final int ctaBgColor, final int ctaTextColor, final int ctaStrokeColor) {


        nativeTemplateAd = nativeTemplate;
        try {
            NativeAssetsConfig.Builder config = new NativeAssetsConfig.Builder()
                    .prefetchIcon(true)
                    .prefetchImage(true);
            assetsAd = NativeAssetsAdPool.load(nativeTemplateAd.getContext(), entry.getAdcode(), config,
                    new NativeAssetsTemplateCallback(this, bgColor, titleColor, bodyColor, ctaBgColor, ctaStrokeColor, ctaTextColor, nativeLayout));
        } catch (Exception e) {
            JsonRequester.logNetwork("da598e98-9f71-11e7-8214-02c31b446301", "Exception loadNativeTemp");
            nativeTemplateAd.showNextAd("da598e98-9f71-11e7-8214-02c31b446301");
        }

    }
}
