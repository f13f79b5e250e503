/*
 * Starts Facebook Audience Network native ad loads for either a view-filling host or a template
 * host. Each load sets a fresh listener on one shared NativeAd and calls loadAd.
 * FacebookNativeCallback or FacebookTemplateCallback handles the result. Any exception during
 * setup sends the host to its next ad.
 */
package com.prilatec.sdk.nativead;

import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.prilatec.sdk.AdEntry;
import com.prilatec.sdk.JsonRequester;
import com.facebook.ads.NativeAd;

public class FacebookAdLoader {

    BaseNativeAd nativeAd;
    BaseNativeTemplateAd nativeTemplateAd;

    /**
     * Created on the first load with that entry's ad code and reused until destroy sets it back to
     * null. A later entry's ad code therefore takes effect only after destroy.
     */
    NativeAd facebookAd = null;
    private boolean loaded = false;

    public FacebookAdLoader() {
    }

    /**
     * Destroys and unregisters the Facebook ad, then drops it so the next load builds a new one.
     */
    public void destroy() {
        if (facebookAd != null) {
            facebookAd.destroy();
            facebookAd.unregisterView();
            facebookAd = null;
        }
    }

    public void loadNativeAd(final BaseNativeAd nativeAd, AdEntry entry, final ViewGroup nativeLayout, final ImageView iconImage, final TextView titleText,
            final TextView descriptionText, final CustomNativeImageView mainImage, final ViewGroup adChoices, final Button callToAction) {

        this.nativeAd = nativeAd;

        try {
            if (facebookAd == null) {
                facebookAd = new NativeAd(nativeAd.getContext(), entry.getAdcode());
            }
            facebookAd.setAdListener(new FacebookNativeCallback(this, adChoices, callToAction, titleText, descriptionText, iconImage, mainImage, nativeAd, nativeLayout));
            facebookAd.loadAd();
        } catch (Exception e) {
            JsonRequester.logNetwork("9868ea6b-5afd-11e7-8214-02c31b446301", "Exception loadNativeAd");
            this.nativeAd.loadNextAd("9868ea6b-5afd-11e7-8214-02c31b446301");
        }

    }


    /**
     * The call-to-action colours are passed on to the callback as text, stroke, background, an
     * order that differs from this method's parameters.
     */
    public void loadNativeTemplate(final BaseNativeTemplateAd nativeTemplate, AdEntry entry, final ViewGroup nativeLayout, final int bgColor, final int titleColor, final int bodyColor,
            final int ctaTextColor, final int ctaBackgroundColor, final int ctaStrokeColor) {

        this.nativeTemplateAd = nativeTemplate;
        try {
            if (facebookAd == null) {
                facebookAd = new NativeAd(nativeTemplate.getContext(), entry.getAdcode());
            }
            facebookAd.setAdListener(new FacebookTemplateCallback(this, nativeLayout, nativeTemplate, bgColor, titleColor, bodyColor, ctaTextColor, ctaStrokeColor, ctaBackgroundColor));
            facebookAd.loadAd();
        } catch (Exception e) {
            JsonRequester.logNetwork("9868ea6b-5afd-11e7-8214-02c31b446301", "Exception loadNativeTemp");
            this.nativeTemplateAd.showNextAd("9868ea6b-5afd-11e7-8214-02c31b446301");
        }
    }

}
