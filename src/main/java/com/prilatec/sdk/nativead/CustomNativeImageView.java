/*
 * Holds the single view an ad's main image is drawn into, chosen by ad type. setupAdView clears
 * any earlier child and nulls all three references. It then creates a Facebook MediaView, a Google
 * MediaView or a stretched ImageView, which fills this layout. Callers must run setupAdView before
 * using a getter, and only the getter for the chosen type returns non-null.
 */
package com.prilatec.sdk.nativead;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.facebook.ads.MediaView;

public class CustomNativeImageView extends RelativeLayout {

    /**
     * Kept for creating the child views in setupAdView.
     */
    private Context context;
    private ImageView imageView;

    /*
     * 페이스북 mediaView
     */
    private MediaView facebookMediaView;
    /*
     * 구글 mediaView
     */
    private com.google.android.gms.ads.formats.MediaView googleMediaView;

    public CustomNativeImageView(Context context) {
        super(context);
        this.context = context;
    }

    public CustomNativeImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public CustomNativeImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    /**
     * The Facebook case matches the same adtype string that BaseNativeTemplateAd sends to
     * FacebookAdLoader; "HOUSE" and any unknown type both get the ImageView.
     */
    protected void setupAdView(String adType) {
        // Children and bitmap are released before the views are dropped, so the old ad's content
        // is not held.
        if (facebookMediaView != null) {
            facebookMediaView.removeAllViews();
        }
        if (googleMediaView != null) {
            googleMediaView.removeAllViews();
        }
        if (imageView != null) {
            imageView.setImageBitmap(null);
        }
        // Views of an earlier ad go, so the getters return only this ad's view.
        removeAllViews();
        facebookMediaView = null;
        googleMediaView = null;
        imageView = null;

        // One params object serves every case, since each call adds only one view.
        RelativeLayout.LayoutParams adParam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        switch (adType) {
            case "9868ea6b-5afd-11e7-8214-02c31b446301":
                facebookMediaView = new MediaView(context);
                facebookMediaView.setLayoutParams(adParam);
                facebookMediaView.setBackgroundColor(android.graphics.Color.TRANSPARENT);
                addView(facebookMediaView);
                break;
            case "41350b05-4415-44b2-8e17-b5fe52d1bd6e":
                googleMediaView = new com.google.android.gms.ads.formats.MediaView(context);
                googleMediaView.setLayoutParams(adParam);
                addView(googleMediaView);
                break;
            case "HOUSE":
                imageView = new ImageView(context);
                imageView.setLayoutParams(adParam);
                // FIT_XY stretches the image to fill the layout, ignoring its aspect ratio.
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                addView(imageView);
                break;
            default:
                imageView = new ImageView(context);
                imageView.setLayoutParams(adParam);
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                addView(imageView);
                break;
        }
    }

    protected MediaView getFacebookMediaView() {
        return facebookMediaView;
    }

    protected com.google.android.gms.ads.formats.MediaView getGoogleMediaView() {
        return googleMediaView;
    }

    protected ImageView getImageView() {
        return imageView;
    }
}
