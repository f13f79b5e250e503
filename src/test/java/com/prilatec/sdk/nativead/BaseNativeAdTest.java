/*
 * Covers BaseNativeAd, which fills views the caller supplies with the first network's native ad,
 * or with house content when none fills. load attaches the ad view and a container of caller views
 * to the activity, registers each view and the house text and images, then loads the area. Tests
 * wait on the title text, then check views and the logged network lines. One test drives
 * CaulyAdLoader directly, outside any BaseNativeAd load.
 */
package com.prilatec.sdk.nativead;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prilatec.sdk.AdEntry;
import com.prilatec.sdk.ServedAdTest;
import com.selsara.CozyCamera.R;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BaseNativeAdTest extends ServedAdTest {
    /**
     * The caller views are fields, so each test reads the same instances that load registers.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final ImageView icon = new ImageView(activity);
    private final TextView title = new TextView(activity);
    private final TextView body = new TextView(activity);
    private final CustomNativeImageView image = new CustomNativeImageView(activity);
    private final FrameLayout choices = new FrameLayout(activity);
    private final Button cta = new Button(activity);

    private BaseNativeAd load(String area) {
        LinearLayout container = new LinearLayout(activity);
        // All caller views share one container, which is then registered as the native ad
        // container.
        for (View view : new View[] {icon, title, body, image, choices, cta}) container.addView(view);
        BaseNativeAd ad = new BaseNativeAd(activity);
        LinearLayout root = new LinearLayout(activity);
        root.addView(ad);
        root.addView(container);
        // Both the ad view and the container sit under the activity's content before load starts.
        activity.setContentView(root);
        ad.setNativeAdContainer(container);
        ad.setIconImage(icon);
        ad.setTitleText(title);
        ad.setBodyText(body);
        ad.setMainImage(image);
        ad.setAdChoicesContainer(choices);
        ad.setAdCallToAction(cta);
        // House values are used only when no network fills, as showsHouseAdWhenNoNetworkFills
        // checks.
        ad.setHouseTitleText("House title");
        ad.setHouseBodyText("House body");
        ad.setHouseIconImage(R.drawable.img_btn_ad);
        ad.setHouseMainImage(R.drawable.img_no_photo);
        ad.setAdInfo(area);
        ad.load();
        return ad;
    }

    @Test
    public void fillsCallerViewsFromFirstNetworkThatFills() throws Exception {
        // cauly (order 1, empty code) fails, facebook (2) fills, avocarrot (3) is never asked.
        BaseNativeAd ad = load("native-fallback");
        // The title is the readiness signal, since it changes only when a network or the house ad
        // fills.
        waitFor(() -> "Title fb-native".contentEquals(title.getText()));
        assertEquals("Body fb-native", body.getText().toString());
        assertEquals("Install", cta.getText().toString());
        assertNotNull(icon.getDrawable());
        // The filling network places one child in the main image's media view and one in the
        // choices container.
        assertEquals(1, image.getFacebookMediaView().getChildCount());
        assertEquals(1, choices.getChildCount());
        assertEquals(Arrays.asList("cauly : onFailedAd 200 No filled AD", "facebook : onAdLoaded"), networkEvents());

        // onPause must drop the pending fetch, leaving fetchTask null. onResume fetches again,
        // adding a third network line.
        ad.onPause();
        assertNull(ad.fetchTask);
        ad.onResume();
        waitFor(() -> networkEvents().size() == 3);
        // A reload does not stack a second child in the main image.
        assertEquals(1, image.getChildCount());
    }

    @Test
    public void secondEntryOfTheSameNetworkIsLoadedAfterTheFirstFails() throws Exception {
        load("cauly-twice");
        // Two entries of the same network: the first fails and the second fills, so one network
        // can be tried more than once.
        waitFor(() -> "Title cauly-native".contentEquals(title.getText()));
        assertEquals("Body cauly-native", body.getText().toString());
    }

    @Test
    public void caulyWithOnlyFreeAdsMovesOnToTheNextNetwork() throws Exception {
        load("cauly-free");
        waitFor(() -> "Title fb-free".contentEquals(title.getText()));
        // An answer holding only free ads is logged as null data and treated as a miss, so the
        // next network is asked.
        assertEquals(Arrays.asList("cauly : Data null loaded", "facebook : onAdLoaded"), networkEvents());
    }

    @Test
    public void caulyLoaderLoadsAgainAndThenIntoATemplate() throws Exception {
        AdEntry entry = new AdEntry("");
        entry.setAdcode("cauly-again");
        CaulyAdLoader loader = new CaulyAdLoader();
        BaseNativeAd ad = new BaseNativeAd(activity);
        // Loading twice with one loader must not stop a later template load from the same loader.
        loader.loadNativeAd(ad, entry, new FrameLayout(activity), icon, title, body, image);
        loader.loadNativeAd(ad, entry, new FrameLayout(activity), icon, title, body, image);
        FrameLayout box = new FrameLayout(activity);
        loader.loadNativeTemplate(new BaseNativeTemplateAd(activity), entry, box, 0, 0, 0);
        // The template load is seen complete once the box holds a NativeAdLayout.
        waitFor(() -> box.getChildCount() > 0);
        assertEquals("Title cauly-again", ((NativeAdLayout) box.getChildAt(0)).getTitleView().getText().toString());
    }

    @Test
    public void showsHouseAdWhenNoNetworkFills() throws Exception {
        load("native-none");
        waitFor(() -> "House title".contentEquals(title.getText()));
        assertEquals("House body", body.getText().toString());
        // House icon and main image come from the drawable resources set in load and must decode
        // to bitmaps.
        assertNotNull(((BitmapDrawable) icon.getDrawable()).getBitmap());
        assertNotNull(((BitmapDrawable) image.getImageView().getDrawable()).getBitmap());
        // The call-to-action button is hidden for a house ad.
        assertEquals(View.INVISIBLE, cta.getVisibility());
        // Both networks of this area fail, in entry order, before the house ad is shown.
        assertEquals(Arrays.asList("avocarrot : onAdFailed NO_FILL", "cauly : onFailedAd 200 No filled AD"), networkEvents());
    }
}
