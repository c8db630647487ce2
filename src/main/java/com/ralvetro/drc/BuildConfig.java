package com.ralvetro.drc;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
