// Stand-in for the Cauly SDK's com.fsn.cauly.CaulyAdInfoBuilder: builds a CaulyAdInfo; targeting is kept nowhere.
package com.fsn.cauly;

public class CaulyAdInfoBuilder {
	private final String appCode;

	public CaulyAdInfoBuilder(String appCode) {
		this.appCode = appCode;
	}

	public CaulyAdInfoBuilder age(String age) {
		return this;
	}

	public CaulyAdInfoBuilder gender(String gender) {
		return this;
	}

	public CaulyAdInfo build() {
		return new CaulyAdInfo(appCode);
	}
}
