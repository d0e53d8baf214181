package com.bravirex.aideguard;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
