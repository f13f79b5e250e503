/*
 * A LinearLayout that fills caller-supplied native ad views from a server-chosen list of ad
 * entries, with a house ad as the fallback. load builds a URL from currentEntry, which setAdInfo
 * must set first, and runs AdFetchTask. Its background step parses and filters the JSON into
 * sorted AdEntry objects, and onPostExecute stores them and renders the entry at adIndex through
 * the loader that matches its adtype. loadNextAd steps to the following entry, and showHouseAd
 * fills the views from the house text and drawables when the list runs out or the fetch fails.
 * onPause tears down the loaders and the fetch, and onResume starts a new fetch.
 */
package com.prilatec.sdk.nativead;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prilatec.sdk.AdEntry;
import com.prilatec.sdk.AdListener2;
import com.prilatec.sdk.JsonRequester;
import com.prilatec.sdk.device.DeviceInfoCollector;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class BaseNativeAd extends LinearLayout {

    /**
     * Native Ad Container
     */
    private ViewGroup nativeAdContainer;

    /**
     * Icon Image
     */
    private ImageView iconImage;

    /**
     * Title Text
     */
    private TextView titleText;

    /**
     * Body Text
     */
    private TextView bodyText;

    /**
     * Cover Image
     */
    private CustomNativeImageView mainImage;

    /**
     * Ad Choices
     */
    private ViewGroup adChoicesContainer;

    /**
     * CTA(Call To Action) Button
     */
    private Button adCallToAction;

    /**
     * House(Default) Ad Icon Image
     */
    private int houseIconImage;

    /**
     * House(Default) Cover Image
     */
    private int houseMainImage;

    /**
     * House(Default) Title Text
     */
    private String houseTitleText;

    /**
     * House(Default) Body Text
     */
    private String houseBodyText;

    /**
     * At first this is the entry built by setAdInfo, whose values shape the fetch URL; once
     * entries arrive, it is the one being rendered.
     */
    protected AdEntry currentEntry;
    /**
     * Filled by onPostExecute with the sorted, filtered fetch result; it stays null until the
     * first fetch succeeds.
     */
    protected List<AdEntry> adEntries;
    /**
     * Taken from setAdInfo's entry. When it is not empty, the fetch keeps only ads whose order
     * equals it.
     */
    protected String directNo;

    /**
     * The loader of each network's latest attempt; renderAd makes a fresh one for every entry it
     * tries, and onPause destroys and clears these.
     */
    private CaulyAdLoader caulyLoader = null;
    private FacebookAdLoader facebookLoader = null;
    private NativeAssetsLoader nativeAssetsLoader = null;

    /**
     * Position in adEntries of the entry being rendered; it outlives fetches and wraps to 0 after
     * the house ad.
     */
    private int adIndex = 0;
    /**
     * Non-null while a fetch is pending or finished. onResume starts a new one only when this is
     * null or cancelled.
     */
    AdFetchTask fetchTask;

    /**
     * Told through onAdFailed when the fetch fails; nothing in this class reports success to it.
     */
    private AdListener2 compassAdListener = null;

    public BaseNativeAd(Context context) {
        super(context);
        init();
    }

    public BaseNativeAd(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Must run before load, because the entry it builds supplies both the fetch URL and directNo.
     */
    public void setAdInfo(String adId) {
        currentEntry = new AdEntry(adId);
        directNo = currentEntry.getDirectNo();

    }

    protected void init() {
        // Every constructor goes through here, so each new view sends the device info once.
        new DeviceInfoCollector(this.getContext()).sendDeviceInfo();

        this.removeAllViews();
    }

    /**
     * Native Ad Container View
     *
     * @param view - ViewGroup
     */
    public void setNativeAdContainer(ViewGroup view) {
        this.nativeAdContainer = view;
    }

    /**
     * The getters return whatever the caller set, possibly null; each loader call and showHouseAd
     * receive them as they stand.
     */
    protected ViewGroup getNativeAdContainer() {
        return nativeAdContainer;
    }

    /**
     * Native Ad Icon Image Set View
     *
     * @param view - ImageView
     */
    public void setIconImage(ImageView view) {
        this.iconImage = view;
    }

    protected ImageView getIconImage() {
        return iconImage;
    }

    /**
     * Native Ad Title Text Set View
     *
     * @param view - TextView
     */
    public void setTitleText(TextView view) {
        this.titleText = view;
    }

    protected TextView getTitleText() {
        return titleText;
    }

    /**
     * Native Ad Body Text Set View
     *
     * @param view - TextView
     */
    public void setBodyText(TextView view) {
        this.bodyText = view;
    }

    protected TextView getBodyText() {
        return bodyText;
    }

    /**
     * Native Ad Image Set View
     *
     * @param view - CustomNativeImageView(Custom View)
     */
    public void setMainImage(CustomNativeImageView view) {
        this.mainImage = view;
    }

    protected CustomNativeImageView getMainImage() {
        return mainImage;
    }

    /**
     * Ad Choices Container View
     *
     * @param view - ViewGroup
     */
    public void setAdChoicesContainer(ViewGroup view) {
        this.adChoicesContainer = view;
    }

    protected ViewGroup getAdChoicesContainer() {
        return adChoicesContainer;
    }

    /**
     * Native Ad CTA(Call To Action) Button Set View
     *
     * @param view - Button
     */
    public void setAdCallToAction(Button view) {
        this.adCallToAction = view;
    }

    protected Button getAdCallToAction() {
        return adCallToAction;
    }

    /**
     * House Ad Title Text Set View
     *
     * @param value - String
     */
    public void setHouseTitleText(String value) {
        this.houseTitleText = value;
    }

    protected String getHouseTitleText() {
        return houseTitleText;
    }

    /**
     * House Ad Body Text Set View
     *
     * @param value - String
     */
    public void setHouseBodyText(String value) {
        this.houseBodyText = value;
    }

    protected String getHouseBodyText() {
        return houseBodyText;
    }

    /**
     * House Ad Icon Image Resource
     *
     * @param value - int
     */
    public void setHouseIconImage(int value) {
        this.houseIconImage = value;
    }

    protected int getHouseIconImage() {
        return houseIconImage;
    }

    /**
     * House Ad Cover Image Resource
     *
     * @param value - int
     */
    public void setHouseMainImage(int value) {
        this.houseMainImage = value;
    }

    protected int getHouseMainImage() {
        return houseMainImage;
    }

    /**
     * Needs the title, body, icon and main image views to be set, or it throws. The house strings
     * go in as given, the icon and cover ids are decoded as drawable resources, and
     * setupAdView("HOUSE") is called on the cover view before its bitmap is set.
     */
    private void showHouseAd() {
        this.getTitleText().setText(getHouseTitleText());
        this.getBodyText().setText(getHouseBodyText());

        Bitmap iconSource = BitmapFactory.decodeResource(getContext().getResources(), getHouseIconImage());
        this.getIconImage().setImageBitmap(iconSource);

        Bitmap imageSource = BitmapFactory.decodeResource(getContext().getResources(), getHouseMainImage());
        this.getMainImage().setupAdView("HOUSE");
        this.getMainImage().getImageView().setImageBitmap(imageSource);
    }

    /**
     * The URL comes from currentEntry as it is at the time of the call; after a fetch, that is the
     * entry rendered last.
     */
    public void load() {
        fetchTask = new AdFetchTask(JsonRequester.buildUrl(currentEntry), getContext());
        fetchTask.execute();
    }

    protected void setCompassAdListener(AdListener2 adListener) {
        this.compassAdListener = adListener;
    }

    /**
     * Moves to the next entry, clearing this layout's child views first; past the last entry it
     * shows the house ad and rewinds to 0. With three entries and adIndex 2, the call makes it 3,
     * shows the house ad and leaves adIndex at 0 for the next fetch or call.
     */
    protected void loadNextAd(String adType) {
        adIndex++;
        this.removeAllViews();
        if (adIndex < adEntries.size()) {
            currentEntry = adEntries.get(adIndex);
            renderAd(currentEntry.getAdtype());
        } else {
            showHouseAd();
            adIndex = 0;
        }
    }

    /**
     * Makes a fresh loader for currentEntry's adtype and hands it this view plus the caller-set
     * views it fills. The Cauly loader gets no ad choices or CTA view, and the NativeAssetsLoader
     * gets no ad choices view. Any other adtype renders nothing and only advances adIndex.
     */
    private void renderAd(String adType) {
        switch (adType) {
            case "9868ea6b-5afd-11e7-8214-02c31b446301":
                facebookLoader = new FacebookAdLoader();
                facebookLoader.loadNativeAd(this, currentEntry, getNativeAdContainer(), getIconImage(), getTitleText(),
                        getBodyText(), getMainImage(), getAdChoicesContainer(), getAdCallToAction());

                break;
            case "5d0d57c2-11db-4ef1-b6b7-ae0fca302a63":
                caulyLoader = new CaulyAdLoader();
                caulyLoader.loadNativeAd(this, currentEntry, getNativeAdContainer(), getIconImage(), getTitleText(),
                        getBodyText(), getMainImage());

                break;
            case "da598e98-9f71-11e7-8214-02c31b446301":
                nativeAssetsLoader = new NativeAssetsLoader();
                nativeAssetsLoader.loadNativeAd(this, currentEntry, getNativeAdContainer(), getIconImage(), getTitleText(),
                        getBodyText(), getMainImage(), getAdCallToAction());

                break;

            default:
                adIndex++;
                break;
        }
    }

    /**
     * Fetches and parses the ad list off the main thread, then renders the chosen entry on the
     * main thread. A failure is signalled by setting failed and cancelling, so AsyncTask then
     * calls onCancelled instead of onPostExecute.
     */
    private class AdFetchTask extends AsyncTask<Void, Void, List<AdEntry>> {

        private String adUrl;
        private Context context;
        private boolean failed = false;

        /**
         * These values are reset for each ad, so a field missing from one ad is left empty.
         */
        private String adcode = "", pubid = "", passback = "",
                adtype = "",
                advidx = "", areaidx = "",
                adweight = "", order = "",
                width = "", height = "",  reserved = "", zoneid="";


        public AdFetchTask(String url, Context context) {
            this.adUrl = url;
            this.context = context;
        }

        @Override
        protected List<AdEntry> doInBackground(Void... params) {
            List<AdEntry> adList = new ArrayList<>();
            try {
                JSONObject jsonResponse = new JsonRequester().requestJson(adUrl);
                JsonRequester.logNetwork("", "AD_URL : " + adUrl);
                if (jsonResponse == null) {
                    failed = true;
                    this.cancel(true);
                }
                String command = jsonResponse.getString("command");

                if (!command.equals("ok")) {
                    failed = true;
                    this.cancel(true);
                }

                // The keys of ads are only iterated, never interpreted; each value is read as one
                // ad object.
                JSONObject rawAds = jsonResponse.getJSONObject("ads");
                Iterator<String> it = rawAds.keys();
                // First pass: zoneid becomes the areaidx of an ad whose order is "1". With several
                // such ads the last one iterated wins, and with none it stays empty; every entry
                // built below gets this same zoneid.
                while (it.hasNext()) {
                    JSONObject rawAd = rawAds.getJSONObject(it.next());
                    if (rawAd.has("areaidx") && rawAd.has("order") && rawAd.getString("order").equals("1")) {
                        zoneid = rawAd.getString("areaidx");
                    }
                }

                it = rawAds.keys();
                while (it.hasNext()) {
                    JSONObject rawAd = rawAds.getJSONObject(it.next());
                    // reserved and zoneid are not reset here, so zoneid keeps its first-pass value
                    // for every ad.
                    adcode = pubid = passback = adtype = advidx = areaidx = adweight = order = width = height = "";
                    if (rawAd.has("adcode")) {
                        adcode = rawAd.getString("adcode");
                    }
                    if (rawAd.has("pubid")) {
                        pubid = rawAd.getString("pubid");
                    }
                    if (rawAd.has("passback")) {
                        passback = rawAd.getString("passback");
                    }
                    if (rawAd.has("adtype")) {
                        adtype = rawAd.getString("adtype");
                    }
                    if (rawAd.has("advidx")) {
                        advidx = rawAd.getString("advidx");
                    }
                    if (rawAd.has("areaidx")) {
                        areaidx = rawAd.getString("areaidx");
                    }
                    if (rawAd.has("adweight")) {
                        adweight = rawAd.getString("adweight");
                    }
                    if (rawAd.has("order")) {
                        order = rawAd.getString("order");
                    }
                    if (rawAd.has("width")) {
                        width = rawAd.getString("width");
                    }
                    if (rawAd.has("height")) {
                        height = rawAd.getString("height");
                    }
                    AdEntry entry = new AdEntry("");
                    entry.setZoneid(zoneid);
                    entry.setWidth(width);
                    entry.setHeight(height);
                    entry.setAdcode(adcode);
                    entry.setPubid(pubid);
                    entry.setAdtype(adtype);
                    entry.setAdvidx(advidx);
                    entry.setAreaidx(areaidx);
                    entry.setOrder(order);

                    // Only the three adtypes that renderAd handles are kept. When directNo is set,
                    // only ads whose order equals it pass: with directNo "2" and orders "1", "2"
                    // and "3", just the order "2" ad is listed.
                    switch (adtype) {
                        case "9868ea6b-5afd-11e7-8214-02c31b446301":
                        case "5d0d57c2-11db-4ef1-b6b7-ae0fca302a63":
                        case "da598e98-9f71-11e7-8214-02c31b446301":
                            if(!directNo.equals("")) {
                                if(entry.getOrder().equals(directNo)){
                                    adList.add(entry);
                                }
                            } else {
                                adList.add(entry);
                            }

                            break;
                        default:
                            break;
                    }
                }

                // Having no usable ad counts as failure, which leads to the house ad through
                // onCancelled.
                if (adList.size() < 1) {
                    JsonRequester.logNetwork("", "adList null");

                    failed = true;
                    this.cancel(true);
                }

            } catch (Exception e) {
                failed = true;
                this.cancel(true);
            }

            // The sort fixes the sequence that adIndex walks. It also runs after a failure, but a
            // cancelled task's result never reaches onPostExecute.
            Collections.sort(adList, new JsonRequester.OrderComparator());

            for (AdEntry ae : adList) {
                JsonRequester.logNetwork("", "BaseAdView log : " + ae.toString());
            }

            return adList;
        }

        @Override
        protected void onPostExecute(List<AdEntry> adEntries) {
            super.onPostExecute(adEntries);
            // An empty list cannot reach here, because doInBackground cancels in that case; any
            // other throw while rendering is only logged.
            try {
                BaseNativeAd.this.adEntries = adEntries;
                // adIndex is not reset here, so a fetch after onPause resumes at the earlier
                // position, or at the first entry when the new list is shorter.
                if (adIndex >= BaseNativeAd.this.adEntries.size()) {
                    adIndex = 0;
                }
                currentEntry = BaseNativeAd.this.adEntries.get(adIndex);
                // Clears this layout's children before the loader renders the chosen entry.
                BaseNativeAd.this.removeAllViews();
                renderAd(currentEntry.getAdtype());

            } catch (Exception e) {
                JsonRequester.logNetwork("", "AsyncTask onPostExecute Error");
                e.printStackTrace();
            }
        }

        @Override
        protected void onCancelled() {
            // Acts only on a failure flagged by doInBackground. A cancel from onPause leaves
            // failed false, so no house ad is shown and the listener hears nothing.
            if (failed) {
                try {
                    JsonRequester.logNetwork("", "Fail Load AD");
                    showHouseAd();
                    if (compassAdListener != null) {
                        compassAdListener.onAdFailed();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Destroys each loader still held and cancels the fetch, nulling them all so that onResume
     * finds no task and fetches anew.
     */
    public void onPause() {
        if (getContext() != null) {
            if (facebookLoader != null) {
                facebookLoader.destroy();
                facebookLoader = null;
            }

            if (caulyLoader != null) {
                caulyLoader.destroy();
                caulyLoader = null;
            }

            if (nativeAssetsLoader != null) {
                nativeAssetsLoader.destroy();
                nativeAssetsLoader = null;
            }

            if (fetchTask != null) {
                fetchTask.cancel(true);
                fetchTask = null;
            }
        }
    }

    /**
     * Starts a fetch when none exists or the last one was cancelled; after a completed fetch with
     * no onPause in between, it does nothing.
     */
    public void onResume() {
        if (getContext() != null) {
            if (fetchTask == null) {
                load();
            } else if (fetchTask.isCancelled()) {
                load();
            }
        }
    }

}
