// Stand-in for the Cauly SDK's com.fsn.cauly.CaulyCustomAd: a native ad request, no network.
// A non-empty app code fills with a list of ads whose texts and image urls are made from the code,
// an empty one fails; a code starting with "free" fills with free ads only (charge type 100). The
// listener is called on the main thread after requestAdData returns.
package com.fsn.cauly;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CaulyCustomAd extends View {
	private CaulyAdInfo adInfo;
	private CaulyCustomAdListener listener;
	private List<HashMap<String, Object>> adsList;

	public CaulyCustomAd(Context context) {
		super(context);
	}

	/** The request view shows nothing itself, so it takes no room in the caller's ad view. */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(0, 0);
	}

	public void setAdInfo(CaulyAdInfo adInfo) {
		this.adInfo = adInfo;
	}

	public void setCustomAdListener(CaulyCustomAdListener listener) {
		this.listener = listener;
	}

	public void requestAdData(int type, int count) {
		final String code = adInfo == null ? null : adInfo.appCode;
		final List<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
		for (int i = 0; code != null && code.length() > 0 && i < count; i++) {
			HashMap<String, Object> ad = new HashMap<String, Object>();
			ad.put("id", code + "-" + i);
			ad.put("ad_charge_type", code.startsWith("free") ? "100" : "200");
			ad.put("title", "Title " + code);
			ad.put("description", "Body " + code);
			ad.put("icon", "cauly://" + code + "/icon");
			ad.put("image", "cauly://" + code + "/image");
			ad.put("linkUrl", "https://example.com/ad?code=" + code);
			list.add(ad);
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				adsList = list;
				if (listener == null) return;
				if (list.size() > 0) listener.onLoadedAd(true);
				else listener.onFailedAd(200, "No filled AD");
			}
		});
	}

	public List<HashMap<String, Object>> getAdsList() {
		return adsList;
	}

	public void sendImpressInform(String adId) {
	}
}
