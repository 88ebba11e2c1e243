package com.appspot.sohguanh.BatteryChargedAlertAd;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
