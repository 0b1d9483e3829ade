package com.android.egeanbindapp;

public final class BuildConfig {
    public final static boolean DEBUG=true;

}
