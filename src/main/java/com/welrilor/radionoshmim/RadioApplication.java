/*
 * Initializes the Audience Network ads SDK and registers a test device when the application
 * process starts.
 */
package com.welrilor.radionoshmim;

import android.app.Application;

import com.facebook.ads.AdSettings;
import com.facebook.ads.AudienceNetworkAds;

public class RadioApplication extends Application {


    @Override
    public void onCreate(){
        AudienceNetworkAds.initialize(this);
        AdSettings.addTestDevice("YOUR_TEST_DEVICE_HASH");

        super.onCreate();

    }
}
