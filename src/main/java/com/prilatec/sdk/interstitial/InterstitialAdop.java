/*
 * Shows an HTML ad from the entry's adcode in a separate InterstitialAdopActivity, started with
 * the code as the "adopAdCode" extra. If the adcode is null or lacks the doctype marker, or an
 * exception occurs while starting, the owner tries its next entry.
 */
package com.prilatec.sdk.interstitial;

import android.content.Context;
import android.content.Intent;

import com.prilatec.sdk.AdEntry;
import com.prilatec.sdk.JsonRequester;

public class InterstitialAdop {
	private BaseInterstitial mInterstitial;
	private boolean bDirect = false;

	private Context mContext;

	public InterstitialAdop() {
	}

	public String loadInterstitial(BaseInterstitial base, AdEntry entry,
			boolean direct)
	{
		try {
			mInterstitial = base;
			bDirect = direct;

			mContext = mInterstitial.getContext();
			
			// Only an adcode containing a full HTML doctype is treated as a page to display.
			if (entry.getAdcode() != null
					&& entry.getAdcode().contains("<!DOCTYPE html>")) {
				Intent intent = new Intent(mContext,
						InterstitialAdopActivity.class);
				intent.putExtra("adopAdCode", entry.getAdcode());
				mContext.startActivity(intent);
			} else {
				JsonRequester.logNetwork("2d4833cf-330b-11e8-bbc3-02c31b446301", "no ad");
				mInterstitial.tryNextAd("2d4833cf-330b-11e8-bbc3-02c31b446301");
			}
		} catch (Exception e) {
			JsonRequester.logNetwork("2d4833cf-330b-11e8-bbc3-02c31b446301",
					"Exception AdViewAdop loadInterstitial");
			mInterstitial.tryNextAd("2d4833cf-330b-11e8-bbc3-02c31b446301");
		}

		return "2d4833cf-330b-11e8-bbc3-02c31b446301";
	}

	public void Show() {
	}
}
