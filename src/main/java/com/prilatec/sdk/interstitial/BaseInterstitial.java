/*
 * Runs a waterfall of interstitial networks from a LinearLayout. start builds a request URL from
 * currentAd. AdLoadTask then fetches JSON off the main thread, keeps entries whose adtype is a
 * supported key (and whose order equals directNo when that is set), and sorts them with
 * OrderComparator. onPostExecute loads the entry at adIndex through a newly made per-network
 * wrapper. Wrappers and their listeners call back into notifyLoaded, tryNextAd, showAd and
 * notifyClosed, which move adIndex and report to the AdListener2 given to setCompassAdListener.
 */
package com.prilatec.sdk.interstitial;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.prilatec.sdk.AdEntry;
import com.prilatec.sdk.AdListener2;
import com.prilatec.sdk.JsonRequester;
import com.prilatec.sdk.device.DeviceInfoCollector;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class BaseInterstitial extends LinearLayout {
    /**
     * One wrapper field per network; loadAd replaces the matching field on each attempt, and
     * showAd picks one by adType.
     */
    private AdmobInterstitial admob = null;
    private CaulyInterstitial cauly = null;
    private FacebookInterstitial facebook = null;
    private MobfoxInterstitialLoader mobfoxLoader =null;
    private TadInterstitial tad = null;
    private InterstitialAdop adop = null;

    private AdLoadTask loadTask;
    private AdListener2 compassListener = null;
    /**
     * Cursor into adEntries; notifyLoaded and an exhausted tryNextAd both reset it to 0.
     */
    private int adIndex = 0;
    /**
     * Type key of the entry last passed to loadAd; it starts as "-1", which matches no case in
     * showAd.
     */
    private String adType = "-1";

    protected List<AdEntry> adEntries;
    protected AdEntry currentAd;

    /**
     * start sets this to true before launching the task, and loadAd passes it to each wrapper as
     * direct, which the listeners read to choose between showing a loaded ad at once and only
     * reporting it.
     */
    private boolean started = false;
    private String errorMessage = "";

    /**
     * Order value copied from the entry in setAdInfo; when non-empty, AdLoadTask keeps only
     * entries whose order equals it.
     */
    protected String directNo;

    public BaseInterstitial(Context context) {
        super(context);
        initAds();
    }

    public BaseInterstitial(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAds();
    }

    public BaseInterstitial(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAds();
    }

    public void setAdInfo(String ad_code)
    {
        // Builds the entry from the given code and copies its direct number, which AdLoadTask
        // later uses to filter the response.
        currentAd = new AdEntry(ad_code);
        directNo = currentAd.getDirectNo();
    }

    /**
     * 광고 정보를 셋팅한다.
     * @param entry AdEntry
     * @param adClickCallback 사용하지 않음
     * use setAdInfo(String entry) instead this.
     */
    @Deprecated
    public void setAdInfo(AdEntry entry, Activity adClickCallback) {
        currentAd = entry;
        directNo = currentAd.getDirectNo();
    }

    private void setAge(int value)
    {
        currentAd.setAge(value);
    }

    private void setGender(String value)
    {
        currentAd.setGender(value);
    }
    private void setKeyword(String value)
    {
        currentAd.setKeyword(value);
    }
    
    protected void initAds() {
        // Every constructor calls this, so device info is sent once per instance as soon as the
        // view is created.
        new DeviceInfoCollector(getContext()).sendDeviceInfo();
    }

    public void start()
    {
        started = true;
        // The URL is built from currentAd, so setAdInfo has to be called before start.
        String requestURL = JsonRequester.buildUrl(currentAd);
        loadTask = new AdLoadTask(requestURL);
        // A new AsyncTask is made for each start, since an AsyncTask instance can be executed only
        // once.
        loadTask.execute();
    }

    protected void showAd()
    {
        errorMessage = "";
        // Dispatches on the key stored by loadAd; a key with no case here, including the initial
        // "-1", shows nothing.
        switch (adType) {
            case "5d0d57c2-11db-4ef1-b6b7-ae0fca302a63":
                cauly.showAd();
                break;
            case "41350b05-4415-44b2-8e17-b5fe52d1bd6e":
                admob.showAd();
                break;
            case "9868ea6b-5afd-11e7-8214-02c31b446301":
                facebook.showAd();
                break;
            case "ea03d8dd-336c-4ad3-880a-8c4eb013a6b5":
                mobfoxLoader.show();
                break;
            case "2d4833cf-330b-11e8-bbc3-02c31b446301":
                adop.Show();
                break;
        }
    }

    protected void setCompassAdListener(AdListener2 listener) {
        compassListener = listener;
    }

    protected void notifyLoaded() {
        errorMessage = "";
        // Resetting the cursor means the list from a later start is read from its first entry.
        adIndex = 0;
        if (compassListener != null) {
            compassListener.onAdLoaded();
        }
    }

    /**
     * Advances to the next entry in sorted order; the adType argument is not read. When entries
     * run out, the cursor returns to 0 and the listener gets onAdFailed.
     */
    protected void tryNextAd(String adType) {
        // 다음 광고 load
        adIndex++;
        // Child views are cleared before each new attempt, as onPostExecute also does.
        this.removeAllViews();
        // Example: with 3 entries and adIndex 2, the increment gives 3, which fails this test, so
        // the cursor goes back to 0 and onAdFailed is sent instead of another load.
        if (adIndex < adEntries.size()) {
            currentAd = adEntries.get(adIndex);
            loadAd(currentAd.getAdtype());
        }else{
            //광고를 다 실패함.
            adIndex = 0;
            if (compassListener != null) {
                compassListener.onAdFailed();
            }
        }
    }

    protected void notifyClosed() {
        if (compassListener != null) {
            compassListener.onAdClosed();
        }
    }

    /**
     * A fresh wrapper is created for each attempt. adType is set before the wrapper runs, since a
     * wrapper that fails at once loads the next entry before it returns. An unknown key starts
     * nothing, so the chain stops without moving to the next entry.
     */
    private void loadAd(String adtype) {
        adType = adtype;
        switch (adtype) {

            case "5d0d57c2-11db-4ef1-b6b7-ae0fca302a63":
                cauly = new CaulyInterstitial();
                cauly.loadAd(this, currentAd, started);
                //cauly
                break;
            case "41350b05-4415-44b2-8e17-b5fe52d1bd6e":
                admob = new AdmobInterstitial();
                admob.loadAd(this, currentAd, started);
                //admob
                break;
            case "9868ea6b-5afd-11e7-8214-02c31b446301":
                facebook = new FacebookInterstitial();
                facebook.loadAd(this, currentAd, started);
                //facebook
                break;
            case "ea03d8dd-336c-4ad3-880a-8c4eb013a6b5":
                mobfoxLoader = new MobfoxInterstitialLoader();
                mobfoxLoader.load(this, currentAd, started);
                break;
            case "2da616c3-a376-4f1d-ab5e-2bb4ea5b5f2c":
                tad = new TadInterstitial();
                tad.loadAd(this, currentAd, started);
                break;
            case "2d4833cf-330b-11e8-bbc3-02c31b446301":
                adop = new InterstitialAdop();
                adop.loadInterstitial(this, currentAd, started);
                break;

        }
    }

    /**
     * Fetches and filters the entry list off the main thread. doInBackground returns the sorted
     * list and onPostExecute starts the first load. A task cancelled by itself reports through
     * onCancelled instead, as a cancelled AsyncTask skips onPostExecute.
     */
    private class AdLoadTask extends AsyncTask<Void, Void, List<AdEntry>> {
        private String url;
        /**
         * Marks that cancellation came from an error, so onCancelled reports a failure only in
         * that case.
         */
        private boolean failed = false;

        private String adCode = "";
        private String pubId = "";
        private String passback = "";
        /**
         * This field shadows BaseInterstitial.adType, so parsing here never changes the outer
         * field that showAd reads.
         */
        private String adType = "";

        private String advId = "";
        private String areaId = "";
        private String adWeight = "";
        private String order = "";
        private String width = "";
        private String height = "";
        private String imgPath = "";
        /**
         * Set during the first pass and given to every entry, so all entries share the areaidx of
         * a child whose order is "1"; with several such children the last one the iterator returns
         * wins, and with none it stays empty.
         */
        private String zoneId = "";


        public AdLoadTask(String url) {
            super();
            this.url = url;
        }

        @Override
        protected List<AdEntry> doInBackground(Void... params) {
            List<AdEntry> adList = new ArrayList<AdEntry>();
            try {
                JsonRequester requester = new JsonRequester();
                JSONObject jsonObject = requester.requestJson(this.url);
                JsonRequester.logNetwork("", "AD_URL : " + this.url);
                if (jsonObject == null) {
                    this.failed = true;
                    // cancel only flags the task; this method keeps running, and its return value
                    // then goes to onCancelled rather than onPostExecute.
                    this.cancel(true);
                }

                if (jsonObject.getString("command").equals("ok")) {
                } else {
                    this.failed = true;
                    this.cancel(true);
                }

                JSONObject ads = jsonObject.getJSONObject("ads");
                // The first pass over the ads object only finds the zone id, so it is known before
                // the second pass builds any entry.
                Iterator<String> iter1 = ads.keys();

                while (iter1.hasNext()) {
                    JSONObject childObj = ads.getJSONObject(iter1
                            .next());
                    if (childObj.has("areaidx")) {
                        if (childObj.has("order")) {
                            if (childObj.getString("order").equals("1"))
                                zoneId = childObj.getString("areaidx");
                        }
                    }
                }
                Iterator<String> iter = ads.keys();
                // These fields belong to the task and are reset per child, so a child missing a
                // key gets an empty value.
                while (iter.hasNext()) {
                    JSONObject childObj = ads.getJSONObject(iter
                            .next());
                    adCode = pubId = passback = adType = advId = areaId = adWeight = order = width = height = "";
                    if (childObj.has("adcode"))
                        adCode = childObj.getString("adcode");
                    if (childObj.has("pubid"))
                        pubId = childObj.getString("pubid");
                    if (childObj.has("passback"))
                        passback = childObj.getString("passback");
                    if (childObj.has("adtype"))
                        adType = childObj.getString("adtype");
                    if (childObj.has("advidx"))
                        advId = childObj.getString("advidx");
                    if (childObj.has("areaidx"))
                        areaId = childObj.getString("areaidx");
                    if (childObj.has("adweight"))
                        adWeight = childObj.getString("adweight");
                    if (childObj.has("order"))
                        order = childObj.getString("order");
                    if (childObj.has("width"))
                        width = childObj.getString("width");
                    if (childObj.has("height"))
                        height = childObj.getString("height");

                    final AdEntry entry = new AdEntry("");
                    entry.setZoneid(zoneId);
                    entry.setWidth(width);
                    entry.setHeight(height);
                    entry.setAdcode(adCode);
                    entry.setPubid(pubId);
                    entry.setAdtype(adType);
                    entry.setAdvidx(advId);
                    entry.setAreaidx(areaId);
                    entry.setOrder(order);

                    // 지원하는 광고 타입만 추가
                    switch (adType) {
                        case "5d0d57c2-11db-4ef1-b6b7-ae0fca302a63":
                        case "41350b05-4415-44b2-8e17-b5fe52d1bd6e":
                        case "9868ea6b-5afd-11e7-8214-02c31b446301":
                        case "ea03d8dd-336c-4ad3-880a-8c4eb013a6b5":
                        case "2da616c3-a376-4f1d-ab5e-2bb4ea5b5f2c":
                        case "2d4833cf-330b-11e8-bbc3-02c31b446301":
                            if (!directNo.equals("")) {
                                if (entry.getOrder().equals(directNo)) {
                                    adList.add(entry);
                                }
                            } else {
                                adList.add(entry);
                            }
                            break;
                    }
                }

                // An empty list after filtering counts as a failure, so the listener gets
                // onAdFailed rather than a load of nothing.
                if (adList.size() < 1) {
                    JsonRequester.logNetwork("", "adList null");
                    this.failed = true;
                    this.cancel(true);
                }

            } catch (Exception e) {
                this.failed = true;
                this.cancel(true);
            }

            // The list is sorted whether or not an error occurred, and the entry at index 0 after
            // sorting is the first one loaded.
            Collections.sort(adList, new JsonRequester.OrderComparator());
            for (AdEntry adEntry : adList) {
                JsonRequester.logNetwork("", "BaseInterstitial log : " + adEntry.toString());
            }
            return adList;
        }

        protected void onPostExecute(List<AdEntry> result) {
            super.onPostExecute(result);
            try {
                // Replaces any list from an earlier start() and begins at the current cursor, or at
                // the first entry when the new list is shorter.
                adEntries = result;
                if (adIndex >= adEntries.size()) {
                    adIndex = 0;
                }
                currentAd = adEntries.get(adIndex);
                removeAllViews();

                loadAd(currentAd.getAdtype());

            } catch (Exception e) {
                // An error on this path is only logged; the listener gets no callback from here.
                JsonRequester.logNetwork("", "AsyncTask onPostExecute Error");
                e.printStackTrace();
            }
        }

        @Override
        protected void onCancelled() {
            // Only cancellations made by this task with failed set reach onAdFailed.
            if (this.failed) {
                try {
                    JsonRequester.logNetwork("", "Fail Load AD");
                    if (compassListener != null) {
                        compassListener.onAdFailed();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }
    }
}
