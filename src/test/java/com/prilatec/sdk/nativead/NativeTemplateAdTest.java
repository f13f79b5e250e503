/*
 * Tests BaseNativeTemplateAd, which builds its own NativeAdLayout inside a given container, and
 * CustomDialog, which shows such a template in a dialog with two buttons. Template tests wait for
 * the container to get a child, then read title, call-to-action and media views from it. The
 * dialog test finds buttons by label and checks that one closes the dialog and stops loading,
 * while the other finishes the activity and kills the process.
 */
package com.prilatec.sdk.nativead;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import com.prilatec.sdk.ServedAdTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class NativeTemplateAdTest extends ServedAdTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void templateAddsNativeAdLayoutToContainer() throws Exception {
        // cauly (order 1, empty code) fails, then facebook fills the template.
        FrameLayout container = new FrameLayout(activity);
        BaseNativeTemplateAd ad = new BaseNativeTemplateAd(activity);
        ad.setNativeAdContainer(container);
        // Colours set before load reach the button: RED becomes the fill of its GradientDrawable
        // background and BLUE its text colour.
        ad.setButtonColor(Color.RED);
        ad.setButtonTextColor(Color.BLUE);
        ad.setAdInfo("template");
        ad.load();
        waitFor(() -> container.getChildCount() > 0);
        NativeAdLayout layout = (NativeAdLayout) container.getChildAt(0);
        assertEquals("Title fb-template", layout.getTitleView().getText().toString());
        assertEquals("Install", layout.getCtaBtn().getText().toString());
        assertEquals(Color.RED, ((GradientDrawable) layout.getCtaBtn().getBackground()).getColor().getDefaultColor());
        assertEquals(Color.BLUE, layout.getCtaBtn().getCurrentTextColor());
        assertEquals(1, layout.getFacebookMediaView().getChildCount());
        assertEquals(1, layout.getAdChoiceView().getChildCount());

        // A pause and resume reloads the ad. After the third network line, the container still
        // holds a single layout.
        ad.onPause();
        ad.onResume();
        waitFor(() -> networkEvents().size() == 3);
        assertEquals(1, container.getChildCount());
    }

    @Test
    public void templateMovesOnPastAFailedCaulyAndOnlyFreeCaulyAds() throws Exception {
        // Each pair is an area and the title expected once its first failing or free-only answer
        // has been skipped.
        for (String[] area : new String[][] {{"cauly-twice", "Title cauly-native"}, {"cauly-free", "Title fb-free"}}) {
            FrameLayout container = new FrameLayout(activity);
            BaseNativeTemplateAd ad = new BaseNativeTemplateAd(activity);
            ad.setNativeAdContainer(container);
            ad.setAdInfo(area[0]);
            ad.load();
            // The container is new for each area, so its first child belongs to that area.
            waitFor(() -> container.getChildCount() > 0);
            assertEquals(area[1], ((NativeAdLayout) container.getChildAt(0)).getTitleView().getText().toString());
        }
    }

    @Test
    public void customDialogShowsAdCancelClosesAndConfirmLeaves() throws Exception {
        CustomDialog exit = new CustomDialog(activity);
        exit.setAdInfo("dialog");
        exit.load();
        // load shows the dialog at once, before any ad arrives.
        Dialog shown = ShadowDialog.getLatestDialog();
        assertTrue(shown.isShowing());
        ViewGroup box = exit.nativeAd.getNativeAdContainer();
        waitFor(() -> box.getChildCount() > 0);
        assertEquals("Title avo-dialog", ((NativeAdLayout) box.getChildAt(0)).getTitleView().getText().toString());

        // The first label closes the dialog, clears the ad's loadTask and leaves the activity
        // running.
        button(shown.getWindow().getDecorView(), "취소").performClick();
        assertFalse(shown.isShowing());
        assertNull(exit.nativeAd.loadTask);
        assertFalse(activity.isFinishing());

        // The same CustomDialog can be loaded and shown again after it was closed.
        exit.load();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().cancel();

        CustomDialog again = new CustomDialog(activity);
        again.setAdInfo("dialog");
        again.load();
        // The other label finishes the activity and kills this process, which ShadowProcess
        // records.
        button(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "종료").performClick();
        assertTrue(activity.isFinishing());
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    /**
     * Depth-first search of the view tree for the first Button whose text equals text, or null if
     * none matches.
     */
    private static Button button(View view, String text) {
        if (view instanceof Button && text.contentEquals(((Button) view).getText())) return (Button) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button found = button(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
