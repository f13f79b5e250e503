/*
 * Fills a host's own views from a loaded native assets ad. onAdLoaded shows the call-to-action
 * button and copies the title, text, icon, main image and button text into the views. It then
 * registers those five views for clicks and the container for impressions. onAdFailed hides the
 * button and asks the host for its next ad.
 */
package com.prilatec.sdk.nativead;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.prilatec.sdk.JsonRequester;
import com.avocarrot.sdk.mediation.ResponseStatus;
import com.avocarrot.sdk.nativeassets.NativeAssetsAd;
import com.avocarrot.sdk.nativeassets.listeners.NativeAssetsAdCallback;
import com.avocarrot.sdk.nativeassets.model.NativeAssets;

import java.util.Arrays;

class NativeAssetsViewCallback implements NativeAssetsAdCallback {
    final NativeAssetsLoader owner;
    final Button ctaButton;
    final TextView titleView;
    final TextView bodyView;
    final ImageView iconView;
    final CustomNativeImageView nativeImageView;
    final ViewGroup container;

    NativeAssetsViewCallback(NativeAssetsLoader owner, Button ctaButton, TextView titleView, TextView bodyView, ImageView iconView, CustomNativeImageView nativeImageView, ViewGroup container) {
        this.owner = owner;
        this.ctaButton = ctaButton;
        this.titleView = titleView;
        this.bodyView = bodyView;
        this.iconView = iconView;
        this.nativeImageView = nativeImageView;
        this.container = container;
    }

    public void onAdClicked(NativeAssetsAd nativeAssetsAd) {

    }

    public void onAdLoaded(NativeAssetsAd nativeAssetsAd, NativeAssets nativeAssets) {
        // The button is shown here and hidden on failure, so its visibility follows the outcome of
        // the latest load.
        ctaButton.setVisibility(View.VISIBLE);
        titleView.setText(nativeAssets.getTitle());
        bodyView.setText(nativeAssets.getText());
        iconView.setImageDrawable(nativeAssets.getIcon().getDrawable());
        // setupAdView is called with the code string before getImageView is read, and the drawable
        // goes to whatever view that call returns.
        nativeImageView.setupAdView("da598e98-9f71-11e7-8214-02c31b446301");
        ImageView imageView = nativeImageView.getImageView();
        imageView.setImageDrawable(nativeAssets.getImage().getDrawable());
        ctaButton.setText(nativeAssets.getCallToAction());
        // register the views that should generate a click

        nativeAssetsAd.registerViewsForClick(Arrays.<View>asList(titleView, bodyView, iconView, imageView, ctaButton));

        // register the view that holds your native ad
        nativeAssetsAd.registerViewForImpression(container);
        JsonRequester.logNetwork("da598e98-9f71-11e7-8214-02c31b446301", "onAdLoaded");
    }

    public void onAdOpened(NativeAssetsAd nativeAssetsAd) {

    }

    /**
     * A failure leaves the text and images from any earlier load in place and hides only the
     * button.
     */
    public void onAdFailed(NativeAssetsAd assetsAd, ResponseStatus status) {
        ctaButton.setVisibility(View.INVISIBLE);
        JsonRequester.logNetwork("da598e98-9f71-11e7-8214-02c31b446301", "onAdFailed " + status);
        owner.nativeAd.loadNextAd("da598e98-9f71-11e7-8214-02c31b446301");
    }
}
