// Stand-in for the Cauly SDK's com.fsn.cauly.CaulyAdInfo: the ad request settings (the app code).
package com.fsn.cauly;

public class CaulyAdInfo {
	final String appCode;

	CaulyAdInfo(String appCode) {
		this.appCode = appCode;
	}
}
