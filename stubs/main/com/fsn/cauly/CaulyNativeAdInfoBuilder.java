// Stand-in for the Cauly SDK's com.fsn.cauly.CaulyNativeAdInfoBuilder: builds a CaulyAdInfo for native ads.
package com.fsn.cauly;

public class CaulyNativeAdInfoBuilder {
	private final String appCode;

	public CaulyNativeAdInfoBuilder(String appCode) {
		this.appCode = appCode;
	}

	public CaulyNativeAdInfoBuilder iconImageID(int id) {
		return this;
	}

	public CaulyNativeAdInfoBuilder mainImageID(int id) {
		return this;
	}

	public CaulyAdInfo build() {
		return new CaulyAdInfo(appCode);
	}
}
