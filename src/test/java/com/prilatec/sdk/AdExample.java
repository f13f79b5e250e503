/*
 * A single Robolectric test playing the caller; the server, waitFor and networkEvents are
 * inherited from ServedAdTest. It first runs an interstitial and prints its network events and the
 * dialog it showed, then fills a native ad into plain views, prints the events added since and
 * what landed in the views, and last waits for the device info reports counted by the server.
 */
package com.prilatec.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Looper;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prilatec.sdk.interstitial.BaseInterstitial;
import com.prilatec.sdk.nativead.BaseNativeAd;
import com.prilatec.sdk.nativead.CustomNativeImageView;
import com.selsara.CozyCamera.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Example of the ad library (mvn -q test -Dtest=AdExample): starts the serving stand-in, runs a
 * BaseInterstitial and a BaseNativeAd in an activity and prints what each did.
 */
@RunWith(RobolectricTestRunner.class)
public class AdExample extends ServedAdTest {

    /** A caller's listener that prints each event. */
    static class PrintingListener implements AdListener2 {
        /**
         * Prefixes every printed line so the two ads' events can be told apart.
         */
        final String name;

        PrintingListener(String name) { this.name = name; }

        public void onAdLoaded() { System.out.println(name + ": onAdLoaded"); }

        public void onAdClosed() { System.out.println(name + ": onAdClosed"); }

        public void onAdFailed() { System.out.println(name + ": onAdFailed"); }
    }

    /** The listener setters are protected: a caller hands its listener in through a subclass. */
    static class ExampleInterstitial extends BaseInterstitial {
        ExampleInterstitial(Context context) {
            super(context);
            // Set in the constructor, so the listener is in place before setAdInfo and start.
            setCompassAdListener(new PrintingListener("interstitial"));
        }
    }

    static class ExampleNativeAd extends BaseNativeAd {
        ExampleNativeAd(Context context) {
            super(context);
            setCompassAdListener(new PrintingListener("native"));
        }
    }

    @Test
    public void run() throws Exception {
        System.out.println("serving stand-in: " + server.url());
        // setup() takes the activity through create, start and resume, so it has a window for
        // dialogs and views.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        // Interstitial: area "inter-order" lists adop (no HTML), admob, cauly.
        ExampleInterstitial interstitial = new ExampleInterstitial(activity);
        interstitial.setAdInfo("inter-order");
        interstitial.start();
        // Polls until an AlertDialog exists; the interstitial appears as one here.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        for (String event : networkEvents()) System.out.println("interstitial network: " + event);
        AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
        System.out.println("interstitial shown: " + (shown == null ? "nothing" : shadowOf(shown).getMessage()));
        if (shown != null) shown.dismiss();
        // Dismissing and then idling the main looper runs the queued close handling before the
        // native ad starts.
        shadowOf(Looper.getMainLooper()).idle();

        // Native ad into the caller's views: area "native-fallback" lists cauly (empty code), facebook, avocarrot.
        LinearLayout root = new LinearLayout(activity);
        LinearLayout views = new LinearLayout(activity);
        ImageView icon = new ImageView(activity);
        TextView title = new TextView(activity);
        TextView body = new TextView(activity);
        CustomNativeImageView image = new CustomNativeImageView(activity);
        FrameLayout choices = new FrameLayout(activity);
        Button cta = new Button(activity);
        views.addView(icon);
        views.addView(title);
        views.addView(body);
        views.addView(image);
        views.addView(choices);
        views.addView(cta);
        ExampleNativeAd nativeAd = new ExampleNativeAd(activity);
        root.addView(nativeAd);
        root.addView(views);
        activity.setContentView(root);
        // Each setter tells the ad which of the caller's views to fill.
        nativeAd.setNativeAdContainer(views);
        nativeAd.setIconImage(icon);
        nativeAd.setTitleText(title);
        nativeAd.setBodyText(body);
        nativeAd.setMainImage(image);
        nativeAd.setAdChoicesContainer(choices);
        nativeAd.setAdCallToAction(cta);
        nativeAd.setHouseTitleText("House ad");
        nativeAd.setHouseBodyText("Nothing filled");
        nativeAd.setHouseIconImage(R.drawable.img_btn_ad);
        nativeAd.setHouseMainImage(R.drawable.img_no_photo);
        // Only events after this count are printed, which leaves out the interstitial's.
        int before = networkEvents().size();
        nativeAd.setAdInfo("native-fallback");
        nativeAd.load();
        // Text in the title is taken as the sign that the native ad has filled the views.
        waitFor(() -> title.getText().length() > 0);
        for (String event : networkEvents().subList(before, networkEvents().size())) System.out.println("native network: " + event);
        System.out.println("native ad: title=\"" + title.getText() + "\" body=\"" + body.getText() + "\" button=\""
                + cta.getText() + "\" icon=" + (icon.getDrawable() != null) + " adChoices=" + choices.getChildCount());
        nativeAd.onPause();
        // After onPause, waits until the server has counted at least two device info reports
        // before printing the count.
        waitFor(() -> server.deviceReports.get() >= 2);
        System.out.println("device info reports received by the serving stand-in: " + server.deviceReports.get());
    }
}
