package com.braranex.ticket;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
