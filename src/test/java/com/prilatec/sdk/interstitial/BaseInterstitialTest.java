/*
 * Exercises BaseInterstitial end to end. Each test names an area, and start attaches a listener
 * that appends loaded, closed or failed to events before calling start() to fetch the area's
 * entries and try them in order. Tests then wait for a shown AlertDialog, a started activity or a
 * recorded event. They check both the listener's events and the per-network log lines from
 * networkEvents.
 */
package com.prilatec.sdk.interstitial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.util.Base64;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.prilatec.sdk.AdEntry;
import com.prilatec.sdk.AdListener2;
import com.prilatec.sdk.JsonRequester;
import com.prilatec.sdk.ServedAdTest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class BaseInterstitialTest extends ServedAdTest {
    /**
     * Shared by every start in a test, so a test that starts several times clears it between
     * cases.
     */
    private final List<String> events = new ArrayList<>();
    /**
     * Set up through its lifecycle so interstitials get a resumed Activity. One case passes the
     * application Context instead and expects failure.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    private void start(String area) {
        start(area, new BaseInterstitial(activity));
    }

    private void start(String area, BaseInterstitial ad) {
        // Listener and area must be in place before start(), which begins the fetch.
        listen(ad).setAdInfo(area);
        ad.start();
    }

    private BaseInterstitial listen(BaseInterstitial ad) {
        ad.setCompassAdListener(new AdListener2() {
            public void onAdLoaded() { events.add("loaded"); }
            public void onAdClosed() { events.add("closed"); }
            public void onAdFailed() { events.add("failed"); }
        });
        return ad;
    }

    @Test
    public void triesEntriesInOrderSkipsFailingNetworkAndShowsFirstFill() throws Exception {
        // Entries come unsorted: adop (1, no HTML: it moves on before it returns), admob (2), cauly (3),
        // and an unsupported network.
        start("inter-order");
        // A shown dialog is the sign that some network filled and displayed its ad.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("AdMob interstitial ca-app-pub-test/inter", shadowOf(shown).getMessage().toString());
        // Only the first entry's failure and the second entry's load are logged. The third entry
        // and the unsupported one are never tried once one fills.
        assertEquals(Arrays.asList("adop : no ad", "google : onAdLoaded"), networkEvents());
        shown.dismiss();
        // events stays empty while the ad is shown and holds only closed after the dismissal.
        waitFor(() -> !events.isEmpty());
        assertEquals(Arrays.asList("closed"), events);
    }

    @Test
    public void reportsFailedWhenEveryNetworkFailsOrTheFetchFails() throws Exception {
        // Every entry here fails, so all four network lines appear in entry order, the listener
        // gets failed, and no dialog is ever shown.
        start("inter-none");
        waitFor(() -> events.contains("failed"));
        assertEquals(Arrays.asList("facebook : onError : No fill", "mobfox : onInterstitialFailed()no fill",
                "dawin : interstitial onAdFailed NO_AD", "cauly : onFailedToReceiveInterstitialAd"), networkEvents());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        events.clear();
        // An unknown area also ends in exactly one failed.
        start("no-such-area");
        waitFor(() -> events.contains("failed"));
        assertEquals(Arrays.asList("failed"), events);

        events.clear();
        // The same area with an application Context rather than an Activity ends in failed as
        // well.
        start("inter-none", new BaseInterstitial(RuntimeEnvironment.getApplication()));
        waitFor(() -> events.contains("failed"));
        assertEquals(Arrays.asList("failed"), events);

        events.clear();
        // An unreachable serving URL makes the fetch itself fail. serve restores the real URL
        // before the next test.
        JsonRequester.setServingUrl("http://127.0.0.1:1/serving/mServing.php");
        start("inter-order");
        waitFor(() -> events.contains("failed"));
        assertEquals(Arrays.asList("failed"), events);
    }

    @Test
    public void loadThatIsNotDirectOnlyReportsLoaded() throws Exception {
        // A hand-built entry, with no fetch involved.
        AdEntry entry = new AdEntry("");
        entry.setAdcode("not-direct");
        // With false as the last argument, each loader only reports loaded to its listener and
        // shows nothing.
        new MobfoxInterstitialLoader().load(listen(new BaseInterstitial(activity)), entry, false);
        new FacebookInterstitial().loadAd(listen(new BaseInterstitial(activity)), entry, false);
        waitFor(() -> events.size() == 2);
        assertEquals(Arrays.asList("loaded", "loaded"), events);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void facebookInterstitialReportsClosed() throws Exception {
        start("inter-facebook");
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        waitFor(() -> !events.isEmpty());
        assertEquals(Arrays.asList("closed"), events);
    }

    @Test
    public void inlineHtmlOpensAdopActivityThatThePageCloses() throws Exception {
        start("inter-html");
        // Inline HTML in the entry is shown by starting InterstitialAdopActivity rather than a
        // dialog.
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(InterstitialAdopActivity.class.getName(), intent.getComponent().getClassName());

        // The captured intent is replayed into a real activity so its WebView can be inspected.
        InterstitialAdopActivity adop = Robolectric.buildActivity(InterstitialAdopActivity.class, intent).setup().get();
        ViewGroup content = adop.findViewById(android.R.id.content);
        WebView web = (WebView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
        // The page is loaded as Base64 data. Decoded, it must equal the adopAdCode extra and
        // contain the call that closes the page.
        String page = new String(Base64.decode(shadowOf(web).getLastLoadData().data, Base64.DEFAULT), "UTF-8");
        assertEquals(intent.getStringExtra("adopAdCode"), page);
        assertTrue(page.contains("adop.closeBtnClick()"));

        ((JsBridge) shadowOf(web).getJavascriptInterface("adop")).closeBtnClick();
        // Calling closeBtnClick on the interface registered as adop, as the page would, finishes
        // the activity.
        assertTrue(adop.isFinishing());
    }
}
