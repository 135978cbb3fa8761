/*
 * Keeps the app's user settings and drives its ads. Settings live in two places: static fields
 * that other code reads directly, and a private SharedPreferences file. loadSettings must run
 * first, because it opens that file and either fills the fields from it or writes defaults on
 * first run; each setter then writes through a fresh editor before updating its field. The ad half
 * shows a banner, sizes the image-editing containers around it, and runs a cycle where each
 * tickAdCycle call pre-loads a Tapdaq ad and every fifth call shows one. Ad counters and flags are
 * static and carry across instances, but the interstitial field belongs to each instance.
 */
package com.weldanor.screenshotlite.helper;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Space;

import com.appbrain.d_2;
import com.appbrain.h_2;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.weldanor.screenshotlite.R;
import com.weldanor.screenshotlite.listeners.TapdaqAdListener;
import com.weldanor.screenshotlite.listeners.TapdaqInitListener;
import com.tapdaq.sdk.Tapdaq;
import com.tapdaq.sdk.TapdaqConfig;
import com.tapdaq.sdk.ads.TapdaqPlacement;

import java.util.ArrayList;
import java.util.List;

public class AdsSettingsManager
{
    /**
     * Passed with the auth key to Tapdaq.initialize in initTapdaq.
     */
    private static final String TAPDAQ_APP_ID = "YOUR_TAPDAQ_APP_ID";
    private static final String TAPDAQ_AUTH_KEY = "YOUR_TAPDAQ_CLIENT_KEY";

    /**
     * When true, banner requests add testDeviceId and initAppBrain makes its extra test-only call.
     */
    private boolean testMode = false;
    private String testDeviceId = "YOUR_TEST_DEVICE_ID";

    //region|---Variables for Admob---
    public static AdView adView;
    /**
     * Opened only by loadSettings, so calling any setter on an instance before loadSettings throws
     * a NullPointerException.
     */
    private SharedPreferences preferences;
    private SharedPreferences.Editor preferencesEditor;
    //endregion

    //region|---Variables for FirebaseAnalytics---
    public static FirebaseAnalytics firebaseAnalytics;
    //endregion

    //region|---Variables for Appbrain---
    private h_2 interstitialAd;
    //endregion

    //region|---Variables for Tapdaq---
    public static int adCounter = 0;
    /**
     * Chooses what the next show in tickAdCycle uses: 1 for the interstitial created in
     * initAppBrain, 2 for a Tapdaq ad. Any other value only resets the phase to 1.
     */
    private static int adPhase = 1;
    /**
     * True means Tapdaq's interstitial is loaded and shown, false means its video. showTapdaqAd
     * flips it after each attempt, so the two formats alternate.
     */
    public static boolean showInterstitial = true;
    /**
     * Together with videoRequested, limits tickAdCycle to one load request per format until
     * showTapdaqAd clears the flag.
     */
    private static boolean interstitialRequested = false;
    private static boolean videoRequested = false;
    TapdaqConfig tapdaqConfig;
    //endregion

    //region|---Variables for Ads and App States---
    public static boolean displayAds;
    //endregion

    //region|---Variables for Settings---
    public static boolean isPremium, watermarkRemoved, flagD, notificationToast, notificationVibration, notificationSound, notificationDisplay, notificationInvisibleIcon, touchSensitivity, useFilePrefix = true, useSeparator = true, notificationCombine;
    /**
     * Stored codes: imageFormat 1 PNG, 2 JPG, 3 WEBP; imageQuality 1 LOW, 2 NORMAL, 3 BEST, as
     * written by the setters below.
     */
    public static int touchLinesOpacity, imageQuality, imageFormat;
    /**
     * Computed once when the class loads: the public Pictures directory plus "/Screenshots". It is
     * the fallback directory in loadSettings.
     */
    public static String filePrefix, directoryPath, defaultFileName = "Screenshot", defaultDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getPath() + "/Screenshots";
    //endregion

    private Context context;
    private Activity activity;

    /**
     * Leaves context and activity null. loadSettings supplies the context, but the ad methods
     * dereference activity and need the two-argument constructor.
     */
    public AdsSettingsManager()
    {
    }

    public AdsSettingsManager(Context context, Activity activity)
    {
        this.context = context;
        this.activity = activity;
    }

    /**
     * Replaces the context field with the one passed in. The branch turns only on the "SETTINGS"
     * flag key, so if a single setting key is missing, its getter default applies; those defaults
     * match the first-run values below.
     */
    public void loadSettings(Context context)
    {
        this.context = context;

        //1. Creates the preferences file if not exists. 2. Gets the preferences file.
        preferences = this.context.getSharedPreferences("SCREENSHOT_LITE", Context.MODE_PRIVATE);

        //region|---Checks if the user's preferences exists---
        if (preferences.contains("SETTINGS"))
        {
            // The flag key is written only in the else branch, at the same time as every other
            // setting.
            Log.i("SCREENSHOT_AC", "SETTINGS FOUND");

            //region|---User's preferences exists. Get user's preferences---
            touchLinesOpacity = preferences.getInt("SETTINGS_TOUCH_LINES_OPACITY", 1);
            touchSensitivity = preferences.getBoolean("TOUCH_SENSITIVITY", false);
            // The default prefix comes from a string resource, so it is not a fixed literal.
            filePrefix = preferences.getString("FILE_PREFIX", this.context.getString(R.string.msg_settings_default_name));
            directoryPath = preferences.getString("DIRECTORY_PATH", defaultDirectory);
            imageFormat = preferences.getInt("IMAGE_FORMAT", 2);
            imageQuality = preferences.getInt("IMAGE_QUALITY", 3);
            notificationToast = preferences.getBoolean("SETTINGS_NOTIFICATION_TOAST", true);
            notificationVibration = preferences.getBoolean("SETTINGS_NOTIFICATION_VIBRATION", false);
            notificationDisplay = preferences.getBoolean("SETTINGS_NOTIFICATION_DISPLAY_NOTIFICATION", false);
            notificationInvisibleIcon = preferences.getBoolean("SETTINGS_NOTIFICATION_INVISIBLE_ICON", false);
            notificationSound = preferences.getBoolean("SETTINGS_NOTIFICATION_SOUND", false);
            notificationCombine = preferences.getBoolean("SETTINGS_NOTIFICATION_COMBINE_NOTIFICATION", false);
            //endregion
        }
        else
        {
            //region|---User's preferences doesn't exists. Set default settings---
            Log.i("SCREENSHOT_AC", "SETTINGS NOT FOUND. ADDING NEW SETTINGS");
            touchLinesOpacity = 1;
            touchSensitivity = false;
            filePrefix = this.context.getString(R.string.msg_settings_default_name);
            directoryPath = defaultDirectory;
            imageFormat = 2;
            imageQuality = 3;
            notificationToast = true;
            notificationVibration = false;
            notificationDisplay = false;
            notificationInvisibleIcon = false;
            notificationSound = false;
            notificationCombine = false;

            //Saves the default settings to user's preferences.
            preferencesEditor = preferences.edit();
            // apply() writes in the background, but the static fields above already hold the same
            // values, so readers in this process see them at once.
            preferencesEditor.putBoolean("SETTINGS", true);
            preferencesEditor.putInt("SETTINGS_TOUCH_LINES_OPACITY", 1);
            preferencesEditor.putBoolean("TOUCH_SENSITIVITY", false);
            preferencesEditor.putString("FILE_PREFIX", filePrefix);
            preferencesEditor.putString("DIRECTORY_PATH", defaultDirectory);
            preferencesEditor.putInt("IMAGE_FORMAT", 2);//(jpg)
            preferencesEditor.putInt("IMAGE_QUALITY", 3);//(best)
            preferencesEditor.putBoolean("SETTINGS_NOTIFICATION_TOAST", true);
            preferencesEditor.putBoolean("SETTINGS_NOTIFICATION_VIBRATION", false);
            preferencesEditor.putBoolean("SETTINGS_NOTIFICATION_SOUND", false);
            preferencesEditor.putBoolean("SETTINGS_NOTIFICATION_DISPLAY_NOTIFICATION", false);
            preferencesEditor.putBoolean("SETTINGS_NOTIFICATION_INVISIBLE_ICON", false);
            preferencesEditor.putBoolean("SETTINGS_NOTIFICATION_COMBINE_NOTIFICATION", false);
            preferencesEditor.apply();
            Log.i("SCREENSHOT_AC", "SETTINGS ADDED");
            //endregion
        }
        //endregion
    }

    /**
     * Each setter follows the same order: it opens a new editor, stores the value, and calls
     * apply, then mirrors the value into the static field.
     */
    public void setTouchLinesOpacity(int opacity)
    {
        preferencesEditor = preferences.edit();
        preferencesEditor.putInt("SETTINGS_TOUCH_LINES_OPACITY", opacity);
        preferencesEditor.apply();

        touchLinesOpacity = opacity;
    }

    public void setTouchSensitivity(boolean value)
    {
        preferencesEditor = preferences.edit();
        preferencesEditor.putBoolean("TOUCH_SENSITIVITY", value);
        preferencesEditor.apply();

        touchSensitivity = value;
    }

    public void setFilePrefix(String prefix)
    {
        preferencesEditor = preferences.edit();
        // Only the stored value is cleaned. Characters that are neither word nor whitespace are
        // removed, then spaces become underscores, so "My Shot!" becomes "My Shot" and then
        // "My_Shot".
        preferencesEditor.putString("FILE_PREFIX", prefix.replaceAll("[^\\w\\s]", "").replaceAll(" ", "_"));
        preferencesEditor.apply();

        // The field keeps the prefix as given, such as "My Shot!", until a later loadSettings
        // reads back the cleaned form.
        filePrefix = prefix;
    }

    public void setImageFormat(String format)
    {
        preferencesEditor = preferences.edit();
        // An unrecognised string matches no case and changes nothing. A null string throws a
        // NullPointerException, because Java's switch on a String throws on null.
        switch (format)
        {
            case "PNG":
                preferencesEditor.putInt("IMAGE_FORMAT", 1);
                preferencesEditor.apply();

                imageFormat = 1;
                break;

            case "JPG":
                preferencesEditor.putInt("IMAGE_FORMAT", 2);
                preferencesEditor.apply();

                imageFormat = 2;
                break;

            case "WEBP":
                preferencesEditor.putInt("IMAGE_FORMAT", 3);
                preferencesEditor.apply();

                imageFormat = 3;
                break;
        }
    }

    public void setImageQuality(String quality)
    {
        preferencesEditor = preferences.edit();
        // Matching is exact and case-sensitive, so "best" matches no case and leaves the quality
        // unchanged.
        switch (quality)
        {
            case "LOW":
                preferencesEditor.putInt("IMAGE_QUALITY", 1);
                preferencesEditor.apply();

                imageQuality = 1;
                break;

            case "NORMAL":
                preferencesEditor.putInt("IMAGE_QUALITY", 2);
                preferencesEditor.apply();

                imageQuality = 2;
                break;

            case "BEST":
                preferencesEditor.putInt("IMAGE_QUALITY", 3);
                preferencesEditor.apply();

                imageQuality = 3;
                break;
        }
    }

    public void setNotificationToast(boolean value)
    {
        preferencesEditor = preferences.edit();
        preferencesEditor.putBoolean("SETTINGS_NOTIFICATION_TOAST", value);
        preferencesEditor.apply();

        notificationToast = value;
    }

    public void setNotificationVibration(boolean value)
    {
        preferencesEditor = preferences.edit();
        preferencesEditor.putBoolean("SETTINGS_NOTIFICATION_VIBRATION", value);
        preferencesEditor.apply();

        notificationVibration = value;
    }

    public void setNotificationDisplay(boolean value)
    {
        preferencesEditor = preferences.edit();
        preferencesEditor.putBoolean("SETTINGS_NOTIFICATION_DISPLAY_NOTIFICATION", value);
        preferencesEditor.apply();

        notificationDisplay = value;
    }

    public void setNotificationInvisibleIcon(boolean value)
    {
        preferencesEditor = preferences.edit();
        preferencesEditor.putBoolean("SETTINGS_NOTIFICATION_INVISIBLE_ICON", value);
        preferencesEditor.apply();

        notificationInvisibleIcon = value;
    }

    public void setNotificationSound(boolean value)
    {
        preferencesEditor = preferences.edit();
        preferencesEditor.putBoolean("SETTINGS_NOTIFICATION_SOUND", value);
        preferencesEditor.apply();

        notificationSound = value;
    }

    public void setNotificationCombine(boolean value)
    {
        preferencesEditor = preferences.edit();
        preferencesEditor.putBoolean("SETTINGS_NOTIFICATION_COMBINE_NOTIFICATION", value);
        preferencesEditor.apply();

        notificationCombine = value;
    }

    //#region|||---Admob---|||

    private boolean isNetworkConnected()
    {
        // Uses the context from the constructor or from loadSettings; if both are missing, this
        // line throws.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        // getActiveNetworkInfo returns null when there is no active network, and the null check
        // turns that into false.
        NetworkInfo nInfo = cm.getActiveNetworkInfo();
        return nInfo != null && nInfo.isConnected();
    }

    /**
     * The activity's layout must contain adViewContainer and adView, and also spaceExtra when
     * useSpaceExtra is true; otherwise the casts or calls below fail.
     */
    public void loadBannerAd(String adUnitId, final boolean useSpaceExtra) {
        final RelativeLayout adContainer = (RelativeLayout) activity.findViewById(R.id.adViewContainer);

        //region|---Checks if the app will not display ads and if there's an internet connection---
        if (!displayAds || !isNetworkConnected()) {
            // With ads off or no network, the container is hidden and no request is built, so no
            // AdRequest is created and the static adView is not assigned.
            adContainer.setVisibility(View.GONE);

            if (useSpaceExtra)
                ((Space) activity.findViewById(R.id.spaceExtra)).setVisibility(View.GONE);

            return;
        }
        //endregion

        MobileAds.initialize(context, adUnitId);

        //region|---Creates a new adRequest---
        adView = (AdView) activity.findViewById(R.id.adView);

        // In test mode the request is tagged with testDeviceId; otherwise it is a plain request.
        AdRequest adRequest;
        if (testMode)
            adRequest = new AdRequest.Builder().addTestDevice(testDeviceId).build();
        else
            adRequest = new AdRequest.Builder().build();
        //endregion

        //region|---Sets behavior if the ad is either loaded or failed to load---
        adView.setAdListener(new AdListener() {
            // A failed load hides the container and the optional spacer, leaving no blank area.
            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                adContainer.setVisibility(View.GONE);

                if (useSpaceExtra)
                    ((Space) activity.findViewById(R.id.spaceExtra)).setVisibility(View.GONE);
            }

            // The container and spacer are made visible only here, after an ad has actually
            // arrived.
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                adContainer.setVisibility(View.VISIBLE);

                if (useSpaceExtra)
                    ((Space) activity.findViewById(R.id.spaceExtra)).setVisibility(View.VISIBLE);
            }
        });
        //endregion

        adView.loadAd(adRequest);
    }

    public void setImageLayouts(LinearLayout imageViewContainer,
                                   LinearLayout cropAreaContainer,
                                   LinearLayout brushContainer,
                                   LinearLayout canvasContainer,
                                   LinearLayout textContainer)
    {
        // Applies the same test as loadBannerAd. A single params object is shared by all five
        // containers, with height 0 so that the weight sets each height: 1.8 when a banner is
        // expected and 2.14 when it is not.
        if (displayAds && isNetworkConnected())
        {
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
            layoutParams.weight = 1.8f;
            cropAreaContainer.setLayoutParams(layoutParams);
            imageViewContainer.setLayoutParams(layoutParams);
            brushContainer.setLayoutParams(layoutParams);
            canvasContainer.setLayoutParams(layoutParams);
            textContainer.setLayoutParams(layoutParams);
        }
        else
        {
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
            layoutParams.weight = 2.14f;
            cropAreaContainer.setLayoutParams(layoutParams);
            imageViewContainer.setLayoutParams(layoutParams);
            brushContainer.setLayoutParams(layoutParams);
            canvasContainer.setLayoutParams(layoutParams);
            textContainer.setLayoutParams(layoutParams);
        }
    }
    //#endregion

    //#region|||---Interstitial ads---|||

    //#region|---General Methods---
    public void initAds()
    {
        // Neither network is initialised when ads are off or offline. tickAdCycle repeats this
        // check and initialises both once it passes.
        if (displayAds && isNetworkConnected())
        {
            // The two networks are initialised in this order; both are skipped together if the
            // check fails.
            initAppBrain();
            initTapdaq();
        }
        else
            Log.i("SCREENSHOT_AC", "initializeFunctions: DISPLAY_ADS IS FALSE");
    }
    //#endregion

    //#region|---Appbrain Methods---
    private void initAppBrain()
    {
        // Takes the stored context, so loadSettings or the two-argument constructor must have run
        // first.
        d_2.a(context);

        if (testMode)
            d_2.a("YOUR_APPBRAIN_TEST_DEVICE_ID");

        // Creates the AppBrain interstitial that showAppBrainInterstitial later shows. If initAds
        // skipped this step because ads were off or there was no network, tickAdCycle runs it.
        interstitialAd = h_2.a().a(com.appbrain.a_2.e)
                .a(context);
    }

    private void showAppBrainInterstitial()
    {
        interstitialAd.b(context);
    }
    //#endregion

    //#region|---Tapdaq Methods---
    private void initTapdaq()
    {
        // No placement tags are registered; the list is passed empty
        List<TapdaqPlacement> tapdaqTestPlacementList = new ArrayList<>();

        // The config is kept in a field but is read only in the next lines.
        tapdaqConfig = new TapdaqConfig(context);
        tapdaqConfig.withPlacementTagSupport(tapdaqTestPlacementList.toArray(new TapdaqPlacement[tapdaqTestPlacementList.size()]));

        Tapdaq tapdaq = Tapdaq.getInstance();
        // Initialisation needs the activity, not just the context, so an instance built with the
        // no-argument constructor fails here.
        tapdaq.initialize(activity, TAPDAQ_APP_ID, TAPDAQ_AUTH_KEY, tapdaqConfig, new TapdaqInitListener());

        Log.i("SCREENSHOT_AC", "toggleInterstitialVideo " + showInterstitial);
        Log.i("SCREENSHOT_AC", "tapDaqInitialize DISPLAY_ADS IS TRUE");
    }

    private void showTapdaqAd()
    {
        if (showInterstitial)
        {
            // If the interstitial is not ready, nothing is shown, but the flags below still reset.
            // The next cycle then loads a video instead of retrying the interstitial.
            if (Tapdaq.getInstance().isInterstitialReady(activity, "default"))
            {
                Tapdaq.getInstance().showInterstitial(activity, "default", new TapdaqAdListener());
                Log.i("SCREENSHOT_AC", "Interstitial Loaded");
                Log.i("SCREENSHOT_AC", "toggleInterstitialVideo " + showInterstitial);
            }
            else
            {
                Log.i("SCREENSHOT_AC", "Interstitial ad not available, call Load first");
                Log.i("SCREENSHOT_AC", "toggleInterstitialVideo " + showInterstitial);
            }

            // Clearing the request flag lets tickAdCycle request a new interstitial the next time
            // this format comes round.
            interstitialRequested = false;
            showInterstitial = false;
        }
        else
        {
            if (Tapdaq.getInstance().isVideoReady(activity, "default"))
            {
                Tapdaq.getInstance().showVideo(activity, "default", new TapdaqAdListener());
                Log.i("SCREENSHOT_AC", "Video loaded");
                Log.i("SCREENSHOT_AC", "toggleInterstitialVideo " + showInterstitial);
            }
            else
            {
                Log.i("SCREENSHOT_AC", "Video ad not available, call Load first");
                Log.i("SCREENSHOT_AC", "toggleInterstitialVideo " + showInterstitial);
            }

            // The video path mirrors the interstitial path: it clears its request flag and
            // switches back to interstitials.
            videoRequested = false;
            showInterstitial = true;
        }
    }
    //#endregion

    public boolean tickAdCycle()
    {
        // When ads are off or offline, nothing is loaded, adCounter does not advance, and the
        // method returns false.
        if (displayAds && isNetworkConnected())
        {
            // interstitialAd is per instance while the cycle state is static, so a new instance
            // initialises both networks again on its first qualifying tick.
            if (interstitialAd == null)
                initAds();

            // Requests a load of only the format that showTapdaqAd will use next, and at most once
            // until that show.
            if (showInterstitial)
            {
                if (!interstitialRequested)
                {
                    Tapdaq.getInstance().loadInterstitial(activity, "default", new TapdaqAdListener());
                    Log.i("SCREENSHOT_AC", "loadInterstitial");
                    interstitialRequested = true;
                }
            }
            else
            {
                if (!videoRequested)
                {
                    Tapdaq.getInstance().loadVideo(activity, "default", new TapdaqAdListener());
                    Log.i("SCREENSHOT_AC", "loadVideo");
                    videoRequested = true;
                }
            }
            // Each qualifying call adds one. The counter is static, so calls from every instance
            // share it.
            adCounter++;

            // Trace from a fresh start: calls 1 to 4 return false. Call 5 shows the initAppBrain
            // interstitial, resets the counter, and sets phase 2. Calls 6 to 9 return false, and
            // call 10 shows the Tapdaq ad and sets phase 1.
            if (adCounter >= 5)
            {
                if (adPhase == 1)
                {
                    showAppBrainInterstitial();
                    adCounter = 0;
                    adPhase = 2;
                    return true;
                }
                else if (adPhase == 2)
                {
                    showTapdaqAd();
                    adCounter = 0;
                    adPhase = 1;
                    return true;
                }
                else
                {
                    adCounter = 0;
                    adPhase = 1;
                    return true;
                }
            }
        }

        // True means a show was attempted on this call, even if the ad was not ready.
        return false;
    }
    //#endregion
}
