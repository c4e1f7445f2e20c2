package com.zalmevex.zksf;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
