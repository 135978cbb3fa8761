package com.weldanor.screenshotlite;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.weldanor.screenshotlite.activity.MainActivity;
import com.weldanor.screenshotlite.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (README): Robolectric is the phone. The user has granted storage and the overlay
 * window; the phone launches SplashActivity, which hands over to MainActivity after 3 seconds.
 * Each screen reached is saved as target/screens/*.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class Launch {
    @Test
    public void start() throws Exception {
        // Permissions and registrations come first, because setup() runs create, start and resume
        // at once and the splash may reach them right away.
        Device.grantPermissions();
        Device.registerStore();
        Device.registerMediaProvider();

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        System.out.println("Launch: " + Device.screenshot(splash, "1-splash"));

        // MainActivity is built from the intent the splash itself started, so it gets the same
        // extras the splash passed on.
        Intent next = Device.awaitNextActivity(splash);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // Runs main-thread work posted during setup, such as fragment transactions, before the
        // dashboard is captured.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("Launch: " + Device.screenshot(main, "2-dashboard"));
    }
}
