package com.mirivia.haosicar;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
