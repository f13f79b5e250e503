/*
 * Shows one native ad from a server-chosen list, and falls back to a house ad. load() starts
 * LoadAdTask off the UI thread. The task fetches JSON from a URL built from currentAd, keeps
 * entries of the three supported adtypes and sorts them. onPostExecute stores the list, and
 * showTemplate hands the entry at adIndex to a per-type loader that draws into the container given
 * to setNativeAdContainer. showNextAd moves past the current entry, and when the list runs out or
 * the request fails, showHouseAd draws the house texts and images. setAdInfo and
 * setNativeAdContainer must come before load(), and onPause/onResume tie the task and loaders to
 * the host's lifecycle.
 */
package com.prilatec.sdk.nativead;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.ViewGroup;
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

/**
 * 각 업체 템플릿별 처리를 하고 광고 로드시 다음광고요청을 자동으로 요청해주는 클래스
 */
public class BaseNativeTemplateAd extends LinearLayout {

    /**
     * The entry being shown: set by setAdInfo so load can build the request URL, then replaced by
     * entries of adList as they are shown.
     */
    protected AdEntry currentAd;
    /**
     * The filtered, sorted result of the last successful load; it stays null until the first
     * onPostExecute, so showNextAd needs a load to have finished first.
     */
    protected List<AdEntry> adList;
    /**
     * Copied from the ad info; when non-empty, only entries whose order equals it are kept, so a
     * single slot can be forced.
     */
    protected String directNo;

    /**
     * A loader is created anew each time showTemplate picks its type; onPause destroys and nulls
     * whichever loaders are set.
     */
    private CaulyAdLoader caulyLoader = null;
    private FacebookAdLoader facebookLoader = null;
    private NativeAssetsLoader nativeAssetsLoader = null;
    /**
     * Null before the first load and after onPause; onResume reloads when this is null or
     * cancelled.
     */
    LoadAdTask loadTask;

    /**
     * Position in adList of the ad being shown; it survives reloads, and onPostExecute resets it
     * to 0 if the new list is too short for it.
     */
    private int adIndex = 0;

    /**
     * Gets onAdFailed only when the load task fails; while it is null, no one is told.
     */
    private AdListener2 compassAdListener = null;

    private ViewGroup adContainer;

    /**
     * Template colors handed to the loaders in showTemplate; set them before the ad is shown for
     * them to take effect.
     */
    private int layoutColor = Color.WHITE;
    private int titleTextColor = Color.BLACK;
    private int bodyTextColor = Color.GRAY;
    private int buttonColor = Color.WHITE;
    private int buttonTextColor = Color.GRAY;
    private int buttonBorderColor = Color.BLACK;

    /**
     * 하우스 광고로 표출 될 광고 정보를 설정 해주세요.
     */
    private String houseTitleText;
    private String houseBodyText;
    /**
     * Drawable resource ids that showHouseAd decodes into bitmaps.
     */
    private int houseIconImage;
    private int houseMainImage;

    public BaseNativeTemplateAd(Context context) {
        super(context);
        init();
    }

    public BaseNativeTemplateAd(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Must run before load(), because load builds the request URL from currentAd.
     */
    public void setAdInfo(String adInfo) {
        currentAd = new AdEntry(adInfo);
        directNo = currentAd.getDirectNo();
    }

    /**
     * Runs from both constructors, so every new instance sends device info once.
     */
    protected void init() {
        new DeviceInfoCollector(getContext()).sendDeviceInfo();
        removeAllViews();
    }


    public void setNativeAdContainer(ViewGroup adContainer) {
        this.adContainer = adContainer;
    }

    protected ViewGroup getNativeAdContainer() {
        return adContainer;
    }

    protected int getLayoutColor() {
        return layoutColor;
    }
    /**
     * 각 템플릿별 배경색을 지정하세요 각 템플릿별 디자인에 영향을 줍니다. 지정하지 않는경우 WHITE가 지정됩니다.
     */
    public void setLayoutColor(int layoutColor) {
        this.layoutColor = layoutColor;
    }

    protected int getTitleTextColor() {
        return titleTextColor;
    }
    /**
     * 각 템플릿별 타이틀색을 지정하세요 네이티브 타이틀의 색상을 지정합니다. 지정하지 않는경우 BLACK이 지정됩니다.
     */
    public void setTitleTextColor(int titleTextColor) {
        this.titleTextColor = titleTextColor;
    }

    protected int getBodyTextColor() {
        return bodyTextColor;
    }
    /**
     * 각 템플릿별 텍스트색을 지정하세요 네이티브 내용의 색상을 지정합니다. 지정하지 않는경우 GRAY가 지정됩니다.
     */
    public void setBodyTextColor(int bodyTextColor) {
        this.bodyTextColor = bodyTextColor;
    }

    protected int getButtonColor() {
        return buttonColor;
    }
    /**
     * 각 템플릿별 버튼색을 지정하세요 네이티브 버튼의 배경색상을 지정합니다. 지정하지 않는경우 WHITE가 지정됩니다.
     */
    public void setButtonColor(int buttonColor) {
        this.buttonColor = buttonColor;
    }

    protected int getButtonTextColor() {
        return buttonTextColor;
    }
    /**
     * 각 템플릿별 버튼텍스트색을 지정하세요 네이티브 버튼의 텍스트색상을 지정합니다. 지정하지 않는경우 GRAY가 지정됩니다.
     */
    public void setButtonTextColor(int buttonTextColor) {
        this.buttonTextColor = buttonTextColor;
    }

    protected int getButtonBorderColor() {
        return buttonBorderColor;
    }
    /**
     * 각 템플릿별 버튼보더색을 지정하세요 네이티브 버튼의 보더색상을 지정합니다. 지정하지 않는경우 BLACK이 지정됩니다.
     */
    public void setButtonBorderColor(int buttonBorderColor) {
        this.buttonBorderColor = buttonBorderColor;
    }

    public void setHouseTitleText(String houseTitleText) {
        this.houseTitleText = houseTitleText;
    }

    protected String getHouseTitleText() {
        return houseTitleText;
    }

    public void setHouseBodyText(String houseBodyText) {
        this.houseBodyText = houseBodyText;
    }

    protected String getHouseBodyText() {
        return houseBodyText;
    }

    public void setHouseIconImage(int houseIconImage) {
        this.houseIconImage = houseIconImage;
    }

    protected int getHouseIconImage() {
        return houseIconImage;
    }

    public void setHouseMainImage(int houseMainImage) {
        this.houseMainImage = houseMainImage;
    }

    protected int getHouseMainImage() {
        return houseMainImage;
    }

    /**
     * 노출 할 광고를 찾지 못했을 경우 하우스 광고를 로드 합니다.
     * 이미지 또는 문구등 하우스 광고에 필요한 값들은 setHouseIconImage,setHouseMainImage,setHouseTitleText,setHouseBodyText를
     * 이용하여 설정 하여야 합니다.
     */
    private void showHouseAd() {
        // Builds a fresh layout on every call and swaps it in as the container's only child; the
        // container is dereferenced directly, so setNativeAdContainer must have been called.
        // INVISIBLE hides the button but keeps its space in the layout.
        NativeAdLayout adLayout = new NativeAdLayout(getContext());
        adLayout.buildLayout("HOUSE");
        adLayout.getTitleView().setText(getHouseTitleText());
        adLayout.getBodyView().setText(getHouseBodyText());
        Bitmap houseIconBitmap = BitmapFactory.decodeResource(getContext().getResources(),
                getHouseIconImage());
        adLayout.getIconView().setImageBitmap(houseIconBitmap);
        Bitmap houseImageBitmap = BitmapFactory.decodeResource(getContext().getResources(),
                getHouseMainImage());
        adLayout.getImageView().setImageBitmap(houseImageBitmap);
        adLayout.getCtaBtn().setVisibility(INVISIBLE);
        getNativeAdContainer().removeAllViews();
        getNativeAdContainer().addView(adLayout);
    }


    public void load() {
        // Each call starts a new task and replaces loadTask; the request runs in doInBackground,
        // and the result is handled on the UI thread.
        loadTask = new LoadAdTask(JsonRequester.buildUrl(currentAd), getContext());
        loadTask.execute();
    }


    protected void setCompassAdListener(AdListener2 listener) {
        this.compassAdListener = listener;
    }


    /**
     * adType is not read. With three entries and adIndex 2, adIndex becomes 3, which is past the
     * end, so the house ad is shown and adIndex returns to 0.
     */
    protected void showNextAd(String adType) {
        adIndex++;
        removeAllViews();
        if (adIndex < adList.size()) {
            currentAd = adList.get(adIndex);
            showTemplate(currentAd.getAdtype());
        } else {
            showHouseAd();
            adIndex = 0;
        }
    }


    /**
     * The loaders take their colors in different orders, so keep each call matched to its own
     * loader's parameter list; the first loader gets no button colors.
     */
    private void showTemplate(String adType) {
        switch (adType) {
            case "5d0d57c2-11db-4ef1-b6b7-ae0fca302a63":
                caulyLoader = new CaulyAdLoader();
                caulyLoader.loadNativeTemplate(BaseNativeTemplateAd.this, currentAd, getNativeAdContainer(),getLayoutColor(),getTitleTextColor(),getBodyTextColor() );
                break;
            case "9868ea6b-5afd-11e7-8214-02c31b446301":
                facebookLoader = new FacebookAdLoader();
                facebookLoader.loadNativeTemplate(BaseNativeTemplateAd.this, currentAd, getNativeAdContainer(),getLayoutColor(),getTitleTextColor(),getBodyTextColor(),getButtonTextColor(),getButtonColor(),getButtonBorderColor());
                break;
            case "da598e98-9f71-11e7-8214-02c31b446301":
                nativeAssetsLoader = new NativeAssetsLoader();
                nativeAssetsLoader.loadNativeTemplate(BaseNativeTemplateAd.this, currentAd, getNativeAdContainer(),getLayoutColor(),getTitleTextColor(),getBodyTextColor(),getButtonColor(),getButtonTextColor(),getButtonBorderColor());
                break;
            default:
                adIndex++;
                break;
        }
    }

    /**
     * A second call finds every field null and does nothing.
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

            if (loadTask != null) {
                loadTask.cancel(true);
                loadTask = null;
            }

        }
    }

    /**
     * Reloads only when there is no task (first use, or after onPause) or when the last task
     * cancelled itself on failure; after a successful load, the ad on screen is kept.
     */
    public void onResume() {
        if (getContext() != null) {
            if (loadTask == null) {
                load();
            } else {
                if (loadTask.isCancelled()) {
                    load();
                }
            }
        }
    }

    private class LoadAdTask extends AsyncTask<Void, Void, List<AdEntry>> {
        private String adUrl;
        private Context context;
        /**
         * Set before every self-cancel, so onCancelled can tell a failed load from an outside
         * cancel such as the one in onPause.
         */
        private boolean failed = false;

        /**
         * Json으로 받은 값들을 param에 할당 할 변수들
         */
        private String adCode = "";

        private String pubId = "";

        private String passback = "";

        private String adType = "";

        private String advIdx = "";

        private String areaIdx = "";

        private String adWeight = "";

        private String order = "";

        private String width = "";

        private String height = "";

        private String placeholder = "";

        /**
         * One value shared by all entries; it is taken from the first loop and not reset per
         * entry.
         */
        private String zoneId = "";

        public LoadAdTask(String adUrl, Context context) {
            this.adUrl = adUrl;
            this.context = context;
        }

        @Override
        protected List<AdEntry> doInBackground(Void... params) {
            // Built locally and returned; onPostExecute copies it into the outer adList on the UI
            // thread.
            List<AdEntry> adList = new ArrayList<AdEntry>();

            try {

                JSONObject json = new JsonRequester().requestJson(adUrl);
                JsonRequester.logNetwork("", "AD_URL : " + adUrl);

                if (json == null) {
                    failed = true;
                    // cancel(true) makes AsyncTask call onCancelled instead of onPostExecute,
                    // which is how failures reach the house ad.
                    cancel(true);
                }
                String command = json.getString("command");

                if (!command.equals("ok")) {
                    failed = true;
                    cancel(true);
                }

                JSONObject ads = json.getJSONObject("ads");

                // First pass: the areaidx of an entry whose order is "1" becomes the zoneId of
                // every entry; if several entries have order "1", the last one iterated wins.
                Iterator<String> iter = ads.keys();
                while (iter.hasNext()) {
                    String key = iter.next();
                    JSONObject val = ads.getJSONObject(key);

                    if (val.has("areaidx") && val.has("order")) {
                        if (val.getString("order").equals("1")) {
                            zoneId = val.getString("areaidx");
                        }
                    }
                }
                Iterator<String> iter2 = ads.keys();
                while (iter2.hasNext()) {
                    String key = iter2.next();
                    JSONObject val = ads.getJSONObject(key);
                    // Reset so that a key missing from this entry reads as empty instead of the
                    // previous entry's value.
                    adCode = pubId = passback = adType = advIdx = areaIdx = adWeight = order = width = height = "";

                    if (val.has("adcode")) {
                        adCode = val.getString("adcode");
                    }
                    if (val.has("pubid")) {
                        pubId = val.getString("pubid");
                    }
                    if (val.has("passback")) {
                        passback = val.getString("passback");
                    }
                    if (val.has("adtype")) {
                        adType = val.getString("adtype");
                    }
                    if (val.has("advidx")) {
                        advIdx = val.getString("advidx");
                    }
                    if (val.has("areaidx")) {
                        areaIdx = val.getString("areaidx");
                    }
                    if (val.has("adweight")) {
                        adWeight = val.getString("adweight");
                    }
                    if (val.has("order")) {
                        order = val.getString("order");
                    }
                    if (val.has("width")) {
                        width = val.getString("width");
                    }
                    if (val.has("height")) {
                        height = val.getString("height");
                    }

                    AdEntry adEntry = new AdEntry("");
                    adEntry.setZoneid(zoneId);
                    adEntry.setWidth(width);
                    adEntry.setHeight(height);
                    adEntry.setAdcode(adCode);
                    adEntry.setPubid(pubId);
                    adEntry.setAdtype(adType);
                    adEntry.setAdvidx(advIdx);
                    adEntry.setAreaidx(areaIdx);
                    adEntry.setOrder(order);
                    // Only the three supported adtypes are kept. With directNo "2", only entries
                    // whose order is "2" survive; with an empty directNo, all of them are kept.
                    switch (adType) {
                        case "5d0d57c2-11db-4ef1-b6b7-ae0fca302a63":
                        case "9868ea6b-5afd-11e7-8214-02c31b446301":
                        case "da598e98-9f71-11e7-8214-02c31b446301":
                            if (!directNo.equals("")) {
                                if (adEntry.getOrder().equals(directNo)) {
                                    adList.add(adEntry);
                                }
                            } else {
                                adList.add(adEntry);
                            }
                            break;
                    }
                }
                // An empty list counts as a failure, the same as a bad response.
                if (!(adList.size() >= 1)) {
                    JsonRequester.logNetwork("", "adList null");
                    failed = true;
                    cancel(true);
                }
            } catch (Exception e) {
                failed = true;
                cancel(true);
            }
            // adIndex later walks the list in the order this comparator gives.
            Collections.sort(adList, new JsonRequester.OrderComparator());
            for (AdEntry ad : adList) {
                JsonRequester.logNetwork("", "BaseNativeTemplate log : " + ad.toString());
            }

            return adList;
        }

        @Override
        protected void onPostExecute(List<AdEntry> adList) {
            super.onPostExecute(adList);
            try {
                BaseNativeTemplateAd.this.adList = adList;
                // adIndex is left over from an earlier load: for example, 2 with a new list of
                // size 2 becomes 0, so get stays in range.
                if (adIndex >= adList.size()) {
                    adIndex = 0;
                }
                currentAd = BaseNativeTemplateAd.this.adList.get(adIndex);
                removeAllViews();

                showTemplate(currentAd.getAdtype());

            } catch (Exception e) {
                JsonRequester.logNetwork("", "AsyncTask onPostExecute Error");
                e.printStackTrace();
            }
        }

        @Override
        protected void onCancelled() {
            // Only a self-cancelled failure shows the house ad and notifies the listener; a cancel
            // from onPause leaves failed false, and then nothing happens.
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

}
