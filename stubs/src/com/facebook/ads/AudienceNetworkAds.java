package com.facebook.ads;

import android.content.Context;

/** Stand-in for the Facebook Audience Network ad service (not served here): with no ad server nothing fills. The README names it. */
public final class AudienceNetworkAds {
    private AudienceNetworkAds() {}

    public static void initialize(Context context) {}
}
