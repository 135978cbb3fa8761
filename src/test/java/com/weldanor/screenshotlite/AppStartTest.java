/*
 * Runs the launch path under Robolectric: the splash leads to Welcome or Main depending on whether
 * Device.grantPermissions ran, and Main's container ends up holding a DashboardFragment. Welcome
 * asks for storage access with request code 1001, then for the overlay permission, then starts
 * Main. Started activities are read back from Robolectric shadows instead of being run, so each
 * step is driven by hand through the activity's own callbacks.
 */
package com.weldanor.screenshotlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import com.weldanor.screenshotlite.activity.MainActivity;
import com.weldanor.screenshotlite.activity.SplashActivity;
import com.weldanor.screenshotlite.activity.WelcomeActivity;
import com.weldanor.screenshotlite.fragment.DashboardFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSettings;

/** The splash, the welcome screen's permission requests and the main screen. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    /**
     * The order matches the result arrays passed to onRequestPermissionsResult: index 0 is read,
     * index 1 is write.
     */
    private static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * Takes the next started activity from the shadow's queue, so a second call sees the one
     * started after it.
     */
    private static String nextActivity(Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void splashLeadsToWelcomeWithoutPermissions() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(WelcomeActivity.class.getName(), Device.awaitNextActivity(splash).getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void splashLeadsToMainWithPermissionsAndMainShowsDashboard() throws Exception {
        Device.grantPermissions();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = Device.awaitNextActivity(splash);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // Runs the main looper's queued tasks, so fragment work posted during setup has happened
        // before the container is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.getFragmentManager().findFragmentById(R.id.fragment_container) instanceof DashboardFragment);
    }

    @Test
    public void welcomeAsksForStorageThenOverlayThenOpensMain() {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        welcome.askForPermissions(null);
        assertEquals(1001, shadowOf(welcome).getLastRequestedPermission().requestCode);

        int denied = PackageManager.PERMISSION_DENIED;
        welcome.onRequestPermissionsResult(1001, STORAGE, new int[]{denied, denied});
        TextView message = welcome.findViewById(R.id.snackbar_text);
        assertEquals(welcome.getString(R.string.msg_welcome_permission_images), message.getText().toString());

        int granted = PackageManager.PERMISSION_GRANTED;
        welcome.onRequestPermissionsResult(1001, STORAGE, new int[]{granted, granted});
        Intent overlay = shadowOf(welcome).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, overlay.getAction());

        // Grants the overlay permission in Robolectric's settings before the settings screen's
        // result is delivered with a null Intent.
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(welcome).receiveResult(overlay, Activity.RESULT_OK, null);
        assertEquals(MainActivity.class.getName(), nextActivity(welcome));
    }
}
