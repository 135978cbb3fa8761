/*
 * Hosts the home screen. On creation it locks portrait orientation, stores a FirebaseAnalytics
 * instance in a static field of AdsSettingsManager, sets up ads with a home banner, and adds a
 * DashboardFragment for R.id.fragment_container. Lifecycle callbacks pause and resume the banner
 * held in the static AdsSettingsManager.adView. The back key first lets the ad manager take a
 * turn, and activity results are forwarded to whichever fragment sits in the container.
 */
package com.weldanor.screenshotlite.activity;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.c;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.weldanor.screenshotlite.R;
import com.weldanor.screenshotlite.fragment.DashboardFragment;
import com.weldanor.screenshotlite.helper.AdsSettingsManager;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class MainActivity extends c {

    public static String TAG = "SCREENSHOT";
    private AdsSettingsManager adManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_main);

        AdsSettingsManager.firebaseAnalytics = FirebaseAnalytics.getInstance(this);

        // initAds runs before loadBannerAd, so the banner request always follows ad setup.
        adManager = new AdsSettingsManager(getApplicationContext(),this);
        adManager.initAds();
        adManager.loadBannerAd(getString(R.string.ad_unit_home),false);

        DashboardFragment fragment = new DashboardFragment();
        f().a().a(R.id.fragment_container, fragment).b();
    }

    @Override
    protected void onPause() {
        // adView is static and stays null until a banner exists, so every lifecycle callback
        // checks it first.
        if (AdsSettingsManager.adView != null) {
            AdsSettingsManager.adView.pause();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        if (AdsSettingsManager.adView != null) {
            AdsSettingsManager.adView.resume();
        }
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        if (AdsSettingsManager.adView != null) {
            AdsSettingsManager.adView.pause();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // A true result swallows this back press, so the user must press back again to leave.
        // False lets the default back handling run.
        boolean adShowed =  adManager.tickAdCycle();
        if(!adShowed){
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The purchase flow is started for this activity; its result belongs to the fragment shown.
        Fragment fragment = getFragmentManager().findFragmentById(R.id.fragment_container);
        if (fragment != null) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets the Calligraphy library apply its fonts to the views this
        // activity inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

}
