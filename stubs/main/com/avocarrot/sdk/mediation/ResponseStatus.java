// Stand-in for the Avocarrot SDK's com.avocarrot.sdk.mediation.ResponseStatus: the outcome of an ad request.
package com.avocarrot.sdk.mediation;

public enum ResponseStatus {
	SUCCESS, NO_FILL, ERROR
}
