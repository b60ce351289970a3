package com.welrilor.radionoshmim;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Window;

import com.crashlytics.android.Crashlytics;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import io.fabric.sdk.android.Fabric;

/**
 * Splash screen. After 3.5 seconds it shows the interstitial if one is loaded; otherwise it goes
 * straight to MainActivity.
 */
public class SplashScreen extends Activity {

    private InterstitialAd interstitialAd;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //show the splashscreen and init the FB splashscreen

        super.onCreate(savedInstanceState);

        // Crashlytics starts here, before MainActivity and RadioUrlFetcher log to it.
        Fabric.with(this, new Crashlytics());

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.splash_screen);

        // Instantiate an InterstitialAd object.
        interstitialAd = new InterstitialAd(this, "YOUR_INTERSTITIAL_PLACEMENT_ID");

        interstitialAd.loadAd();

        // set the InterstitialAdListener to handle callbacks from the
        // interstitial
        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                // Interstitial ad displayed callback
                Log.e("FBAudienceNetwork", "Interstitial ad displayed.");
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {

                // Interstitial dismissed callback
                // call the main activity
                startActivity(new Intent(SplashScreen.this, MainActivity.class));
                finish();

            }

            @Override
            public void onError(Ad ad, AdError adError) {

                // Ad error callback
                Log.e("FBAudienceNetwork", "Interstitial ad failed to load: " + adError.getErrorMessage());
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Interstitial ad is loaded and ready to be displayed
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Ad clicked callback
                Log.d("FBAudienceNetwork", "Interstitial ad clicked!");
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Ad impression logged callback
                Log.d("FBAudienceNetwork", "Interstitial ad impression logged!");
            }

        });

        // after 3.5 seconds show the interstitial ad if it is loaded, otherwise go to the main activity

        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {

                // An ad that finishes loading after 3500 ms is never shown, because by then the
                // screen has moved on.
                if (interstitialAd == null || !interstitialAd.isAdLoaded() || interstitialAd.isAdInvalidated()) {
                    // Ad was not loaded, move to the next screen
                    startActivity(new Intent(SplashScreen.this, MainActivity.class));
                    finish();
                } else {
                    // Ad was loaded and got shown
                    interstitialAd.show();
                }

            }
        }, 3500);



    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }



}
