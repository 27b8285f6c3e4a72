package com.nortavia;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
