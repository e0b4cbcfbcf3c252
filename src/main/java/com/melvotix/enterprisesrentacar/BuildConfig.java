package com.melvotix.enterprisesrentacar;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
