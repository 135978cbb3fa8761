/*
 * Drives the navigation by clicking views inside whichever fragment MainActivity holds in its
 * fragment container, then checks which fragment or which started intent each click produced.
 * setUp grants permissions, registers the media provider, builds a fresh MainActivity and drains
 * the main looper so the first fragment is attached before any test looks it up. click and current
 * share the main field: click finds the id in the current fragment's view, clicks it, idles the
 * looper so the fragment transaction commits, and returns the fragment now in the container.
 * Intents that leave the app are read back from the activity shadow's queue, one per click.
 */
package com.weldanor.screenshotlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Intent;
import android.os.Looper;

import com.weldanor.screenshotlite.activity.MainActivity;
import com.weldanor.screenshotlite.fragment.AboutFragment;
import com.weldanor.screenshotlite.fragment.DashboardFragment;
import com.weldanor.screenshotlite.fragment.GalleryFragment;
import com.weldanor.screenshotlite.fragment.HelpFragment;
import com.weldanor.screenshotlite.fragment.SettingsFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The bottom navigation, Help, and the About screen's links. */
@RunWith(RobolectricTestRunner.class)
public class NavigationTest {
    /**
     * Rebuilt before every test, so no fragment or back stack carries over from an earlier test.
     */
    private MainActivity main;

    @Before
    public void setUp() {
        Device.grantPermissions();
        Device.registerMediaProvider();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Without this idle the queued fragment transaction has not run yet and current() could
        // return null.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The id is looked up only in the view of the fragment shown before the click, so an id that
     * is not inside that fragment gives a null view and a NullPointerException rather than a
     * failed assertion.
     */
    private Fragment click(int id) {
        current().getView().findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return current();
    }

    /**
     * Reads the framework FragmentManager, not a support one, and returns null until the first
     * transaction into R.id.fragment_container has run.
     */
    private Fragment current() {
        return main.getFragmentManager().findFragmentById(R.id.fragment_container);
    }

    @Test
    public void eachTabOpensItsScreen() {
        // Each click starts from the fragment the previous one left, so the order matters: every
        // tab id must be found in the view of the screen reached by the line before.
        assertTrue(click(R.id.llSettings) instanceof SettingsFragment);
        assertTrue(click(R.id.imgGallery) instanceof GalleryFragment);
        assertTrue(click(R.id.llAbout) instanceof AboutFragment);
        assertTrue(click(R.id.imgCamera) instanceof DashboardFragment);
    }

    @Test
    public void helpOpensSettingsAndSendsHome() {
        assertTrue(click(R.id.imgHelp) instanceof HelpFragment);
        // A plain click instead of click(), because this button sends the user out of the app and
        // the check is on the started intent, not on a new fragment.
        current().getView().findViewById(R.id.btnStartNow).performClick();
        // getNextStartedActivity removes the intent from the shadow's queue, so every started
        // activity is inspected once and in order.
        Intent home = shadowOf(main).getNextStartedActivity();
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        // Robolectric does not actually leave for the home screen, so the Help fragment is still
        // current and its btnSettings can be clicked.
        assertTrue(click(R.id.btnSettings) instanceof SettingsFragment);
    }

    @Test
    public void aboutViewsOpenTheirLinks() {
        click(R.id.llAbout);
        Object[][] links = {
                {R.id.ratingStar, "market://details?id=com.weldanor.screenshotlite"},
                {R.id.imgInstagramApp, "http://instagram.com/_u/examplestudio"},
                {R.id.imgFacebookSR, "https://www.facebook.com/ExampleStudio/"},
                {R.id.imgTwitterWeldanor, "twitter://user?screen_name=ExampleStudio"},
                {R.id.imgGooglePlusWeldanor, "https://plus.google.com/+ExampleStudio/"},
                {R.id.imgPortfolio, "market://search?q=pub:Weldanor"},
                {R.id.privacyPolicy, "https://www.example.com/privacy"},
                {R.id.imgWebsite, "https://www.example.com"},
                {R.id.imgBehanceWeldanor, "https://www.behance.net/examplestudio"},
                {R.id.imgVipList, "https://www.example.com/vip"},
        };
        // Each row pairs a view id with the exact data URI its ACTION_VIEW intent must carry; a
        // click that starts nothing makes intent null and fails with a NullPointerException.
        for (Object[] link : links) {
            current().getView().findViewById((Integer) link[0]).performClick();
            Intent intent = shadowOf(main).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            assertEquals(link[1], intent.getDataString());
        }
        current().getView().findViewById(R.id.imgShare).performClick();
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The share intent travels as EXTRA_INTENT inside the chooser; only the end of its text is
        // compared, so any wording before the store link passes.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=com.weldanor.screenshotlite"));
    }
}
