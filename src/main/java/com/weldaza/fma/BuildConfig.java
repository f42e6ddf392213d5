package com.weldaza.fma;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
