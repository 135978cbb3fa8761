/*
 * Shows a splash screen for about three seconds while it loads ad settings and checks storage and
 * overlay permissions. Unless AdsSettingsManager.flagD is already set, it also queries in-app
 * billing for the premium_version product. The billing outcome goes both to the SCREENSHOT_LITE
 * shared preferences and to static flags in AdsSettingsManager, and flagD is then set.
 * NextScreenTask picks MainActivity or WelcomeActivity from the permission state computed in
 * onCreate, sleeps on a background thread, then starts that screen and finishes the splash. The
 * billing query and the timer run independently, so navigation does not wait for the purchase
 * result.
 */
package com.weldanor.screenshotlite.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.c;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.weldanor.screenshotlite.R;
import com.weldanor.screenshotlite.billing.BillingHelper;
import com.weldanor.screenshotlite.billing.BillingHelper.BillingSetupListener;
import com.weldanor.screenshotlite.billing.BillingHelper.InventoryListener;
import com.weldanor.screenshotlite.billing.BillingResult;
import com.weldanor.screenshotlite.billing.Inventory;
import com.weldanor.screenshotlite.billing.Purchase;
import com.weldanor.screenshotlite.helper.AdsSettingsManager;

import java.util.Arrays;
import java.util.List;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class SplashActivity extends c {

    private BillingHelper billingHelper;
    private boolean overlayPermissionGranted;
    private boolean storagePermissionGranted;
    /**
     * True only when both checks in checkPermissions pass on Android M or later. Below M it stays
     * false, and NextScreenTask opens MainActivity there regardless.
     */
    private boolean permissionsGranted = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_splash);

        AdsSettingsManager.firebaseAnalytics = FirebaseAnalytics.getInstance(this);

        AdsSettingsManager adsSettingsManager = new AdsSettingsManager();
        adsSettingsManager.loadSettings(getApplicationContext());

        // Must run before the combined flag is computed. Below API 23 no runtime check is made, so
        // both fields keep their default false.
        checkPermissions();

        if(storagePermissionGranted && overlayPermissionGranted){
            permissionsGranted = true;
        }

        setupBilling();
        // The task reads permissionsGranted in onPreExecute, so that flag has to be settled before
        // this call.
        new NextScreenTask().execute();
    }

    public void checkPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            storagePermissionGranted = checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED
                    && checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED;

            overlayPermissionGranted = Settings.canDrawOverlays(this);
            Log.i("SCREENSHOT_SPLASH", "PERMISSION WRITE " + storagePermissionGranted);
            Log.i("SCREENSHOT_SPLASH", "PERMISSION WINDOW " + overlayPermissionGranted);

        }
    }

    private void setupBilling() {

        // flagD is set by storeAdsPreference after a successful query, so once premium status is
        // known in this process, billing is not set up again.
        if (!AdsSettingsManager.flagD) {

            Log.d("SCREENSHOT_SPLASH", "checkForInApp");

            billingHelper = new BillingHelper(SplashActivity.this,
                    "YOUR_BASE64_ENCODED_PUBLIC_KEY");

            billingHelper.startSetup(new BillingSetupListener() {
                @Override
                public void onSetupFinished(BillingResult result) {

                    if (!result.isSuccess()) {
                        Log.d("SCREENSHOT_SPLASH", "In-app Billing setup failed: " + result);
                    } else {
                        Log.d("SCREENSHOT_SPLASH", "In-app Billing is set up OK");
                    }

                    // Inventory is queried even when setup failed. An exception from the query is
                    // only logged, and storeAdsPreference is then never called.
                    if (billingHelper != null) {
                        try {
                            Log.d("SCREENSHOT_SPLASH", "mHelper queryInventoryAsync");
                            List skuList = Arrays.asList("premium_version");
                            // Results arrive in inventoryListener below. The list holds the single
                            // product id premium_version.
                            billingHelper.queryInventoryAsync(true, skuList, inventoryListener);

                        } catch (Exception e) {
                            Log.d("SCREENSHOT_SPLASH", "Error in Query");
                        }
                    }
                }
            });
        }
    }

    InventoryListener inventoryListener = new InventoryListener() {
        @Override
        public void onQueryInventoryFinished(BillingResult result, Inventory inventory) {


            // onDestroy nulls billingHelper, so a result that arrives after the splash has
            // finished is dropped here.
            if (billingHelper == null) {
                Log.d("SCREENSHOT_SPLASH", "mHelper Null");
            } else {

                // On failure nothing is written and flagD stays false, so the next splash in this
                // process tries the query again.
                if (result.isFailure()) {
                    Log.d("SCREENSHOT_SPLASH", "result failure");
                } else {

                    Purchase purchase = inventory.getPurchase("premium_version");
                    boolean isPurchased;

                    // A missing purchase record for premium_version counts as not purchased.
                    if (purchase != null && verifyPurchase(purchase)) {
                        isPurchased = true;
                    } else {
                        isPurchased = false;
                    }

                    Log.d("SCREENSHOT_SPLASH", "isPurchased " + isPurchased);
                    storeAdsPreference(isPurchased);
                }
            }
        }
    };

    private void storeAdsPreference(boolean isPurchased) {

        // Mode 0 opens the preferences privately to this app.
        SharedPreferences pref = getApplicationContext().getSharedPreferences("SCREENSHOT_LITE", 0);

        SharedPreferences.Editor editor = pref.edit();
        // DISPLAY_ADS is stored as the inverse of isPurchased. The static fields are updated as
        // well, so screens opened in this run see the result without reading the preferences.
        if (isPurchased) {
            editor.putBoolean("DISPLAY_ADS", false);
            editor.apply();

            AdsSettingsManager.isPremium = true;
            AdsSettingsManager.watermarkRemoved = true;
            AdsSettingsManager.displayAds = false;
        } else {
            editor.putBoolean("DISPLAY_ADS", true);
            editor.apply();

            AdsSettingsManager.isPremium = false;
            AdsSettingsManager.watermarkRemoved = false;
            AdsSettingsManager.displayAds = true;
        }
        Log.d("SCREENSHOT_SPLASH", "isInAppPurchased " + AdsSettingsManager.isPremium);

        // Set in both branches, so any completed query stops further billing setup in this
        // process.
        AdsSettingsManager.flagD = true;
    }

    // The payload is read but not checked; every purchase found counts as valid.
    boolean verifyPurchase(Purchase purchase) {
        String payload = purchase.getDeveloperPayload();
        boolean purchased = true;

        return purchased;
    }


    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (billingHelper != null){
            // Nulling the helper after dispose keeps a late listener callback from using a
            // disposed helper.
            billingHelper.dispose();
            billingHelper = null;
        }
    }

    /**
     * Chooses the target screen in onPreExecute on the UI thread, waits in doInBackground, and
     * navigates in onPostExecute back on the UI thread.
     */
    private class NextScreenTask extends AsyncTask {
        Intent nextIntent;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Below Android M, permissions are granted at install time, so MainActivity opens
            // directly. From M on, missing permissions route to WelcomeActivity.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if(permissionsGranted) {
                    nextIntent = new Intent(SplashActivity.this, MainActivity.class);
                }else{
                    nextIntent = new Intent(SplashActivity.this, WelcomeActivity.class);
                }
            }else{
                nextIntent = new Intent(SplashActivity.this, MainActivity.class);
            }
        }

        @Override
        protected Object doInBackground(Object[] params) {
            try {
                // The 3000 ms wait sets the splash duration. An interrupt just ends the wait early
                // and navigation still happens.
                Thread.sleep(3000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            startActivity(nextIntent);
            // Finishing removes the splash from the back stack, so back from the next screen does
            // not return here.
            finish();
        }
    }
}
