/*
 * Guides the user through granting storage and overlay permissions before opening MainActivity. On
 * Android M and later, onCreate checks both and moves on at once if they are already held. Older
 * versions go straight to MainActivity. Otherwise askForPermissions(View) requests storage through
 * the runtime dialog (request code 1001). Once storage is granted, it sends the user to the system
 * overlay settings (request code 1002). Each result callback sets its flag and opens MainActivity
 * when both flags are true, or builds a recoloured snackbar explaining the refusal.
 */
package com.weldanor.screenshotlite.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.c;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.weldanor.screenshotlite.R;
import com.weldanor.screenshotlite.helper.AdsSettingsManager;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class WelcomeActivity extends c {

    /**
     * Filled by checkPermissions in onCreate. Afterwards the result callbacks only ever set them
     * to true.
     */
    private boolean overlayPermissionGranted;
    private boolean storagePermissionGranted;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_welcome);

        AdsSettingsManager.firebaseAnalytics = FirebaseAnalytics.getInstance(this);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            checkPermissions();

            if (storagePermissionGranted && overlayPermissionGranted) {
                // openMainActivity does not finish this activity, so it stays beneath MainActivity
                // on the back stack.
                openMainActivity();
            }
        } else {
            startActivity(new Intent(getApplicationContext(), MainActivity.class));
        }

    }

    private void openMainActivity() {
        startActivity(new Intent(getApplicationContext(), MainActivity.class));
    }

    @TargetApi(Build.VERSION_CODES.M)
    public void checkPermissions() {
        // Called only from the M branch of onCreate, since checkSelfPermission and canDrawOverlays
        // need API 23. Storage counts only if both read and write are granted.
        storagePermissionGranted = checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED
                && checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;

        overlayPermissionGranted = Settings.canDrawOverlays(this);
        Log.i("Test", "PERMISSION WRITE " + storagePermissionGranted);
        Log.i("Test", "PERMISSION WINDOW " + overlayPermissionGranted);
    }

    @TargetApi(Build.VERSION_CODES.M)
    public void askForPermissions(View view) {

        Log.i("Test", "PERMISSION WRITE " + storagePermissionGranted);
        Log.i("Test", "PERMISSION WINDOW " + overlayPermissionGranted);

        // The order is fixed: storage first, then overlay. When storage is missing, the overlay
        // step is reached only through onRequestPermissionsResult.
        if (!storagePermissionGranted) {
            requestStoragePermissions();
        } else {
            Log.i("Test", "PERMISSION WRITE TRUE ASKING FOR OTHER");
            if (!overlayPermissionGranted) {
                requestOverlayPermission();
            } else {
                openMainActivity();
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void requestOverlayPermission() {
        Log.i("Test", "askPermissionWindows");

        // Rechecked live because the user may already have allowed overlays in settings. The
        // package Uri opens the settings screen for this app directly.
        if (!Settings.canDrawOverlays(this)) {
            Log.i("Test", "Settings");
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + getPackageName()));

            startActivityForResult(intent, 1002);
        }else{
            Log.i("Test","Settings else");
            if(storagePermissionGranted && overlayPermissionGranted){
                openMainActivity();
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void requestStoragePermissions() {
        String permissions[] = new String[]{
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        };
        requestPermissions(permissions, 1001);
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // Guarded so the log lines never index past a shorter array. A cancelled request delivers
        // an empty array.
        if (grantResults.length > 1) {
            Log.i("SCREENSHOT_WELCOME","grantResults" + grantResults[0]);
            Log.i("SCREENSHOT_WELCOME","grantResults" + grantResults[1]);
        }

        if (requestCode == 1001) {
            // Both entries must be granted, in the READ then WRITE order used by
            // requestStoragePermissions. Anything else, including an empty result, takes the
            // snackbar branch.
            if (grantResults.length > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED
                    && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                storagePermissionGranted = true;
                // Moves straight on to the overlay step, so the user does not have to tap again.
                requestOverlayPermission();
            } else {
                Snackbar snackbar = Snackbar
                        .make(findViewById(R.id.activity_welcome), getString(R.string.msg_welcome_permission_images),
                                Snackbar.LENGTH_LONG);

                View sbView = snackbar.getView();
                // The bar takes colorActive with no padding, and its message text, found by
                // R.id.snackbar_text, takes colorPrimaryDark.
                sbView.setBackgroundColor(ContextCompat.getColor(this,R.color.colorActive));
                sbView.setPadding(0, 0, 0, 0);
                TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
                textView.setTextColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
                snackbar.b();
            }
        }

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the overlay settings request uses 1002, and other codes are just logged. The grant
        // is read back from canDrawOverlays rather than resultCode, because the choice is made on
        // the system settings screen.
        if (requestCode == 1002) {
            if (Settings.canDrawOverlays(this)) {
                overlayPermissionGranted = true;

                // If storage is still missing, the user stays here. A later askForPermissions call
                // then asks for storage first.
                if(storagePermissionGranted){
                    openMainActivity();
                }
            } else {
                Snackbar snackbar = Snackbar
                        .make(findViewById(R.id.activity_welcome), getString(R.string.msg_welcome_permission_window),
                                Snackbar.LENGTH_LONG);

                View sbView = snackbar.getView();
                sbView.setBackgroundColor(ContextCompat.getColor(this,R.color.colorActive));
                sbView.setPadding(0, 0, 0, 0);
                TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
                textView.setTextColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
                snackbar.b();
            }
        }else{
            Log.i("SCREENSHOT_WELCOME","Error on WindowManger 2");
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
