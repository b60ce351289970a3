package io.fabric.sdk.android;

import android.content.Context;

/** Stand-in for Fabric (not served here): its kits need no start. The README names it. */
public final class Fabric {
    private Fabric() {}

    public static void with(Context context, Kit... kits) {}
}
