/*
 * Builds a fixed native ad card in code inside a RelativeLayout. A 300 dp tall background
 * container holds a 200 dp media area at the top, a square icon below it, a title and body to the
 * icon's right, and a call-to-action button under the icon. For one network code it also holds an
 * empty AdChoices box. Callers set the background colour, call buildLayout once with a mediation
 * code, then fetch the child views through the getters to fill them. Every view stays null until
 * buildLayout runs.
 */
package com.prilatec.sdk.nativead;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.method.ScrollingMovementMethod;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.ads.MediaView;

public class NativeAdLayout extends RelativeLayout {

    private RelativeLayout container;

    private TextView titleView;
    private TextView bodyView;
    /** CTA */
    private Button ctaButton;
    /** ImageView Or MediaView */
    private MediaView mediaView;
    private ImageView imageView;

    private ImageView iconView;

    /**
     * Read only by buildLayout, so setBgColor must come before it. The default of 0 is a fully
     * transparent colour.
     */
    private int bgColor;
    private RelativeLayout adChoiceView;

    private Context context;

    public NativeAdLayout(Context context) {
        super(context);
        this.context = context;
    }

    public NativeAdLayout(Context context, AttributeSet attr) {
        super(context, attr);
        this.context = context;
    }

    public NativeAdLayout(Context context, AttributeSet attr, int defStyle) {
        super(context, attr, defStyle);
        this.context = context;
    }

    protected int getBgColor() {
        return bgColor;
    }

    protected void setBgColor(int bgColor) {
        this.bgColor = bgColor;
    }

    /**
     * Child ids 1 to 6 are fixed integers that only the RelativeLayout rules inside this container
     * use. Widths and heights are in dp, but margins are raw pixels.
     */
    protected void buildLayout(String mediationCode){
        container = new RelativeLayout(context);

        //set Container
        container.setBackgroundColor(getBgColor());
        // applyDimension turns dp into pixels for the screen density. At a density of 2.0, 300 dp
        // becomes 600 px, then is cast to an int.
        RelativeLayout.LayoutParams containerParams =
                new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT
                        , (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 300, getResources().getDisplayMetrics()));
        container.setLayoutParams(containerParams);

        //set ImageView Or MediaView
        RelativeLayout.LayoutParams objectParams =
                new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT
                        , (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 200, getResources().getDisplayMetrics()));
        // Only the code that matches FacebookAdLoader's log code gets a MediaView. "HOUSE" and
        // every other code, including the Cauly and native assets codes, get an ImageView. After
        // one call, exactly one of mediaView and imageView is set, and the getter for the other
        // returns null.
        switch (mediationCode) {
            case "9868ea6b-5afd-11e7-8214-02c31b446301":
                mediaView = new MediaView(context);
                mediaView.setId(1);
                mediaView.setLayoutParams(objectParams);
                mediaView.setBackgroundColor(Color.TRANSPARENT);
                objectParams.addRule(RelativeLayout.ALIGN_TOP);
                container.addView(mediaView);
                break;
            case "HOUSE":
            default:
                imageView = new ImageView(context);
                imageView.setId(1);
                imageView.setLayoutParams(objectParams);
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                objectParams.addRule(RelativeLayout.ALIGN_TOP);
                container.addView(imageView);
                break;
        }

        //set Icon
        int mediaViewId = 0;
        // Both switch branches set id 1, so the fallback of 1 agrees with them and the icon sits
        // below the media area in every case.
        if (mediaView != null)
            mediaViewId = mediaView.getId();
        else if (imageView != null)
            mediaViewId = imageView.getId();
        else
            mediaViewId = 1;
        iconView = new ImageView(context);
        iconView.setId(2);

        RelativeLayout.LayoutParams iconParams =
                new RelativeLayout.LayoutParams((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 65, getResources().getDisplayMetrics())
                        , (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 65, getResources().getDisplayMetrics()));
        // These margins are pixels, not dp, so they look smaller on denser screens.
        iconParams.setMargins(20, 20, 10, 8);
        iconParams.addRule(RelativeLayout.BELOW, mediaViewId);
        iconView.setLayoutParams(iconParams);
        container.addView(iconView);

        //set TitleView
        titleView = new TextView(context);
        titleView.setId(3);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        titleView.setMaxLines(2);
        titleView.setTypeface(null, Typeface.BOLD);

        RelativeLayout.LayoutParams titleParams =
                new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT
                        , RelativeLayout.LayoutParams.WRAP_CONTENT);
        titleParams.setMargins(10, 20, 20, 3);
        titleParams.addRule(RelativeLayout.BELOW, mediaViewId);
        // Ids 2 and 3 place the title to the right of the icon. The body and button rules below
        // refer to these ids, so any renumbering must keep them distinct.
        titleParams.addRule(RelativeLayout.RIGHT_OF, iconView.getId());
        titleParams.addRule(RelativeLayout.ALIGN_BASELINE, iconView.getId());
        titleView.setLayoutParams(titleParams);
        container.addView(titleView);

        //set BodyView
        bodyView = new TextView(context);
        bodyView.setId(4);
        bodyView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        bodyView.setMaxLines(2);

        RelativeLayout.LayoutParams bodyParams =
                new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT
                        , RelativeLayout.LayoutParams.WRAP_CONTENT);
        bodyParams.setMargins(10,2, 20,4);
        // A scrolling movement method lets a body longer than two lines scroll inside its box
        // instead of being cut off.
        bodyView.setMovementMethod(new ScrollingMovementMethod());
        bodyParams.addRule(RelativeLayout.BELOW, titleView.getId());
        bodyParams.addRule(RelativeLayout.RIGHT_OF, iconView.getId());

        bodyView.setLayoutParams(bodyParams);
        container.addView(bodyView);

        //set CTA Button
        ctaButton = new Button(context);
        ctaButton.setId(5);
        ctaButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        ctaButton.setPadding(0,0,0,0);

        // The 18 dp tall button spans the width under the icon, and zero padding leaves that whole
        // height for the 11 sp text.
        RelativeLayout.LayoutParams ctaParams =
                new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT
                        , (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 18, getResources().getDisplayMetrics()));
        ctaParams.setMargins(20,4,20,6);
        ctaParams.addRule(RelativeLayout.BELOW, iconView.getId());

        ctaButton.setLayoutParams(ctaParams);
        container.addView(ctaButton);

        //set AdChoice
        if (mediationCode.equals("9868ea6b-5afd-11e7-8214-02c31b446301")) {
            adChoiceView = new RelativeLayout(context);
            adChoiceView.setId(6);

            RelativeLayout.LayoutParams adChoiceParams =
                    new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT
                            , RelativeLayout.LayoutParams.WRAP_CONTENT);

            adChoiceParams.setMargins(10, 20, 20, 20);
            adChoiceParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, bodyView.getId());

            adChoiceView.setLayoutParams(adChoiceParams);
            container.addView(adChoiceView);
        }

        // The whole card is one child of this view, so a second call to buildLayout would add a
        // second card.
        addView(container);
    }

    protected MediaView getFacebookMediaView() {
        return mediaView;
    }

    protected ImageView getImageView() { return imageView; }

    protected ImageView getIconView() {
        return iconView;
    }

    protected TextView getTitleView() {
        return titleView;
    }

    protected TextView getBodyView() {
        return bodyView;
    }

    protected Button getCtaBtn() {
        return ctaButton;
    }

    protected RelativeLayout getAdChoiceView() {
        return adChoiceView;
    }
}
