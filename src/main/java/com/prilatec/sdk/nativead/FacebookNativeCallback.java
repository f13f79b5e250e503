/*
 * Listener for a Facebook native ad that fills views the caller already laid out, rather than
 * building a layout of its own. On error it logs the message and asks the owner's nativeAd to load
 * the next ad. On load it checks that the ad is still the owner's current one and unbinds any
 * earlier registration. It then fills the title, body, icon, cover and call-to-action, swaps in a
 * fresh AdChoices label and registers the container for clicks. Clicks and impressions get no
 * handling here.
 */
package com.prilatec.sdk.nativead;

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
 * Fills the caller's views when the Facebook native ad loads: texts, icon, the cover in a
 * MediaView and the AdChoices label. On error it asks the owner's nativeAd for the next ad.
 */
class FacebookNativeCallback implements AdListener {
    final FacebookAdLoader owner;
    final ViewGroup adChoicesContainer;
    final Button ctaButton;
    final TextView titleView;
    final TextView bodyView;
    final ImageView iconView;
    final CustomNativeImageView nativeImageView;
    final BaseNativeAd nativeAd;
    final ViewGroup container;

    FacebookNativeCallback(FacebookAdLoader owner, ViewGroup adChoicesContainer, Button ctaButton, TextView titleView, TextView bodyView,
                           ImageView iconView, CustomNativeImageView nativeImageView, BaseNativeAd nativeAd, ViewGroup container) {
        this.owner = owner;
        this.adChoicesContainer = adChoicesContainer;
        this.ctaButton = ctaButton;
        this.titleView = titleView;
        this.bodyView = bodyView;
        this.iconView = iconView;
        this.nativeImageView = nativeImageView;
        this.nativeAd = nativeAd;
        this.container = container;
    }

    @Override
    public void onError(Ad ad, AdError error) {
        JsonRequester.logNetwork("9868ea6b-5afd-11e7-8214-02c31b446301", "onError : " + error.getErrorMessage());
        owner.nativeAd.loadNextAd("9868ea6b-5afd-11e7-8214-02c31b446301");
    }

    @Override
    public void onAdLoaded(Ad ad) {
        // A result for an ad the loader has since destroyed or replaced is dropped.
        if (owner.facebookAd == null || owner.facebookAd != ad) {
            return;
        }
        NativeAd facebookAd = owner.facebookAd;
        // Unregistering first drops any earlier click binding, because the same views are
        // registered again below.
        facebookAd.unregisterView();

        titleView.setText(facebookAd.getAdTitle());
        bodyView.setText(facebookAd.getAdBody());
        NativeAd.downloadAndDisplayImage(facebookAd.getAdIcon(), iconView);
        // The cover is shown through the MediaView of nativeImageView, while the icon is
        // downloaded straight into its ImageView.
        nativeImageView.setupAdView("9868ea6b-5afd-11e7-8214-02c31b446301");
        nativeImageView.getFacebookMediaView().setNativeAd(facebookAd);
        ctaButton.setVisibility(View.VISIBLE);
        ctaButton.setText(facebookAd.getAdCallToAction());

        // Clearing first keeps a single AdChoices label in the holder when a later load fills the
        // same views again.
        adChoicesContainer.removeAllViews();
        adChoicesContainer.addView(new AdChoicesView(nativeAd.getContext(), facebookAd, true));

        // The whole container is the ad view; these views also take clicks.
        facebookAd.registerViewForInteraction(container,
                Arrays.<View>asList(titleView, bodyView, iconView, nativeImageView, ctaButton));
        JsonRequester.logNetwork("9868ea6b-5afd-11e7-8214-02c31b446301", "onAdLoaded");
    }

    @Override
    public void onAdClicked(Ad ad) {

    }

    @Override
    public void onLoggingImpression(Ad ad) {

    }
}
