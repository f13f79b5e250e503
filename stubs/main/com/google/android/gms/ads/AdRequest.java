// Stand-in for the AdMob SDK's com.google.android.gms.ads.AdRequest: targeting values kept, nothing sent.
package com.google.android.gms.ads;

import java.util.ArrayList;
import java.util.List;

public final class AdRequest {
	public static final String DEVICE_ID_EMULATOR = "B3EEABB8EE11C2BE770B684D95219ECB";
	public static final int GENDER_UNKNOWN = 0;
	public static final int GENDER_MALE = 1;
	public static final int GENDER_FEMALE = 2;
	public static final int ERROR_CODE_NO_FILL = 3;

	final int gender;
	final List<String> testDevices;

	AdRequest(Builder builder) {
		gender = builder.gender;
		testDevices = builder.testDevices;
	}

	public static final class Builder {
		int gender = GENDER_UNKNOWN;
		final List<String> testDevices = new ArrayList<String>();

		public Builder setGender(int gender) {
			this.gender = gender;
			return this;
		}

		/**
		 * Unlike the SDK, listed test devices get no test ads here; loadAd ignores the request.
		 */
		public Builder addTestDevice(String deviceId) {
			testDevices.add(deviceId);
			return this;
		}

		public AdRequest build() {
			return new AdRequest(this);
		}
	}
}
