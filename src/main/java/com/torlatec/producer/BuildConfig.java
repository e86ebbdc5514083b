package com.torlatec.producer;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
