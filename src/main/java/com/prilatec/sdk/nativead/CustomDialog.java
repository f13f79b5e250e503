/*
 * Builds and shows an exit-confirmation dialog with a native ad between the title and two buttons.
 * The setters store ad info and house texts and images; loadNativeAd copies them into a new
 * BaseNativeTemplateAd on each load(), so they must be set first. The ad draws into adContainer,
 * which load() places in the dialog layout. The cancel button goes through CloseDialogListener,
 * the back key or an outside touch through the cancel listener, and the confirm button through
 * ExitAppListener. nativeAd and context are package-visible so those listeners can pause the ad
 * and reach the Activity.
 */
package com.prilatec.sdk.nativead;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * 네이티브 광고를 포함한 종료 확인 다이얼로그
 */
public class CustomDialog {

    /**
     * Replaced on every load(); the listeners read it when clicked, so they act on the latest ad.
     */
    BaseNativeTemplateAd nativeAd;
    private String adInfo;
    private String houseTitleText;
    private String houseBodyText;
    private int houseIconImage;
    private int houseMainImage;
    /**
     * Created in the constructor, but load() replaces it before it is used.
     */
    private RelativeLayout adContainer;
    Context context;

    public CustomDialog(Context context) {
        this.context = context;
        adContainer = new RelativeLayout(this.context);
    }

    public void setAdInfo(String adInfo) {
        this.adInfo = adInfo;
    }

    public void setHouseTitleText(String houseTitleText) {
        this.houseTitleText = houseTitleText;
    }

    public void setHouseBodyText(String houseBodyText) {
        this.houseBodyText = houseBodyText;
    }

    public void setHouseIconImage(int houseIconImage) {
        this.houseIconImage = houseIconImage;
    }

    public void setHouseMainImage(int houseMainImage) {
        this.houseMainImage = houseMainImage;
    }

    /**
     * Only the container is added to the dialog, not the ad view itself; the ad is loaded
     * asynchronously into the container, so loading can start before the container is laid out.
     */
    protected void loadNativeAd(){
        nativeAd = new BaseNativeTemplateAd(context);
        nativeAd.setAdInfo(adInfo);
        nativeAd.setNativeAdContainer(adContainer);
        nativeAd.setHouseTitleText(houseTitleText);
        nativeAd.setHouseBodyText(houseBodyText);
        nativeAd.setHouseIconImage(houseIconImage);
        nativeAd.setHouseMainImage(houseMainImage);
        nativeAd.load();
    }

    public void load() {
        // A fresh container for each dialog; the one of an earlier dialog still has its parent.
        adContainer = new RelativeLayout(context);
        loadNativeAd();
        RelativeLayout mainLayout = new RelativeLayout(context);
        RelativeLayout.LayoutParams mainParam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The GradientDrawable below replaces this background to give rounded corners; the padding
        // is in pixels, not dp.
        mainLayout.setBackgroundColor(Color.WHITE);
        mainLayout.setPadding(8, 8, 8, 8);
        mainLayout.setLayoutParams(mainParam);
        GradientDrawable border = new GradientDrawable();
        border.setCornerRadius(10);
        border.setColor(Color.WHITE);
        mainLayout.setBackground(border);

        RelativeLayout titleLayout = new RelativeLayout(context);
        // Ids 1 and 2 exist so the RelativeLayout BELOW rules can stack the title, the ad and the
        // buttons.
        titleLayout.setId(1);
        RelativeLayout.LayoutParams titleParam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 25, context.getResources().getDisplayMetrics()));
        titleLayout.setLayoutParams(titleParam);
        TextView exitText = new TextView(context);
        exitText.setText("종료하시겠습니까?");
        exitText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        RelativeLayout.LayoutParams exitTextParam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        exitTextParam.addRule(RelativeLayout.CENTER_IN_PARENT);
        exitText.setLayoutParams(exitTextParam);
        titleLayout.addView(exitText);
        mainLayout.addView(titleLayout);

        adContainer.setId(2);
        int dpValue = 300;
        // 300dp keeps room for the ad before it arrives; on a screen with density 2.0 this is 600
        // pixels.
        int adHeight = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, dpValue, context.getResources().getDisplayMetrics());
        adContainer.setMinimumHeight(adHeight);
        RelativeLayout.LayoutParams adParam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        adParam.addRule(RelativeLayout.BELOW, titleLayout.getId());
        adContainer.setLayoutParams(adParam);
        mainLayout.addView(adContainer);

        LinearLayout btnLayout = new LinearLayout(context);
        btnLayout.setOrientation(LinearLayout.HORIZONTAL);
        RelativeLayout.LayoutParams btnLayoutParam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        btnLayoutParam.addRule(RelativeLayout.BELOW, adContainer.getId());
        btnLayout.setLayoutParams(btnLayoutParam);

        Button cancelBtn = new Button(context);
        cancelBtn.setBackgroundColor(Color.WHITE);
        cancelBtn.setShadowLayer(Color.parseColor("#FFFFFF"), 0, 0, Color.TRANSPARENT);
        cancelBtn.setText("취소");
        cancelBtn.setTextColor(Color.parseColor("#757575"));
        // setBackground replaces the white color set above with the gray outline.
        cancelBtn.setBackground(createButtonBackground());
        LinearLayout.LayoutParams cancelBtnParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 38, context.getResources().getDisplayMetrics()));
        // Both buttons have weight 1 in a horizontal row, so they split the width evenly.
        cancelBtnParam.weight = 1.0f;
        cancelBtn.setLayoutParams(cancelBtnParam);
        btnLayout.addView(cancelBtn);

        Button confirmBtn = new Button(context);
        confirmBtn.setBackgroundColor(Color.WHITE);
        confirmBtn.setShadowLayer(Color.parseColor("#FFFFFF"), 0, 0, Color.TRANSPARENT);
        confirmBtn.setText("종료");
        confirmBtn.setTextColor(Color.parseColor("#757575"));
        confirmBtn.setBackground(createButtonBackground());
        LinearLayout.LayoutParams confirmBtnParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 38, context.getResources().getDisplayMetrics()));
        confirmBtnParam.weight = 1.0f;
        confirmBtn.setLayoutParams(confirmBtnParam);
        btnLayout.addView(confirmBtn);

        mainLayout.addView(btnLayout);
        // The listeners are set after show(); this works because clicks arrive later on the same
        // thread.
        final Dialog exitDialog = new Dialog(context);
        exitDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        exitDialog.setContentView(mainLayout);
        exitDialog.show();

        cancelBtn.setOnClickListener(new CloseDialogListener(this, exitDialog));
        confirmBtn.setOnClickListener(new ExitAppListener(this));
        // The back key and an outside touch also cancel the dialog; the ad is paused as on cancel.
        exitDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                nativeAd.onPause();
            }
        });

    }


    /**
     * Each call returns a new gray outline drawable with a 2-pixel stroke, so each button has its
     * own instance.
     */
    private Drawable createButtonBackground() {
        ShapeDrawable outline = new ShapeDrawable();
        outline.getPaint().setColor(Color.parseColor("#878787"));
        outline.getPaint().setStrokeWidth(2);
        outline.getPaint().setStyle(Paint.Style.STROKE);
        return outline;
    }

}
