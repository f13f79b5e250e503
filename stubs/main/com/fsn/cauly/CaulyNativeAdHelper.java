// Stand-in for the Cauly SDK's com.fsn.cauly.CaulyNativeAdHelper: the shared native ad helper; destroy frees nothing here.
package com.fsn.cauly;

public class CaulyNativeAdHelper {
	private static final CaulyNativeAdHelper INSTANCE = new CaulyNativeAdHelper();

	public static CaulyNativeAdHelper getInstance() {
		return INSTANCE;
	}

	public void destroy() {
	}
}
