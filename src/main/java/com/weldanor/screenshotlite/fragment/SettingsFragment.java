/*
 * Shows the screenshot settings page: it wires the shared navigation row, fills the widgets with
 * stored values and saves each change back through an AdsSettingsManager instance. onCreateView
 * calls settingsHelper.loadSettings before it reads any static AdsSettingsManager field: isPremium
 * for the upgrade card, directoryPath for the path box, and the rest in loadSettings() at the end.
 * Listeners are attached before loadSettings() fills the widgets, so state changes made there fire
 * some of them. Changes to touch sensitivity, touch line opacity and the invisible icon also
 * restart ScreenshotService when it is already running. The picker callback writes the directory
 * path directly to the SCREENSHOT_LITE preferences.
 */
package com.weldanor.screenshotlite.fragment;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import com.c.a.c_2;
import com.weldanor.screenshotlite.R;
import com.weldanor.screenshotlite.activity.MainActivity;
import com.weldanor.screenshotlite.core.ScreenshotService;
import com.weldanor.screenshotlite.helper.AdsSettingsManager;

public class SettingsFragment extends Fragment {
    private ImageView cameraIcon, settingsIcon, aboutIcon, galleryIcon;
    private LinearLayout cameraLayout, settingsLayout, aboutLayout, galleryLayout;
    private View rootView;
    /**
     * Holds the touch line opacity; it is written from AdsSettingsManager.touchLinesOpacity and
     * saved back only when a drag ends.
     */
    private SeekBar touchSeekBar;
    /**
     * Switches are bound in onCreateView; the touch sensitivity and invisible icon switches also
     * restart a running service, and the others only save.
     */
    private Switch touchSensitivitySwitch, toastSwitch, vibrateSwitch, invisibleIconSwitch, notificationBarSwitch, soundSwitch, combineSwitch;
    private EditText filePrefixEdit;
    /**
     * These save on click rather than on a checked change, so the setChecked calls in
     * loadSettings() never write a setting back.
     */
    private RadioButton jpgRadio, pngRadio, webpRadio, lowQualityRadio, normalQualityRadio, bestQualityRadio;
    // Directory Picker Builder
    private c_2.a_2 directoryPickerBuilder = new c_2.a_2();
    /**
     * A new picker is built from directoryPickerBuilder on every click of the path box, and it
     * replaces the previous instance held in this field.
     */
    private c_2 directoryPicker;
    // Settings Helper Class
    private AdsSettingsManager settingsHelper;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView=inflater.inflate(R.layout.fragment_settings, container, false);
        // Reports the screen to the shared analytics instance, using the class's simple name as
        // both the screen name and the class name.
        AdsSettingsManager.firebaseAnalytics.setCurrentScreen(l(), getClass().getSimpleName(),getClass().getSimpleName());
        // Initialize Views
        initViews();
        // Initialize Settings Helper Class
        settingsHelper=new AdsSettingsManager(k(),l());
        // Load Settings
        settingsHelper.loadSettings(k());
        // Show the Upgrade Card only if the premium version is not purchased
        LinearLayout upgradeBox=(LinearLayout)rootView.findViewById(R.id.upgradeBox);
        // Visibility follows the static premium flag; the click listener below is set in both
        // cases, but a view that is GONE receives no clicks.
        if(AdsSettingsManager.isPremium){
            // Hide the Upgrade Card
            upgradeBox.setVisibility(View.GONE);
        }else{
            // Display the Upgrade Card
            upgradeBox.setVisibility(View.VISIBLE);
        }

        // Opens PremiumFragment through the same call chain navigateTo uses, passing
        // MainActivity.TAG and the fragment_container id.
        upgradeBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PremiumFragment premiumFragment = new PremiumFragment();
                SettingsFragment.this.l().f().a().a(MainActivity.TAG).b(R.id.fragment_container,premiumFragment).b();
            }
        });
        // Directory Path Textbox
        final TextView pathView=(TextView)rootView.findViewById(R.id.txtPath);
        // Load Path
        pathView.setText(AdsSettingsManager.directoryPath);
        // Directory Picker Dialog Labels
        com.c.a.a_2 dialogConfig = new com.c.a.a_2();
        // Five label strings for the picker dialog, gathered in one config object that is handed
        // to the builder below.
        dialogConfig.b("Create");
        dialogConfig.e("My Storage");
        dialogConfig.c("Cancel");
        dialogConfig.a("Select");
        dialogConfig.d("Choose Drive");

        // The builder is configured once per onCreateView, with a true flag, the string "dir" and
        // dialogConfig; every click on the path box builds a new picker from this configuration.
        directoryPickerBuilder.a(l())
                .a(l().getFragmentManager())
                .a(true)
                .a("dir")
                .a(dialogConfig);
        // Change Directory Click Listener
        pathView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Build FolderPickerDialog
                directoryPicker = directoryPickerBuilder.a();
                // Set Selection Listener
                directoryPicker.a(new c_2.e() {
                    // The string the callback receives goes to three places that are kept in step:
                    // DIRECTORY_PATH in the SCREENSHOT_LITE preferences, the static
                    // AdsSettingsManager.directoryPath and the path TextView.
                    @Override
                    public void a(String s) {
                        // Save Settings
                        SharedPreferences prefs=SettingsFragment.this.l().getSharedPreferences("SCREENSHOT_LITE",Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor=prefs.edit();
                        editor.putString("DIRECTORY_PATH",s);
                        editor.apply();
                        // Update Helper Class
                        AdsSettingsManager.directoryPath=s;
                        // Update Textview
                        pathView.setText(s);
                    }
                });
                directoryPicker.a();
            }
        });
        // Touch Sensitivity Switch
        touchSensitivitySwitch=(Switch)rootView.findViewById(R.id.switchTouchSensitivity);
        // Change File Prefix Edittext
        filePrefixEdit=(EditText)rootView.findViewById(R.id.textFilePrefix);
        // Image Format RadioButtons
        jpgRadio=(RadioButton)rootView.findViewById(R.id.radioScreenshotFormatJPG);
        pngRadio=(RadioButton)rootView.findViewById(R.id.radioScreenshotFormatPNG);
        webpRadio=(RadioButton)rootView.findViewById(R.id.radioScreenshotFormatWEBP);
        // Image Quality RadioButtons
        lowQualityRadio=(RadioButton)rootView.findViewById(R.id.radioImageQualityLow);
        normalQualityRadio=(RadioButton)rootView.findViewById(R.id.radioImageQualityNormal);
        bestQualityRadio=(RadioButton)rootView.findViewById(R.id.radioImageQualityBest);
        // Notification Preferences
        toastSwitch=(Switch)rootView.findViewById(R.id.switchNotificationToast);
        vibrateSwitch=(Switch)rootView.findViewById(R.id.switchNotificationVibrate);
        notificationBarSwitch=(Switch)rootView.findViewById(R.id.switchNotificationBar);
        invisibleIconSwitch=(Switch)rootView.findViewById(R.id.switchNotificationInvisibleIcon);
        soundSwitch=(Switch)rootView.findViewById(R.id.switchNotificationSound);
        combineSwitch=(Switch)rootView.findViewById(R.id.switchNotificationCombine);
        // Set Change Listeners
        touchSeekBar=(SeekBar)rootView.findViewById(R.id.seekBar);
        // Saving and restarting wait until the finger lifts, so a drag from 20 to 80 causes one
        // write of 80 and one restart rather than one per step.
        touchSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // Keeps the latest value between callbacks, because onStopTrackingTouch saves this
            // field rather than reading the bar.
            int progress=0;
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // Also fires for setProgress calls made in code when the value changes, so
                // loadSettings() updates this field without saving anything.
                this.progress=i;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Save Settings
                settingsHelper.setTouchLinesOpacity(this.progress);
                // Restart Screenshot Service
                restartScreenshotService();
            }
        });
        // Because loadSettings() calls setChecked after this listener is attached, a loaded value
        // that differs from the layout's starting state also saves here and restarts a running
        // service.
        touchSensitivitySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Save Settings
                settingsHelper.setTouchSensitivity(b);
                // Restart Screenshot Service
                restartScreenshotService();
            }
        });
        // The toast, vibration, notification bar, sound and combine switches only save their new
        // state and never touch the service.
        toastSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Save Settings
                settingsHelper.setNotificationToast(b);
            }
        });
        vibrateSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Save Settings
                settingsHelper.setNotificationVibration(b);
            }
        });
        notificationBarSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Save Settings
                settingsHelper.setNotificationDisplay(b);
            }
        });
        invisibleIconSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Save Settings
                settingsHelper.setNotificationInvisibleIcon(b);
                // Restart Screenshot Service
                restartScreenshotService();
            }
        });
        soundSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Save Settings
                settingsHelper.setNotificationSound(b);
            }
        });
        // Quality is saved as the strings "LOW", "NORMAL" and "BEST", while loadSettings() reads
        // AdsSettingsManager.imageQuality as an integer; the conversion between the two is not
        // done here.
        lowQualityRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Save Settings
                settingsHelper.setImageQuality("LOW");
            }
        });
        normalQualityRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Save Settings
                settingsHelper.setImageQuality("NORMAL");
            }
        });
        bestQualityRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Save Settings
                settingsHelper.setImageQuality("BEST");
            }
        });
        // Format is saved as the strings "JPG", "PNG" and "WEBP", while loadSettings() reads
        // AdsSettingsManager.imageFormat as an integer.
        jpgRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Save Settings
                settingsHelper.setImageFormat("JPG");
            }
        });
        pngRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Save Settings
                settingsHelper.setImageFormat("PNG");
            }
        });
        webpRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Save Settings
                settingsHelper.setImageFormat("WEBP");
            }
        });
        // Saves the whole text on every change, so typing "shot" writes "s", "sh", "sho" and
        // "shot" in turn, and clearing the box writes an empty string. The setText call in
        // loadSettings() also triggers one write of the loaded prefix.
        filePrefixEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Save Settings
                settingsHelper.setFilePrefix(charSequence.toString());
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        combineSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Save Settings
                settingsHelper.setNotificationCombine(b);
            }
        });
        // Load Saved Settings
        loadSettings();
        return  rootView;
    }
    /**
     * Needs rootView to be inflated already; each of the four rows and its icon get a handler that
     * calls navigateTo with the same page name.
     */
    private void initViews(){
        // Initialize Layouts
        cameraLayout=(LinearLayout)rootView.findViewById(R.id.llCamera);
        settingsLayout=(LinearLayout)rootView.findViewById(R.id.llSettings);
        aboutLayout=(LinearLayout)rootView.findViewById(R.id.llAbout);
        galleryLayout=(LinearLayout)rootView.findViewById(R.id.llGallery);
        // Initialize ImageViews
        cameraIcon=(ImageView)rootView.findViewById(R.id.imgCamera);
        settingsIcon=(ImageView)rootView.findViewById(R.id.imgSettings);
        aboutIcon=(ImageView)rootView.findViewById(R.id.imgAbout);
        galleryIcon=(ImageView)rootView.findViewById(R.id.imgGallery);
        // Camera View Click Listener
        cameraLayout.setOnClickListener(new View.OnClickListener() {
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
        settingsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Go the Settings Page
                navigateTo("SETTINGS");
            }
        });
        // Gallery View Click Listener
        galleryLayout.setOnClickListener(new View.OnClickListener() {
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
        aboutLayout.setOnClickListener(new View.OnClickListener() {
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
        // Any name other than the four falls to the default case and opens the dashboard, as
        // "CAMERA" does; "SETTINGS" builds a fresh SettingsFragment even though this page is
        // already showing.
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
    /**
     * Restarts only when the service is already running, so changing a setting never starts a
     * stopped service; stopping comes before starting, and both intents name ScreenshotService
     * with no extras.
     */
    private void restartScreenshotService(){
        if(isServiceRunning(ScreenshotService.class)){
            // Restart Service
            // Stop ScreenshotService
            Intent pauseIntent=new Intent(l(),ScreenshotService.class);
            l().stopService(pauseIntent);
            // Start ScreenshotService
            Intent intent = new Intent(l(), ScreenshotService.class);
            l().startService(intent);
        }
    }
    /**
     * Scans the running-service list and compares fully qualified class names, returning at the
     * first match; Integer.MAX_VALUE removes the cap on how many entries come back, and an empty
     * list gives false.
     */
    private boolean isServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) l().getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
    /**
     * Copies the static AdsSettingsManager values into the widgets. setChecked and setText fire
     * the listeners attached above wherever the state changes; the radio buttons, which listen for
     * clicks, and the seek bar, which saves only on release, write nothing.
     */
    private void loadSettings(){
        // Touch Sensitivity
        touchSeekBar.setProgress(AdsSettingsManager.touchLinesOpacity);
        touchSensitivitySwitch.setChecked(AdsSettingsManager.touchSensitivity);
        // File Prefix
        filePrefixEdit.setText(AdsSettingsManager.filePrefix);
        // Image Format
        if(AdsSettingsManager.imageFormat==3){
            // WEBP Selected
            jpgRadio.setChecked(false);
            // imageFormat 3 selects WEBP and 2 selects JPG; any other value, including 0 or a
            // negative, selects PNG. All three buttons are set each time, so exactly one ends up
            // checked.
            pngRadio.setChecked(false);
            webpRadio.setChecked(true);
        }else if(AdsSettingsManager.imageFormat==2){
            // JPEG Selected
            jpgRadio.setChecked(true);
            pngRadio.setChecked(false);
            webpRadio.setChecked(false);
        }else {
            // PNG Selected (by Default)
            jpgRadio.setChecked(false);
            pngRadio.setChecked(true);
            webpRadio.setChecked(false);
        }
        // Image Quality
        if(AdsSettingsManager.imageQuality==3){
            // BEST Selected
            lowQualityRadio.setChecked(false);
            // imageQuality 3 selects BEST and 2 selects NORMAL; any other value selects LOW, and
            // all three buttons are set, so exactly one is checked.
            normalQualityRadio.setChecked(false);
            bestQualityRadio.setChecked(true);
        }else if(AdsSettingsManager.imageQuality==2){
            // NORMAL Selected
            lowQualityRadio.setChecked(false);
            normalQualityRadio.setChecked(true);
            bestQualityRadio.setChecked(false);
        }else {
            // LOW Selected (by Default)
            lowQualityRadio.setChecked(true);
            normalQualityRadio.setChecked(false);
            bestQualityRadio.setChecked(false);
        }
        // Screenshot Sound
        soundSwitch.setChecked(AdsSettingsManager.notificationSound);
        // Notification Toast
        toastSwitch.setChecked(AdsSettingsManager.notificationToast);
        // Notification Vibration
        vibrateSwitch.setChecked(AdsSettingsManager.notificationVibration);
        // Notification Bar
        notificationBarSwitch.setChecked(AdsSettingsManager.notificationDisplay);
        // Notification Invisible Icon
        invisibleIconSwitch.setChecked(AdsSettingsManager.notificationInvisibleIcon);
        // Combine Notification
        combineSwitch.setChecked(AdsSettingsManager.notificationCombine);
    }
}
