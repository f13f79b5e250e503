// Stand-in for the Facebook Audience Network SDK's com.facebook.ads.Ad: an ad that can be loaded.
package com.facebook.ads;

public interface Ad {
	void loadAd();

	void destroy();
}
