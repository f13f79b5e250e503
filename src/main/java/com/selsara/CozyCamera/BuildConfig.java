package com.selsara.CozyCamera;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
