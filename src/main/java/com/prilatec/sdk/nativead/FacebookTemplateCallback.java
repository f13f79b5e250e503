/*
 * Listener for a Facebook native ad that builds a fresh NativeAdLayout on every load, instead of
 * filling views the caller owns. On load it confirms that the ad is still the owner's current one
 * and unbinds any earlier registration. It fills the layout's texts and icon in the caller's
 * colours, binds the cover and the AdChoices label, and styles the call-to-action as a rounded,
 * outlined button. It then registers the container for clicks and makes the layout the container's
 * only child. On error it logs and calls showNextAd on the owner's nativeTemplateAd.
 */
package com.prilatec.sdk.nativead;

import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.prilatec.sdk.JsonRequester;
import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;

import java.util.Arrays;

/**
 * Builds a NativeAdLayout for a loaded Facebook native ad: the cover in its MediaView, the
 * AdChoices label in its holder, the caller's colors, then adds it to the container. On error it
 * asks the owner's nativeTemplateAd for the next ad.
 */
class FacebookTemplateCallback implements AdListener {
    final FacebookAdLoader owner;
    final ViewGroup container;
    final BaseNativeTemplateAd nativeTemplateAd;
    /**
     * These colours are packed ARGB ints, applied to the new layout on each load.
     */
    final int bgColor;
    final int titleColor;
    final int bodyColor;
    final int ctaTextColor;
    final int ctaStrokeColor;
    final int ctaBackgroundColor;

    FacebookTemplateCallback(FacebookAdLoader owner, ViewGroup container, BaseNativeTemplateAd nativeTemplateAd, int bgColor, int titleColor,
                             int bodyColor, int ctaTextColor, int ctaStrokeColor, int ctaBackgroundColor) {
        this.owner = owner;
        this.container = container;
        this.nativeTemplateAd = nativeTemplateAd;
        this.bgColor = bgColor;
        this.titleColor = titleColor;
        this.bodyColor = bodyColor;
        this.ctaTextColor = ctaTextColor;
        this.ctaStrokeColor = ctaStrokeColor;
        this.ctaBackgroundColor = ctaBackgroundColor;
    }

    @Override
    public void onError(Ad ad, AdError error) {
        JsonRequester.logNetwork("9868ea6b-5afd-11e7-8214-02c31b446301", "onError : " + error.getErrorMessage());
        owner.nativeTemplateAd.showNextAd("9868ea6b-5afd-11e7-8214-02c31b446301");
    }

    @Override
    public void onAdLoaded(Ad ad) {
        // A result for an ad the loader has since destroyed or replaced is dropped.
        if (owner.facebookAd == null || owner.facebookAd != ad) {
            return;
        }
        NativeAd facebookAd = owner.facebookAd;
        // Unregistering drops any click binding left from an earlier load, before registration
        // happens again below.
        facebookAd.unregisterView();

        // A new layout is built for each load, so no text, icon or AdChoices label from an earlier
        // ad carries over into this one.
        NativeAdLayout layout = new NativeAdLayout(nativeTemplateAd.getContext());
        layout.setBgColor(bgColor);
        // The Facebook code gives the layout a MediaView and an AdChoices holder.
        layout.buildLayout("9868ea6b-5afd-11e7-8214-02c31b446301");

        TextView tvHeadline = layout.getTitleView();
        tvHeadline.setText(facebookAd.getAdTitle());
        tvHeadline.setTextColor(titleColor);

        TextView tvContext = layout.getBodyView();
        tvContext.setText(facebookAd.getAdBody());
        tvContext.setTextColor(bodyColor);

        ImageView mIcon = layout.getIconView();
        NativeAd.downloadAndDisplayImage(facebookAd.getAdIcon(), mIcon);

        layout.getFacebookMediaView().setNativeAd(facebookAd);
        layout.getAdChoiceView().addView(new AdChoicesView(nativeTemplateAd.getContext(), facebookAd, true));

        Button ctaBtn = layout.getCtaBtn();
        // The button background is a drawable filled with ctaBackgroundColor, with a 5 pixel
        // corner radius and a 1 pixel outline in ctaStrokeColor.
        GradientDrawable gd = new GradientDrawable();
        gd.setColor(ctaBackgroundColor);
        gd.setCornerRadius(5);
        gd.setStroke(1, ctaStrokeColor);
        ctaBtn.setBackground(gd);
        ctaBtn.setTextColor(ctaTextColor);
        ctaBtn.setText(facebookAd.getAdCallToAction());

        // Registration runs before the layout is attached. The listed views belong to the new
        // layout, which sits inside the container once the next lines run.
        facebookAd.registerViewForInteraction(container,
                Arrays.<View>asList(tvHeadline, tvContext, mIcon, layout.getFacebookMediaView(), ctaBtn));
        // Replaces the layout of an earlier load, so a reload does not stack templates.
        container.removeAllViews();
        container.addView(layout);
        JsonRequester.logNetwork("9868ea6b-5afd-11e7-8214-02c31b446301", "onAdLoaded");
    }

    @Override
    public void onAdClicked(Ad ad) {

    }

    @Override
    public void onLoggingImpression(Ad ad) {

    }
}
