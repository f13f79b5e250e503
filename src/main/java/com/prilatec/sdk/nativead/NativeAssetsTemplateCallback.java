/*
 * Turns a loaded native assets ad into a generated card for a template host. onAdLoaded builds a
 * NativeAdLayout with the stored colours and copies the title, text, icon, image and
 * call-to-action from the assets. It gives the button a rounded, bordered background, registers
 * the views for clicks and the container for impressions, and swaps the card into the container.
 * On failure, the template host moves on to its next ad.
 */
package com.prilatec.sdk.nativead;

import android.graphics.drawable.GradientDrawable;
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

class NativeAssetsTemplateCallback implements NativeAssetsAdCallback {
    final NativeAssetsLoader owner;
    final int bgColor;
    final int titleColor;
    final int bodyColor;
    final int ctaBackgroundColor;
    final int ctaStrokeColor;
    final int ctaTextColor;
    final ViewGroup container;

    NativeAssetsTemplateCallback(NativeAssetsLoader owner, int bgColor, int titleColor, int bodyColor, int ctaBackgroundColor, int ctaStrokeColor, int ctaTextColor, ViewGroup container) {
        this.owner = owner;
        this.bgColor = bgColor;
        this.titleColor = titleColor;
        this.bodyColor = bodyColor;
        this.ctaBackgroundColor = ctaBackgroundColor;
        this.ctaStrokeColor = ctaStrokeColor;
        this.ctaTextColor = ctaTextColor;
        this.container = container;
    }

    public void onAdLoaded(NativeAssetsAd nativeAssetsAd, NativeAssets nativeAssets) {
        // The owner's nativeTemplateAd is the host of the latest template load, and its context
        // builds the layout.
        NativeAdLayout layout = new NativeAdLayout(owner.nativeTemplateAd.getContext());
        layout.setBgColor(bgColor);
        // This code takes the default branch of buildLayout, so getImageView below returns a real
        // ImageView.
        layout.buildLayout("da598e98-9f71-11e7-8214-02c31b446301");

        TextView tvHeadline = layout.getTitleView();
        tvHeadline.setText(nativeAssets.getTitle());
        tvHeadline.setTextColor(titleColor);

        TextView tvContext = layout.getBodyView();
        tvContext.setText(nativeAssets.getText());
        tvContext.setTextColor(bodyColor);

        ImageView mIcon = layout.getIconView();
        // These lines assume the ad carries both an icon and an image, which the loader's config
        // asks the SDK to prefetch.
        mIcon.setImageDrawable(nativeAssets.getIcon().getDrawable());

        ImageView mAdImageView = layout.getImageView();
        mAdImageView.setImageDrawable(nativeAssets.getImage().getDrawable());

        Button ctaBtn = layout.getCtaBtn();
        // A solid-colour drawable replaces the button's default background.
        GradientDrawable gd = new GradientDrawable();
        gd.setColor(ctaBackgroundColor); // Changes this drawbale to use a single color instead of a gradient
        // GradientDrawable takes pixel values, so the radius of 5 and the stroke width of 1 are
        // raw pixels.
        gd.setCornerRadius(5);
        gd.setStroke(1, ctaStrokeColor);
        ctaBtn.setBackground(gd);
        ctaBtn.setTextColor(ctaTextColor);
        ctaBtn.setText(nativeAssets.getCallToAction());
        // register the views that should generate a click
        nativeAssetsAd.registerViewsForClick(Arrays.<View>asList(tvHeadline, tvContext, mIcon, mAdImageView, ctaBtn));
        // register the view that holds your native ad
        nativeAssetsAd.registerViewForImpression(container);
        // The layout is added after registration, in place of any from an earlier load. The
        // container, not the layout, is the view registered for impressions.
        container.removeAllViews();
        container.addView(layout);
        JsonRequester.logNetwork("da598e98-9f71-11e7-8214-02c31b446301", "onAdLoaded");
    }

    public void onAdOpened(NativeAssetsAd nativeAssetsAd) {

    }

    public void onAdClicked(NativeAssetsAd nativeAssetsAd) {

    }

    /**
     * Logs the SDK status and asks the template host for its next ad, leaving the container's
     * current children in place.
     */
    public void onAdFailed(NativeAssetsAd assetsAd, ResponseStatus status) {
        JsonRequester.logNetwork("da598e98-9f71-11e7-8214-02c31b446301", "onAdFailed " + status);
        owner.nativeTemplateAd.showNextAd("da598e98-9f71-11e7-8214-02c31b446301");
    }
}
