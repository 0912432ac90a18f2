package com.ixderix.heyfriend;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
