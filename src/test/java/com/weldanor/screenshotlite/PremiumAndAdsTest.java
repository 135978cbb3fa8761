/*
 * Checks how the app chooses between premium and ads, by reading the static flags on
 * AdsSettingsManager, the SCREENSHOT_LITE preferences and log lines counted through ShadowLog. The
 * billing calls are answered by the store that Device.registerStore installs; a purchase paired
 * with a signature that does not verify must never make the app premium. AdsSettingsManager keeps
 * its flags in static fields that outlive a single test, so setUp resets them before each one.
 * Tests that wait on work finishing off the main thread poll with short sleeps and drain the main
 * looper between polls, giving up after a fixed number of rounds and letting the assertion that
 * follows report the failure.
 */
package com.weldanor.screenshotlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.vending.billing.PlayStoreStandIn;
import com.weldanor.screenshotlite.activity.MainActivity;
import com.weldanor.screenshotlite.activity.SplashActivity;
import com.weldanor.screenshotlite.billing.BillingHelper;
import com.weldanor.screenshotlite.billing.BillingResult;
import com.weldanor.screenshotlite.fragment.FinishFragment;
import com.weldanor.screenshotlite.fragment.ImageEditorFragment;
import com.weldanor.screenshotlite.fragment.PremiumFragment;
import com.weldanor.screenshotlite.fragment.SettingsFragment;
import com.weldanor.screenshotlite.helper.AdsSettingsManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The premium check at the splash, the upgrade, the billing helper's error paths and the ad cycle. */
@RunWith(RobolectricTestRunner.class)
public class PremiumAndAdsTest {
    /**
     * Purchase JSON for premium_version, reused by two tests; each pairs it with a signature that
     * does not verify, so every path through it must end without premium.
     */
    private static final String PREMIUM = "{\"orderId\":\"1\",\"productId\":\"premium_version\","
            + "\"purchaseState\":0,\"developerPayload\":\"MyPurchaseToken\",\"purchaseToken\":\"t\"}";
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Collects, in call order, the results the helper's listeners deliver in the error-path test.
     */
    private final List<BillingResult> results = new ArrayList<>();

    @Before
    public void setUp() {
        Device.grantPermissions();
        // flagD is polled in the splash test; clearing it here makes that poll wait for this
        // test's own check instead of one left by an earlier test.
        AdsSettingsManager.flagD = false;
        AdsSettingsManager.isPremium = false;
        AdsSettingsManager.displayAds = false;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Counts messages under tag that contain text anywhere, not exact matches, so a check for
     * "init" also counts any longer message holding that word.
     */
    private static int logs(String tag, String text) {
        int count = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            count += item.msg.contains(text) ? 1 : 0;
        }
        return count;
    }

    @Test
    public void splashFindsNoVerifiedPremiumAndTurnsAdsOnOnce() throws Exception {
        PlayStoreStandIn store = Device.registerStore();
        // The owned purchase is premium_version, but its signature cannot verify, so the splash
        // must fall back to ads.
        store.addOwnedPurchase(PREMIUM, "not-a-signature");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Up to 100 rounds of 20 ms, about two seconds; idling between sleeps lets callbacks
        // posted by the billing work run on the main looper.
        for (int i = 0; i < 100 && !AdsSettingsManager.flagD; i++) {
            Thread.sleep(20);
            idle();
        }
        assertTrue(AdsSettingsManager.flagD);
        assertTrue(AdsSettingsManager.displayAds);
        assertFalse(AdsSettingsManager.isPremium);
        // Mode 0 is Context.MODE_PRIVATE; DISPLAY_ADS must have been written true, not only the
        // static flag.
        SharedPreferences prefs = context.getSharedPreferences("SCREENSHOT_LITE", 0);
        assertTrue(prefs.getBoolean("DISPLAY_ADS", false));

        // A second splash after flagD is set must not query the store again: exactly one
        // checkForInApp line is logged across both launches.
        Robolectric.buildActivity(SplashActivity.class).setup();
        assertEquals(1, logs("SCREENSHOT_SPLASH", "checkForInApp"));
        splash.finish();
    }

    @Test
    public void upgradeCardOpensPremiumWhereTheStoreDeclinesAndResultsReachTheHelper() {
        Device.registerStore();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        Fragment dashboard = main.getFragmentManager().findFragmentById(R.id.fragment_container);
        // Settings is reached through the dashboard's tab, the same way a user would reach the
        // upgrade card.
        dashboard.getView().findViewById(R.id.llSettings).performClick();
        idle();
        Fragment settings = main.getFragmentManager().findFragmentById(R.id.fragment_container);
        assertTrue(settings instanceof SettingsFragment);
        View card = settings.getView().findViewById(R.id.upgradeBox);
        assertEquals(View.VISIBLE, card.getVisibility());
        card.performClick();
        idle();
        Fragment premium = main.getFragmentManager().findFragmentById(R.id.fragment_container);
        assertTrue(premium instanceof PremiumFragment);

        // The registered store declines this purchase, so the button shows msg_remove_ads_error in
        // a snackbar inside activity_container instead of starting a purchase flow.
        premium.getView().findViewById(R.id.btnUpgrade).performClick();
        ViewGroup container = premium.getView().findViewById(R.id.activity_container);
        TextView message = container.findViewById(R.id.snackbar_text);
        assertEquals(main.getString(R.string.msg_remove_ads_error), message.getText().toString());
        // Child count taken before the forged result, so the next step can prove that exactly one
        // more bar was added.
        int bars = container.getChildCount();

        // A purchase that does not verify, handed to MainActivity, reaches the helper and fails.
        Intent data = new Intent().putExtra("RESPONSE_CODE", 0)
                .putExtra("INAPP_PURCHASE_DATA", PREMIUM).putExtra("INAPP_DATA_SIGNATURE", "bad");
        // 10001 is the same request code passed to launchPurchaseFlow in the helper test; the
        // intent carries RESPONSE_CODE 0 with PREMIUM and a signature of "bad".
        shadowOf(main).callOnActivityResult(10001, Activity.RESULT_OK, data);
        assertEquals(bars + 1, container.getChildCount());
        // The failed purchase must leave DISPLAY_ADS unwritten, not merely false.
        assertFalse(context.getSharedPreferences("SCREENSHOT_LITE", 0).contains("DISPLAY_ADS"));
    }

    @Test
    public void helperFailsCleanlyWithoutStoreOrSetupAndIgnoresOtherResults() {
        // Built with the literal key and without setup having finished, and no store is registered
        // in this test, so each of the three calls below must report a failure through its
        // listener rather than throw.
        BillingHelper helper = new BillingHelper(context, "YOUR_BASE64_ENCODED_PUBLIC_KEY");
        helper.queryInventoryAsync(true, Collections.singletonList("premium_version"),
                (result, inventory) -> results.add(result));
        helper.launchPurchaseFlow(Robolectric.buildActivity(Activity.class).get(), "premium_version", 10001,
                (result, purchase) -> results.add(result), "");
        // Called last, after the other two calls have already failed for lack of setup; its own
        // failure comes from finding no store.
        helper.startSetup(results::add);
        // Lets listeners posted to the main looper run before the results are counted.
        idle();
        assertEquals(3, results.size());
        for (BillingResult result : results) {
            assertTrue(result.toString(), result.isFailure());
        }
        // Request code 5 was never started by the helper, so the result is not handled and false
        // comes back.
        assertFalse(helper.handleActivityResult(5, Activity.RESULT_OK, new Intent()));
    }

    @Test
    public void mainShowsBannerAndEveryFifthBackPressShowsAnInterstitialInTurn() {
        // adCounter is static and would keep the count of an earlier test, so it is set to 0
        // before the first press.
        AdsSettingsManager.displayAds = true;
        AdsSettingsManager.adCounter = 0;
        ConnectivityManager network = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = network.getActiveNetworkInfo();
        // With no active network the banner container stays GONE and a back press leaves adCounter
        // at 0.
        shadowOf(network).setActiveNetworkInfo(null);
        MainActivity offline = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(View.GONE, offline.findViewById(R.id.adViewContainer).getVisibility());
        offline.onBackPressed();
        assertEquals(0, AdsSettingsManager.adCounter);
        shadowOf(network).setActiveNetworkInfo(online);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        View banner = main.findViewById(R.id.adViewContainer);
        assertEquals(View.VISIBLE, banner.getVisibility());
        // Error code 3 handed straight to the banner's listener acts as a failed load, which must
        // hide the container again.
        AdsSettingsManager.adView.getAdListener().onAdFailedToLoad(3);
        assertEquals(View.GONE, banner.getVisibility());
        // One init line under each tag shows the networks were started once by the online
        // activity.
        assertEquals(1, logs("AppBrain", "init"));
        assertEquals(1, logs("SCREENSHOT_AC", "Tapdaq initialised"));

        // A press that is not consumed finishes the activity; the next press goes to a new one.
        List<Integer> consumed = new ArrayList<>();
        // adCounter is static, so the count carries across the MainActivity instances rebuilt
        // after each press that finished one.
        for (int press = 1; press <= 20; press++) {
            if (main.isFinishing()) {
                main = Robolectric.buildActivity(MainActivity.class).setup().get();
            }
            main.onBackPressed();
            if (!main.isFinishing()) {
                consumed.add(press);
            }
        }
        // Presses 5, 10, 15 and 20 are consumed by an interstitial; two are logged under the first
        // tag and the other two under SCREENSHOT_AC as one interstitial and one video.
        assertEquals(List.of(5, 10, 15, 20), consumed);
        assertEquals(2, logs("AppBrain", "interstitial shown"));
        assertEquals(1, logs("SCREENSHOT_AC", "Interstitial Loaded"));
        assertEquals(1, logs("SCREENSHOT_AC", "Video loaded"));

        // Started offline, the ad networks start on the first tick online, in time for AppBrain's turn.
        shadowOf(network).setActiveNetworkInfo(null);
        // Built while offline, so no ad network is started in its onCreate.
        MainActivity late = Robolectric.buildActivity(MainActivity.class).setup().get();
        int inits = logs("AppBrain", "init");
        shadowOf(network).setActiveNetworkInfo(online);
        // adCounter was not reset, so these are presses 21 to 30 and two of them land on a
        // multiple of five; the asserts expect one more init and one more interstitial under the
        // first tag.
        for (int press = 1; press <= 10; press++) {
            late.onBackPressed();
        }
        assertEquals(inits + 1, logs("AppBrain", "init"));
        assertEquals(3, logs("AppBrain", "interstitial shown"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void finishScreenShowsTheEditorsLoadedInterstitial() throws Exception {
        AdsSettingsManager.displayAds = true;
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A 40 by 20 PNG in the cache dir gives the editor a real image to open through its
        // imagePath argument.
        File image = new File(context.getCacheDir(), "shot.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ImageEditorFragment editor = new ImageEditorFragment();
        Bundle args = new Bundle();
        args.putString("imagePath", image.getPath());
        editor.g(args);
        main.f().a().b(R.id.fragment_container, editor).b();
        idle();
        // After idling, the editor's static interstitial has loaded, so the finish click below has
        // an ad to show.
        assertTrue(ImageEditorFragment.interstitialAd.isLoaded());

        editor.getView().findViewById(R.id.imgFinishEditingClick).performClick();
        idle();
        assertTrue(main.getFragmentManager().findFragmentById(R.id.fragment_container) instanceof FinishFragment);
        // Showing the ad uses it up, so once FinishFragment is in place the interstitial reports
        // not loaded.
        assertFalse(ImageEditorFragment.interstitialAd.isLoaded());
    }
}
