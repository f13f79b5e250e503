/*
 * Callbacks an ad view fires to report a load, a close or a failure.
 */
package com.prilatec.sdk;

/**
 * Listener a caller gives to an ad view through setCompassAdListener: an ad loaded, was closed, or
 * nothing could be loaded.
 */
public interface AdListener2 {
    void onAdLoaded();

    void onAdClosed();

    void onAdFailed();
}
