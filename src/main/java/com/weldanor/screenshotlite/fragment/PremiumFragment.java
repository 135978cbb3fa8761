/*
 * Shows the premium upgrade screen, with a navigation row, and runs an in-app purchase through
 * BillingHelper. onCreateView inflates the layout, wires the navigation views through initViews
 * and navigateTo, starts billing setup and binds the upgrade button to launchPurchaseFlow, with
 * purchaseListener as the callback. Results come back through the overridden a(int,int,Intent),
 * which offers them to the helper before falling back to super. A premium purchase stores
 * DISPLAY_ADS as false and builds an intent for MainActivity, while a failure shows a Snackbar
 * that stays until dismissed. The helper lives from onCreateView until the overridden v(), which
 * disposes of it and clears the field.
 */
package com.weldanor.screenshotlite.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weldanor.screenshotlite.R;
import com.weldanor.screenshotlite.activity.MainActivity;
import com.weldanor.screenshotlite.billing.BillingHelper;
import com.weldanor.screenshotlite.billing.BillingResult;
import com.weldanor.screenshotlite.billing.Purchase;
import com.weldanor.screenshotlite.helper.AdsSettingsManager;

public class PremiumFragment extends Fragment {
    /**
     * Filled by initViews from the inflated layout; each icon and its surrounding row lead to the
     * same page.
     */
    private ImageView cameraIcon, settingsIcon, aboutIcon, galleryIcon;
    private LinearLayout cameraButton, settingsButton, aboutButton, galleryButton;
    private View rootView;
    /**
     * Created anew on every onCreateView and released and nulled in v(); the upgrade click handler
     * and a(int,int,Intent) both read this field, so they depend on onCreateView having run first.
     */
    BillingHelper billingHelper;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView=inflater.inflate(R.layout.fragment_premium, container, false);
        // Reports the screen to the shared analytics instance held by AdsSettingsManager, using
        // the class's simple name as both the screen name and the class name.
        AdsSettingsManager.firebaseAnalytics.setCurrentScreen(l(), getClass().getSimpleName(),getClass().getSimpleName());
        // Initialize Views
        initViews();
        // Premium already purchased: go back to the Dashboard
        if(AdsSettingsManager.isPremium){
            // Runs when the static premium flag is already set and passes a new DashboardFragment,
            // with MainActivity.TAG and the fragment_container id, through the same call chain
            // navigateTo uses; onCreateView then carries on, so the billing setup below still
            // starts.
            DashboardFragment dashboardFragment=new DashboardFragment();
            l().f().a().a(MainActivity.TAG).b(R.id.fragment_container,dashboardFragment).b();
        }
        // Start Setup Process
        billingHelper = new BillingHelper(k(), "YOUR_BASE64_ENCODED_PUBLIC_KEY");
        // Setup reports a BillingResult through this listener, and both outcomes are only logged
        // under the SCREENSHOT_INAPP tag.
        billingHelper.startSetup(new BillingHelper.BillingSetupListener() {
            @Override
            public void onSetupFinished(BillingResult result) {
                if (!result.isSuccess())
                {
                    Log.d("SCREENSHOT_INAPP", "In-app Billing setup failed: " + result);
                }
                else
                {
                    Log.d("SCREENSHOT_INAPP", "In-app Billing is set up OK");
                }
            }
        });

        Button btnUpgrade = (Button) rootView.findViewById(R.id.btnUpgrade);
        btnUpgrade.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The product id "premium_version" must match the SKU that purchaseListener
                // checks, or a completed purchase is ignored; purchaseListener is passed as the
                // callback for the result.
                billingHelper.launchPurchaseFlow(PremiumFragment.this.l(), "premium_version", 10001, purchaseListener, "MyPurchaseToken");
            }
        });

        return  rootView;
    }
    /**
     * Needs rootView to be inflated already, because every lookup goes through it; each of the
     * four rows and its icon get a handler that calls navigateTo with the same page name.
     */
    private void initViews(){
        // Initialize Layouts
        cameraButton=(LinearLayout)rootView.findViewById(R.id.llCamera);
        settingsButton=(LinearLayout)rootView.findViewById(R.id.llSettings);
        aboutButton=(LinearLayout)rootView.findViewById(R.id.llAbout);
        galleryButton=(LinearLayout)rootView.findViewById(R.id.llGallery);
        // Initialize ImageViews
        cameraIcon=(ImageView)rootView.findViewById(R.id.imgCamera);
        settingsIcon=(ImageView)rootView.findViewById(R.id.imgSettings);
        aboutIcon=(ImageView)rootView.findViewById(R.id.imgAbout);
        galleryIcon=(ImageView)rootView.findViewById(R.id.imgGallery);
        // Camera View Click Listener
        cameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Go the Dashboard
                navigateTo("CAMERA");
            }
        });
        cameraIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Go the Dashboard
                navigateTo("CAMERA");
            }
        });
        // Settings View Click Listener
        settingsIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Go the Settings Page
                navigateTo("SETTINGS");
            }
        });
        settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Go the Settings Page
                navigateTo("SETTINGS");
            }
        });
        // Gallery View Click Listener
        galleryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Go the Gallery Page
                navigateTo("GALLERY");
            }
        });
        galleryIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Go the Gallery Page
                navigateTo("GALLERY");
            }
        });
        // About View Click Listener
        aboutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Start About Page
                navigateTo("ABOUT");
            }
        });
        aboutIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Start About Page
                navigateTo("ABOUT");
            }
        });
    }
    // Navigate to a particular Page in the Dashboard
    private void navigateTo(String page){
        // Each case builds a new fragment and passes it, with MainActivity.TAG and the
        // fragment_container id, through the same call chain; any string other than the four names
        // reaches the default case, which also builds a DashboardFragment, so an unknown name
        // behaves like "CAMERA".
        switch (page){
            case "CAMERA":
                // Open Dashboard Fragment
                DashboardFragment dashboardFragment=new DashboardFragment();
                l().f().a().a(MainActivity.TAG).b(R.id.fragment_container,dashboardFragment).b();
                break;
            case "SETTINGS":
                // Open Settings Fragment
                SettingsFragment settingsFragment=new SettingsFragment();
                l().f().a().a(MainActivity.TAG).b(R.id.fragment_container,settingsFragment).b();
                break;
            case "GALLERY":
                // Open Gallery Fragment
                GalleryFragment galleryFragment=new GalleryFragment();
                l().f().a().a(MainActivity.TAG).b(R.id.fragment_container,galleryFragment).b();
                break;
            case "ABOUT":
                // Open About Fragment
                AboutFragment aboutFragment=new AboutFragment();
                l().f().a().a(MainActivity.TAG).b(R.id.fragment_container,aboutFragment).b();
                break;
            default:
                // Open DashBoard Fragment
                DashboardFragment defaultFragment=new DashboardFragment();
                l().f().a().a(MainActivity.TAG).b(R.id.fragment_container,defaultFragment).b();
                break;
        }
    }
    // Callback when the purchase is finished
    BillingHelper.PurchaseListener purchaseListener = new BillingHelper.PurchaseListener()
    {
        @Override
        public void onPurchaseFinished(BillingResult result, Purchase purchase)
        {
            // A failed result shows the error Snackbar; otherwise only a purchase whose SKU equals
            // "premium_version" changes the ad setting, and any other SKU does nothing.
            if (result.isFailure())
            {
                // Show Error Message
                showAdsRemovedError();
            }
            else if (purchase.getSku().equals("premium_version"))
            {
                // Disable Ads
                disableAds();
                //Refresh MainActivity
                Intent intent=new Intent(PremiumFragment.this.k(), MainActivity.class);
                // disableAds has already run at this point, so the DISPLAY_ADS value is stored
                // before the MainActivity intent is handed on.
                PremiumFragment.this.a(intent);
            }
        }
    };
    /**
     * Every result goes to billingHelper first, and super gets it only when handleActivityResult
     * returns false.
     */
    @Override
    public void a(int requestCode, int resultCode, Intent data)
    {
        // Pass on the activity result to the helper for handling
        if (!billingHelper.handleActivityResult(requestCode, resultCode, data))
        {
            super.a(requestCode, resultCode, data);
        }
    }
    /**
     * Anchors the Snackbar on the activity_container view inside rootView; LENGTH_INDEFINITE keeps
     * it shown until the text_dismiss action is pressed.
     */
    private void showAdsRemovedError() {
        // Show Error Snackbar
        final Snackbar snackbar = Snackbar.make(rootView.findViewById(R.id.activity_container), a(R.string.msg_remove_ads_error), Snackbar.LENGTH_INDEFINITE);
        final View snackBarView = snackbar.getView();
        // The background uses colorActive and the message text uses colorPrimary, found through
        // the snackbar_text view; colorPrimaryDark is also passed to the snackbar.
        snackBarView.setBackgroundColor(ContextCompat.getColor(k(), R.color.colorActive));
        snackbar.a(a(R.string.text_dismiss), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismiss SnackBar
                snackbar.c();
            }
        });
        snackbar.e(ContextCompat.getColor(k(), R.color.colorPrimaryDark));
        TextView textView = (TextView) snackBarView.findViewById(R.id.snackbar_text);
        textView.setTextColor(ContextCompat.getColor(k(), R.color.colorPrimary));
        snackbar.b();
    }
    /**
     * Ends with DISPLAY_ADS false in the SCREENSHOT_LITE preferences in every case: a stored true
     * is overwritten, a missing key is created as false, and a stored false is left without a
     * write.
     */
    private void disableAds(){
        SharedPreferences prefs=k().getSharedPreferences("SCREENSHOT_LITE",Context.MODE_PRIVATE);
        // Disable Ads
        if(prefs.contains("DISPLAY_ADS")){
            if(prefs.getBoolean("DISPLAY_ADS",false)){
                SharedPreferences.Editor editor=prefs.edit();
                // apply updates the in-memory preferences at once and writes to disk in the
                // background, so readers in this process see false straight away.
                editor.putBoolean("DISPLAY_ADS",false);
                editor.apply();
                Log.i("SCREENSHOT_INAPP","DISPLAY_ADS SET FALSE");
            }
        }else{
            Log.i("SCREENSHOT_INAPP","DISPLAY_ADS NOT FOUND. ADDING NEW SETTINGS");
            //Create New Settings
            SharedPreferences.Editor editor=prefs.edit();
            editor.putBoolean("DISPLAY_ADS",false);
            editor.apply();
            Log.i("SCREENSHOT_INAPP","SETTINGS ADDED");
            Log.i("SCREENSHOT_INAPP","DISPLAY_ADS: False");
        }
    }
    @Override
    public void v() {
        // The null check makes a second call stop after the super call and the log line, with no
        // second dispose.
        super.v();
        Log.d("SCREENSHOT_INAPP", "Destroying helper.");
        if (billingHelper != null) {
            billingHelper.dispose();
            billingHelper = null;
        }
    }
}
