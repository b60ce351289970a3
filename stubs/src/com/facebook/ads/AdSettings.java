package com.facebook.ads;

/** Stand-in for the Facebook Audience Network ad service (not served here): with no ad server nothing fills. The README names it. */
public final class AdSettings {
    private AdSettings() {}

    public static void addTestDevice(String deviceIdHash) {}
}
