package com.ixretec.dreamtime;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
