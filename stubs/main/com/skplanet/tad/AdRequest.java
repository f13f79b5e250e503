// Stand-in for the T ad SDK's com.skplanet.tad.AdRequest: only its error codes are used.
package com.skplanet.tad;

public class AdRequest {
	public enum ErrorCode {
		NO_AD, NETWORK_ERROR, INVALID_REQUEST
	}
}
