/*
 * Shows the main screen with a start/stop button for ScreenshotService, a help icon and the shared
 * bottom navigation bar. Starting goes from toggleService to a screen-capture consent request with
 * code 100, then through a(int, int, Intent) to handleActivityResult, which on success starts the
 * service and broadcasts the consent result to ScreenshotBroadcastReceiver; stopping stops the
 * service directly. State is held in serviceRunning, which u() and t() refresh from the system's
 * running-service list, and in the static projectionManager. toggleService sets projectionManager
 * when asking for consent, and a stop, a refusal or u() finding the service stopped clears it.
 * updateStartButton turns serviceRunning into the stop or play icon after each change.
 */
package com.weldanor.screenshotlite.fragment;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weldanor.screenshotlite.R;
import com.weldanor.screenshotlite.activity.MainActivity;
import com.weldanor.screenshotlite.activity.WelcomeActivity;
import com.weldanor.screenshotlite.core.ScreenshotBroadcastReceiver;
import com.weldanor.screenshotlite.core.ScreenshotService;
import com.weldanor.screenshotlite.helper.AdsSettingsManager;

public class DashboardFragment extends Fragment {

    private static String logTag = "SS_FRAG_DASH";
    /**
     * Local copy of the service state: set true after starting, false after stopping or refusal,
     * and overwritten by the running-service check in u() and t().
     */
    private boolean serviceRunning = false;
    /**
     * Static, so it is shared by every instance. While it is non-null and the service is not
     * running, a tap on the start button does nothing.
     */
    public static MediaProjectionManager projectionManager;
    private ImageView startButton;

    private View rootView;

    private LinearLayout cameraLayout;
    private LinearLayout settingsLayout;
    private LinearLayout aboutLayout;
    private LinearLayout galleryLayout;

    private ImageView cameraIcon;
    private ImageView settingsIcon;
    private ImageView aboutIcon;
    private ImageView galleryIcon;
    private ImageView helpIcon;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_dashboard, container, false);
        AdsSettingsManager.firebaseAnalytics.setCurrentScreen(this.l(), this.getClass().getSimpleName(), this.getClass().getSimpleName());

        bindViews();

        // startButton must be set before updateStartButton, which dereferences it.
        startButton = (ImageView) rootView.findViewById(R.id.btnStartService);
        updateStartButton();

        // Same view id as startButton, so the icon updated by updateStartButton is the one that
        // toggles the service.
        ImageView imgStartService = (ImageView) rootView.findViewById(R.id.btnStartService);
        imgStartService.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DashboardFragment.this.toggleService();
            }
        });

        helpIcon = (ImageView) rootView.findViewById(R.id.imgHelp);
        helpIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The help icon uses the same l().f().a() chain as navigateTo, with a new
                // HelpFragment.
                Fragment fragment = new HelpFragment();
                DashboardFragment.this.l().f().a().a(MainActivity.TAG).b(R.id.fragment_container, fragment).b();
            }
        });

        return rootView;
    }

    /**
     * Same wiring as the other screens' bottom bar: each navigation row and its icon get a
     * listener with one shared key.
     */
    private void bindViews() {
        cameraLayout = (LinearLayout) rootView.findViewById(R.id.llCamera);
        settingsLayout = (LinearLayout) rootView.findViewById(R.id.llSettings);
        aboutLayout = (LinearLayout) rootView.findViewById(R.id.llAbout);
        galleryLayout = (LinearLayout) rootView.findViewById(R.id.llGallery);

        cameraIcon = (ImageView) rootView.findViewById(R.id.imgCamera);
        settingsIcon = (ImageView) rootView.findViewById(R.id.imgSettings);
        aboutIcon = (ImageView) rootView.findViewById(R.id.imgAbout);
        galleryIcon = (ImageView) rootView.findViewById(R.id.imgGallery);

        cameraLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DashboardFragment.this.navigateTo("CAMERA");
            }
        });

        cameraIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DashboardFragment.this.navigateTo("CAMERA");
            }
        });

        settingsIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DashboardFragment.this.navigateTo("SETTINGS");
            }
        });

        settingsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DashboardFragment.this.navigateTo("SETTINGS");
            }
        });

        galleryLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DashboardFragment.this.navigateTo("GALLERY");
            }
        });

        galleryIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DashboardFragment.this.navigateTo("GALLERY");
            }
        });

        aboutLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DashboardFragment.this.navigateTo("ABOUT");
            }
        });

        aboutIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DashboardFragment.this.navigateTo("ABOUT");
            }
        });
    }

    /**
     * CAMERA and unknown keys give a new DashboardFragment, so choosing the current screen still
     * builds a fresh one and runs the chain again.
     */
    private void navigateTo(String navTo) {
        Fragment fragment;
        switch (navTo) {
            case "CAMERA":
                fragment = new DashboardFragment();
                this.l().f().a().a(MainActivity.TAG).b(R.id.fragment_container, fragment).b();
                break;
            case "SETTINGS":
                fragment = new SettingsFragment();
                this.l().f().a().a(MainActivity.TAG).b(R.id.fragment_container, fragment).b();
                break;
            case "GALLERY":
                fragment = new GalleryFragment();
                this.l().f().a().a(MainActivity.TAG).b(R.id.fragment_container, fragment).b();
                break;
            case "ABOUT":
                fragment = new AboutFragment();
                this.l().f().a().a(MainActivity.TAG).b(R.id.fragment_container, fragment).b();
                break;
            default:
                fragment = new DashboardFragment();
                this.l().f().a().a(MainActivity.TAG).b(R.id.fragment_container, fragment).b();
                break;
        }
    }

    /**
     * On M and later, missing overlay permission opens the welcome screen and asks for nothing
     * else, since the service's strips need that permission.
     */
    public void toggleService() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(this.k())) {
                Intent welcomeActivity = new Intent(this.k(), WelcomeActivity.class);
                a(welcomeActivity);
                return;
            }
        }
        Log.i(logTag, "Button Clicked");
        if (!serviceRunning) {
            Log.i(logTag, "Switch is checked");
            // A request is made only when no earlier one is outstanding; the projection manager is
            // fetched here and kept until the consent result is handled.
            if (projectionManager == null && !serviceRunning) {
                Log.i(logTag, "Media Projection is no null. Service is not active.");
                projectionManager = (MediaProjectionManager) this.k().getSystemService(Context.MEDIA_PROJECTION_SERVICE);
                Log.i(logTag, "Going for startActivityForResult");
                // Request code 100 must match the check in handleActivityResult, or a granted
                // consent is not acted on.
                startActivityForResult(projectionManager.createScreenCaptureIntent(), 100);
                Log.i(logTag, "Out of startActivityForResult");
            }

        } else {
            Log.i(logTag, "Switch is not checked. Stopping Service.");
            // Stopping needs no consent: the service is stopped, both state fields are reset so
            // the next start asks for consent again, and the icon switches to play.
            Intent intent = new Intent(this.l(), ScreenshotService.class);
            this.l().stopService(intent);
            Log.i(logTag, "Service stopped.");
            serviceRunning = false;
            projectionManager = null;
            updateStartButton();
        }
    }

    /**
     * Logs, defers to the superclass, then passes the same three values to handleActivityResult,
     * which acts only on request code 100.
     */
    @Override
    public void a(int requestCode, int resultCode, Intent data) {
        Log.i(logTag, "Starting onActivityResult");
        super.a(requestCode, resultCode, data);
        handleActivityResult(requestCode, resultCode, data);
        Log.i(logTag, "Exiting onActivityResult");
    }

    private void handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Anything other than RESULT_OK is treated as a refused permission.
        if (resultCode == Activity.RESULT_OK) {
            // With RESULT_OK (-1) and code 100, startService is called before the broadcast goes
            // out with the consent data.
            if (requestCode == 100) {
                Log.i(logTag, "requestCode is -1 and is as per request_code");
                Intent intent = new Intent(this.l(), ScreenshotService.class);
                Log.i(logTag, "Starting Service");
                this.l().startService(intent);
                serviceRunning = true;
                Log.i(logTag, "Going for Broadcast");
                // The request code, result code and consent Intent are forwarded unchanged in the
                // broadcast.
                sendScreenshotBroadcast(requestCode, resultCode, data);
                Log.i(logTag, "Going out of Broadcast");
                updateStartButton();
            } else {
                serviceRunning = false;
                Log.i(logTag, "onActivityResult ISSUE");
            }
        } else {
            Log.i(logTag, "resultCode is not -1. Permission issue");
            // The snackbar is anchored to the snakebartoast view and restyled with a colorActive
            // background, colorPrimary text and no padding, then b() is called on it.
            Snackbar snackbar = Snackbar.make(rootView.findViewById(R.id.snakebartoast), a(R.string.msg_service_permission), Snackbar.LENGTH_LONG);

            View sbView = snackbar.getView();
            sbView.setBackgroundColor(ContextCompat.getColor(k(), R.color.colorActive));
            sbView.setPadding(0, 0, 0, 0);

            TextView tv = (TextView) sbView.findViewById(R.id.snackbar_text);
            tv.setTextColor(ContextCompat.getColor(k(), R.color.colorPrimary));
            snackbar.b();

            // Clearing both fields lets the next tap request consent again.
            serviceRunning = false;
            projectionManager = null;
        }
    }

    /**
     * Shows the stop icon while serviceRunning is true and the play icon otherwise; it only
     * reflects the flag, so callers update serviceRunning first.
     */
    private void updateStartButton() {
        if (serviceRunning) {
            startButton.setImageResource(R.drawable.ic_icon_stop);
            Log.i(logTag, "Setting switch to true");
        } else {
            startButton.setImageResource(R.drawable.ic_icon_play);
            Log.i(logTag, "Setting switch to false");
        }
    }

    /**
     * Re-syncs serviceRunning with the system, so the icon matches even when the service was
     * started or stopped outside this fragment.
     */
    @Override
    public void u() {
        super.u();
        serviceRunning = isServiceRunning(ScreenshotService.class);
        if (!serviceRunning) {
            // Stopped elsewhere: no request is pending, so the next tap asks for consent again.
            projectionManager = null;
        }
        updateStartButton();
    }

    /**
     * Re-reads the service state like u() but leaves projectionManager as it is.
     */
    @Override
    public void t() {
        super.t();
        serviceRunning = isServiceRunning(ScreenshotService.class);
        updateStartButton();
    }


    /**
     * Helper function to check if the service is already running
     */
    private boolean isServiceRunning(Class<?> serviceClass) {
        Log.i(logTag, "Starting isMyServiceRunning");
        ActivityManager manager = (ActivityManager) this.k().getSystemService(Context.ACTIVITY_SERVICE);
        // Compares the fully qualified class name with each running service's component class;
        // Integer.MAX_VALUE asks for the whole list, and the first match returns true.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        Log.i(logTag, "Exiting isMyServiceRunning");
        return false;
    }

    /**
     * Builds an explicit intent for ScreenshotBroadcastReceiver with the takeScreenshot action and
     * the extras "requestCode", "resultCode" and "intent", so the receiver must read those exact
     * keys.
     */
    public void sendScreenshotBroadcast(int requestCode, int resultCode, Intent data) {
        Log.i(logTag, "Sending sendScreenshotBroadcast");
        Intent intent = new Intent(this.l(), ScreenshotBroadcastReceiver.class);
        intent.putExtra("requestCode", requestCode);
        intent.putExtra("resultCode", resultCode);
        intent.putExtra("intent", data);
        intent.setAction("com.weldanor.screenshotlite.takeScreenshot");
        this.k().sendBroadcast(intent);
        Log.i(logTag, "Exiting sendScreenshotBroadcast");
    }

}
