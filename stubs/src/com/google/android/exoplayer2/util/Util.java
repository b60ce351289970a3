package com.google.android.exoplayer2.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

import com.google.android.exoplayer2.C;

import java.util.Locale;

/** Stand-in for ExoPlayer 2 (not served here): only what media_players.ExoPlayer calls. The README names it. */
public final class Util {
    private Util() {}

    /** The application's name, its version and the Android release. */
    public static String getUserAgent(Context context, String applicationName) {
        String versionName;
        try {
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            versionName = "?";
        }
        return applicationName + "/" + versionName + " (Linux;Android " + Build.VERSION.RELEASE + ")";
    }

    public static int inferContentType(Uri uri) {
        String path = uri.getPath();
        return path == null ? C.TYPE_OTHER : inferContentType(path);
    }

    /** By extension: .mpd is DASH, .ism Smooth Streaming, .m3u8 HLS; anything else is OTHER. */
    public static int inferContentType(String fileName) {
        fileName = fileName.toLowerCase(Locale.ROOT);
        if (fileName.endsWith(".mpd")) {
            return C.TYPE_DASH;
        } else if (fileName.endsWith(".ism")) {
            return C.TYPE_SS;
        } else if (fileName.endsWith(".m3u8")) {
            return C.TYPE_HLS;
        }
        return C.TYPE_OTHER;
    }
}
