/*
 * Exercises screen capture end to end: DashboardFragment asks for MediaProjection consent and
 * starts or stops ScreenshotService, the service adds two long-press strips through the window
 * manager, a long press with stored consent captures one frame, and SaveScreenshotTask writes it
 * and announces it. State passes between these through static fields, on
 * ScreenshotBroadcastReceiver for the consent and on AdsSettingsManager for every setting, so
 * setUp reloads the settings from SCREENSHOT_LITE and clears the consent before each test. The
 * helpers read results back from shadows: strips from the service's WindowManager, saved files
 * from ACTION_MEDIA_SCANNER_SCAN_FILE broadcasts, and service state from the ActivityManager's
 * running list. Saves finish off the main thread, so their results are polled with short sleeps
 * and looper idles.
 */
package com.weldanor.screenshotlite.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Fragment;
import android.app.Notification;
import android.app.NotificationManager;
import android.compat.Compatibility;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.hardware.display.DisplayManager;
import android.media.projection.MediaProjectionManager;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.os.Vibrator;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.weldanor.screenshotlite.Device;
import com.weldanor.screenshotlite.R;
import com.weldanor.screenshotlite.activity.MainActivity;
import com.weldanor.screenshotlite.activity.WelcomeActivity;
import com.weldanor.screenshotlite.fragment.DashboardFragment;
import com.weldanor.screenshotlite.helper.AdsSettingsManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * The dashboard's consent and service toggle, the service's strips, the capture, the save and the
 * Settings screen.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreenshotTest {
    /**
     * Name of the preferences file the app reads and writes its settings in; the tests read the
     * same file to check what was saved.
     */
    private static final String PREFS = "SCREENSHOT_LITE";
    /** MediaProjection.MEDIA_PROJECTION_REQUIRES_CALLBACK, on only for apps targeting SDK 34 and later. */
    private static final long REQUIRES_CALLBACK = 269849258L;
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Opened on the same file as the app, so values written by the settings screen can be read
     * back by the assertions.
     */
    private final SharedPreferences prefs = app.getSharedPreferences(PREFS, Context.MODE_PRIVATE);

    @Before
    public void setUp() {
        Device.grantPermissions();
        // Static, so each test starts without a projection manager left by an earlier test's
        // start.
        DashboardFragment.projectionManager = null;
        ScreenshotBroadcastReceiver.savedIntent = null;
        ScreenshotBroadcastReceiver.resultCode = 0;
        ScreenshotBroadcastReceiver.requestCode = 0;
        // Fills the static settings from the preferences, writing defaults when the file is empty
        // as the last test shows; the lines after override the fields that would change where and
        // how saves look.
        new AdsSettingsManager().loadSettings(app);
        AdsSettingsManager.displayAds = false;
        AdsSettingsManager.watermarkRemoved = false;
        // Saves go to a shots folder under the app's external files dir; mkdirs creates it when it
        // does not exist yet.
        File dir = new File(app.getExternalFilesDir(null), "shots");
        dir.mkdirs();
        AdsSettingsManager.directoryPath = dir.getPath();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int resId(ImageView view) {
        // Returns the resource id the ImageView's drawable was created from, which tells the play
        // and stop icons and the strip drawables apart.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    private static List<View> strips() {
        // Lists the views currently added through the service's static windowManager, so a
        // destroyed service leaves the list empty.
        return ((ShadowWindowManagerImpl) Shadow.extract(ScreenshotService.windowManager)).getViews();
    }

    private List<File> scanned() {
        List<File> files = new ArrayList<>();
        // The broadcasts are copied first, so the loop never sees the list change while it runs;
        // each scan request's file comes from the intent's data path.
        for (Intent intent : new ArrayList<>(shadowOf(app).getBroadcastIntents())) {
            if (Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(intent.getAction())) {
                files.add(new File(intent.getData().getPath()));
            }
        }
        return files;
    }

    /** Waits until the app has asked the media scanner about COUNT files, and gives the last. */
    private File awaitScan(int count) throws InterruptedException {
        // Up to 100 rounds of 50 ms, about five seconds; the assert then fails with the count
        // actually reached if a scan never came.
        for (int i = 0; i < 100 && scanned().size() < count; i++) {
            Thread.sleep(50);
            idle();
        }
        assertEquals(count, scanned().size());
        // For count 2 this returns the second file scanned since the test began.
        return scanned().get(count - 1);
    }

    private File save(Bitmap bitmap) throws Exception {
        // Earlier scans are counted first, so the helper waits for exactly one more whatever saves
        // came before in the same test.
        int before = scanned().size();
        SaveScreenshotTask task = new SaveScreenshotTask(bitmap, app);
        // get() blocks until the background work returns; the idle then runs the main-thread part,
        // and FINISHED confirms it ran.
        task.execute().get();
        idle();
        assertEquals(AsyncTask.Status.FINISHED, task.getStatus());
        return awaitScan(before + 1);
    }

    private static Bitmap noise(int width, int height) {
        // Seed 1 gives the same pixels on every call; the random green channel keeps the image
        // from compressing to almost nothing, so quality settings change the file size, and x * 4
        // and y * 4 stay within 0 to 255 up to 63, for noise(64, 48) reaching 252 and 188.
        Random random = new Random(1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                bitmap.setPixel(x, y, Color.rgb(x * 4, random.nextInt(256), y * 4));
            }
        }
        return bitmap;
    }

    private static BitmapFactory.Options decodeBounds(File file) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds only outWidth, outHeight and outMimeType are filled and no
        // bitmap is returned, so the file's real format and size are checked without loading it.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), options);
        return options;
    }

    private void setServiceRunning(boolean running) {
        ActivityManager.RunningServiceInfo service = new ActivityManager.RunningServiceInfo();
        service.service = new ComponentName(app, ScreenshotService.class);
        // The shadow ActivityManager then reports exactly this list as running services; an empty
        // list reads as the service stopped.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(running ? List.of(service) : Collections.emptyList());
    }

    private static Fragment current(MainActivity main) {
        return main.getFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private View openSettings() {
        // A new MainActivity on each call; the returned root is the SettingsFragment's view,
        // reached through the dashboard's tab.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        current(main).getView().findViewById(R.id.llSettings).performClick();
        idle();
        return current(main).getView();
    }

    private Intent nextConsentRequest(MainActivity main) {
        // getNextStartedActivityForResult removes the request, so every consent request is checked
        // once and a missing one fails here with a NullPointerException.
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        Intent expected = ((MediaProjectionManager) app.getSystemService(Context.MEDIA_PROJECTION_SERVICE))
                .createScreenCaptureIntent();
        // 100 is the request code the dashboard uses for consent, the same value later expected in
        // ScreenshotBroadcastReceiver.requestCode.
        assertEquals(100, request.requestCode);
        // filterEquals compares action, data, type, component, package and categories but ignores
        // extras.
        assertTrue(expected.filterEquals(request.intent));
        return request.intent;
    }

    @Test
    public void dashboardAsksConsentStartsTheServiceWithItAndStopsIt() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        ImageView button = current(main).getView().findViewById(R.id.btnStartService);
        // With the service not running, the dashboard shows the play icon.
        assertEquals(R.drawable.ic_icon_play, resId(button));

        // Without the overlay window the welcome screen asks for it, and nothing else starts.
        ShadowSettings.setCanDrawOverlays(false);
        button.performClick();
        assertEquals(WelcomeActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // The queue is empty after the welcome intent, so no consent request was started alongside
        // it.
        assertNull(shadowOf(main).getNextStartedActivity());
        ShadowSettings.setCanDrawOverlays(true);

        button.performClick();
        // A cancelled consent shows msg_service_permission in a snackbar and starts no service.
        shadowOf(main).receiveResult(nextConsentRequest(main), Activity.RESULT_CANCELED, null);
        TextView message = main.findViewById(R.id.snackbar_text);
        assertEquals(main.getString(R.string.msg_service_permission), message.getText().toString());
        assertNull(shadowOf(app).getNextStartedService());

        button.performClick();
        Intent consent = Device.screenCaptureConsent();
        shadowOf(main).receiveResult(nextConsentRequest(main), Activity.RESULT_OK, consent);
        idle();
        assertEquals(ScreenshotService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // The exact consent intent, not a copy, is kept in a static field, which is what lets a
        // service started later capture without asking again.
        assertSame(consent, ScreenshotBroadcastReceiver.savedIntent);
        assertEquals(Activity.RESULT_OK, ScreenshotBroadcastReceiver.resultCode);
        assertEquals(100, ScreenshotBroadcastReceiver.requestCode);
        // The button switches to the stop icon only after the result is handled and the looper has
        // idled.
        assertEquals(R.drawable.ic_icon_stop, resId(button));

        button.performClick();
        // A second tap while running stops the service and returns the play icon.
        assertEquals(ScreenshotService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals(R.drawable.ic_icon_play, resId(button));
    }

    @Test
    public void resumingTheDashboardReadsTheServiceState() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        ImageView button = current(controller.get()).getView().findViewById(R.id.btnStartService);
        setServiceRunning(true);
        // Pausing and resuming makes the dashboard read again whether the service is in the
        // running list.
        controller.pause().resume();
        assertEquals(R.drawable.ic_icon_stop, resId(button));
        // The service that a start left marked is stopped elsewhere; the next tap asks for consent again.
        DashboardFragment.projectionManager = (MediaProjectionManager) app.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        setServiceRunning(false);
        controller.pause().resume();
        assertEquals(R.drawable.ic_icon_play, resId(button));
        // With the service gone but projectionManager still set, the tap still sends a new consent
        // request instead of reusing the old one.
        button.performClick();
        nextConsentRequest(controller.get());
    }

    @Test
    public void serviceShowsItsNotificationAndTwoStripsAsSetAndRefusesToCaptureWithoutConsent() {
        // Touch sensitivity picks the strip width, 24 or 34, and the drawable family; opacity 1
        // and 2 pick the suffixed drawables while other values, here 7 and 0, pick the unsuffixed
        // one; the invisible icon switch lowers the notification to PRIORITY_MIN, as in rows 4 and
        // 6.
        Object[][] rows = {
                // touch sensitivity, opacity, invisible icon -> strip width, drawable, notification priority
                {false, 1, false, 24, R.drawable.floating_line_normal_1, Notification.PRIORITY_DEFAULT},
                {false, 2, false, 24, R.drawable.floating_line_normal_2, Notification.PRIORITY_DEFAULT},
                {false, 7, false, 24, R.drawable.floating_line_normal, Notification.PRIORITY_DEFAULT},
                {true, 1, true, 34, R.drawable.floating_line_extra_high_1, Notification.PRIORITY_MIN},
                {true, 2, false, 34, R.drawable.floating_line_extra_high_2, Notification.PRIORITY_DEFAULT},
                {true, 0, true, 34, R.drawable.floating_line_extra_high, Notification.PRIORITY_MIN},
        };
        for (Object[] row : rows) {
            AdsSettingsManager.touchSensitivity = (Boolean) row[0];
            AdsSettingsManager.touchLinesOpacity = (Integer) row[1];
            AdsSettingsManager.notificationInvisibleIcon = (Boolean) row[2];
            // startCommand(0, 1) passes no flags and start id 1; create and start alone must add
            // the strips and the foreground notification.
            ServiceController<ScreenshotService> service = Robolectric.buildService(ScreenshotService.class).create().startCommand(0, 1);
            assertEquals(1, shadowOf(service.get()).getLastForegroundNotificationId());
            assertEquals(row[5], shadowOf(service.get()).getLastForegroundNotification().priority);
            List<View> strips = strips();
            assertEquals(2, strips.size());
            // The first strip sits at the top of the start edge and the second at the top of the
            // end edge, both spanning the full height.
            int[] gravities = {Gravity.START | Gravity.TOP, Gravity.END | Gravity.TOP};
            for (int i = 0; i < 2; i++) {
                WindowManager.LayoutParams params = (WindowManager.LayoutParams) strips.get(i).getLayoutParams();
                assertEquals(row[3], params.width);
                assertEquals(WindowManager.LayoutParams.MATCH_PARENT, params.height);
                assertEquals(gravities[i], params.gravity);
                assertEquals(row[4], resId((ImageView) strips.get(i)));
            }
            // Destroying the service must remove both strips, otherwise the next row would find
            // four views.
            service.destroy();
            assertEquals(0, strips().size());
        }

        // setUp cleared savedIntent, so no consent is stored and a long press only toasts
        // error_SSL2 without vibrating.
        Robolectric.buildService(ScreenshotService.class).create().startCommand(0, 1);
        strips().get(1).performLongClick();
        assertEquals(app.getString(R.string.error_SSL2), ShadowToast.getTextOfLatestToast());
        assertFalse(shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(shadows = Device.Screen.class)
    public void longPressWithConsentVibratesAndSavesTheScreenWithTheWatermarkUnlessRemoved() throws Exception {
        // The app targets SDK 25, so on a phone the newer rule "register a callback before
        // createVirtualDisplay" does not apply to it; Robolectric turns on every change it does not know.
        Compatibility.setOverrides(new Compatibility.ChangeConfig(Collections.emptySet(), Collections.singleton(REQUIRES_CALLBACK)));
        try {
            // Format 1 writes PNG, which is lossless, so the saved pixels can be compared exactly
            // with the fill colour.
            AdsSettingsManager.imageFormat = 1;
            AdsSettingsManager.notificationVibration = true;
            // Consent is stored directly in the receiver's fields, as the dashboard does after a
            // granted request.
            ScreenshotBroadcastReceiver.savedIntent = Device.screenCaptureConsent();
            ScreenshotBroadcastReceiver.resultCode = Activity.RESULT_OK;
            Robolectric.buildService(ScreenshotService.class).create().startCommand(0, 1);
            DisplayManager displays = (DisplayManager) app.getSystemService(Context.DISPLAY_SERVICE);
            Point size = new Point();
            // The saved image must match the display's real size in pixels, read here from display
            // 0.
            displays.getDisplay(0).getRealSize(size);
            // Red equals blue: Robolectric's renderer fills the RGBA reader in BGRA order.
            int colour = Color.rgb(40, 160, 40);
            Bitmap screen = Bitmap.createBitmap(size.x, size.y, Bitmap.Config.ARGB_8888);
            screen.eraseColor(colour);
            Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);

            int[] marked = new int[2];
            for (int shot = 0; shot < 2; shot++) {
                // The first shot keeps the watermark and the second has it removed; marked counts
                // the pixels that differ from the fill colour.
                AdsSettingsManager.watermarkRemoved = shot == 1;
                strips().get(shot).performLongClick();
                // With notificationVibration on, each long press vibrates for 300 ms.
                assertEquals(300, shadowOf(vibrator).getMilliseconds());
                // A second display exists while the projection's virtual display is active, so the
                // frame is pushed only after it has been created.
                assertEquals(2, displays.getDisplays().length);
                Device.Screen.show(screen);
                File file = awaitScan(shot + 1);
                assertEquals(AdsSettingsManager.directoryPath, file.getParent());
                Bitmap saved = BitmapFactory.decodeFile(file.getPath());
                assertEquals(size.x, saved.getWidth());
                assertEquals(size.y, saved.getHeight());
                int[] pixels = new int[size.x * size.y];
                saved.getPixels(pixels, 0, size.x, 0, 0, size.x, size.y);
                // The top-left pixel must be the fill colour in both shots, so the watermark never
                // covers that corner.
                assertEquals(colour, pixels[0]);
                for (int pixel : pixels) {
                    marked[shot] += pixel == colour ? 0 : 1;
                }
                // One frame only: the projection stops and its virtual display is released.
                for (int i = 0; i < 100 && displays.getDisplays().length > 1; i++) {
                    Thread.sleep(20);
                    idle();
                }
                assertEquals(1, displays.getDisplays().length);
            }
            assertTrue(marked[0] > 0);
            // With the watermark removed, every pixel matches the fill colour.
            assertEquals(0, marked[1]);
        } finally {
            // The overrides are global to the runtime, so they are cleared even when an assertion
            // fails.
            Compatibility.clearOverrides();
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(instrumentedPackages = "com.weldanor.screenshotlite.core")
    public void saveWritesTheFileAsSetAndTellsTheScannerAndTheUser() throws Exception {
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Records each MediaPlayer the app creates; the media info registers a 100 ms notification
        // sound with no preparation delay, so playback can start.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://com.weldanor.screenshotlite/" + R.raw.notification),
                new ShadowMediaPlayer.MediaInfo(100, 0));
        // A prefix with a space and an exclamation mark; the first name shows it saved as My_Shot,
        // the space turned into an underscore and the mark dropped, and .jpg follows from format 2
        // set by setUp's loadSettings.
        AdsSettingsManager.filePrefix = "My Shot!";
        AdsSettingsManager.notificationSound = true;
        AdsSettingsManager.notificationToast = true;
        AdsSettingsManager.notificationDisplay = true;
        Bitmap bitmap = noise(64, 48);

        // The phone's clock (Robolectric's, for the instrumented package) stands still, so the second
        // save finds the first one's name taken.
        File first = save(bitmap);
        File second = save(bitmap);
        String stem = first.getName().replace(".jpg", "");
        assertTrue(first.getName(), first.getName().matches("My_Shot_\\d+\\.jpg"));
        // The second name repeats the whole first stem and adds a number and a bracketed counter,
        // as in stem_<digits>(<digits>).jpg.
        assertTrue(second.getName(), second.getName().matches(stem + "_\\d+\\(\\d+\\)\\.jpg"));
        assertEquals(AdsSettingsManager.directoryPath, first.getParent());
        for (File file : new File[]{first, second}) {
            BitmapFactory.Options image = decodeBounds(file);
            assertEquals("image/jpeg", image.outMimeType);
            assertEquals(64, image.outWidth);
            assertEquals(48, image.outHeight);
        }

        // One player per save because notificationSound is on; the second has reached STARTED.
        assertEquals(2, players.size());
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(1).getState());
        assertEquals(app.getString(R.string.notification_message_new_screenshot_title), ShadowToast.getTextOfLatestToast());
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // notificationCombine is off in the loaded settings, so each of the two saves posts its
        // own notification.
        assertEquals(2, shadowOf(notifications).getAllNotifications().size());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void saveMapsFormatAndQualityNamesAnEmptyPrefixAndCombinesNotifications() throws Exception {
        AdsSettingsManager.filePrefix = "";
        AdsSettingsManager.displayAds = true;
        AdsSettingsManager.notificationToast = false;
        AdsSettingsManager.notificationDisplay = true;
        AdsSettingsManager.notificationCombine = true;
        Bitmap bitmap = noise(64, 48);

        // Format 1 writes .png and 3 writes .webp; the MIME type is read from the file's contents,
        // not from its name.
        Object[][] formats = {{1, ".png", "image/png"}, {3, ".webp", "image/webp"}};
        for (Object[] format : formats) {
            AdsSettingsManager.imageFormat = (Integer) format[0];
            File file = save(bitmap);
            // An empty prefix falls back to Screenshot_ at the start of the name.
            assertTrue(file.getName(), file.getName().startsWith("Screenshot_") && file.getName().endsWith((String) format[1]));
            assertEquals(format[2], decodeBounds(file).outMimeType);
        }
        // Format 2 is JPEG, the only lossy format here; qualities 1 to 3 must give strictly
        // growing sizes for the same noisy bitmap.
        AdsSettingsManager.imageFormat = 2;
        long[] sizes = new long[4];
        for (int quality = 1; quality <= 3; quality++) {
            AdsSettingsManager.imageQuality = quality;
            sizes[quality] = save(bitmap).length();
        }
        assertTrue(sizes[1] < sizes[2] && sizes[2] < sizes[3]);

        // notificationToast is off, so none of the five saves shows a toast.
        assertEquals(0, ShadowToast.shownToastCount());
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // With notificationCombine on, five saves leave a single notification, posted under id 2.
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
        assertTrue(shadowOf(notifications).getNotification(2) != null);
    }

    @Test
    public void saveThatCannotWriteSaysSoInsteadOfAnnouncingAScreenshot() throws Exception {
        // A plain file named blocker makes any folder under it impossible to create, so the save
        // cannot write.
        File blocker = new File(app.getExternalFilesDir(null), "blocker");
        blocker.createNewFile();
        AdsSettingsManager.directoryPath = new File(blocker, "shots").getPath();
        AdsSettingsManager.notificationToast = true;
        AdsSettingsManager.notificationDisplay = true;
        new SaveScreenshotTask(noise(8, 8), app).execute().get();
        idle();
        // Exactly one toast, the error_SSL1 message, and neither a notification nor a scan request
        // for the file that was never written.
        assertEquals(app.getString(R.string.error_SSL1), ShadowToast.getTextOfLatestToast());
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(0, shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().size());
        assertTrue(scanned().isEmpty());
    }

    @Test
    public void settingsShowTheSavedValuesAndSaveEachChange() {
        // The rows seed both true and false, so a switch that shows a fixed state instead of its
        // saved one fails on at least one row.
        Object[][] switches = {
                {R.id.switchTouchSensitivity, "TOUCH_SENSITIVITY", true},
                {R.id.switchNotificationToast, "SETTINGS_NOTIFICATION_TOAST", false},
                {R.id.switchNotificationVibrate, "SETTINGS_NOTIFICATION_VIBRATION", true},
                {R.id.switchNotificationBar, "SETTINGS_NOTIFICATION_DISPLAY_NOTIFICATION", false},
                {R.id.switchNotificationInvisibleIcon, "SETTINGS_NOTIFICATION_INVISIBLE_ICON", true},
                {R.id.switchNotificationSound, "SETTINGS_NOTIFICATION_SOUND", false},
                {R.id.switchNotificationCombine, "SETTINGS_NOTIFICATION_COMBINE_NOTIFICATION", true},
        };
        // Seeded before the screen opens, so the settings fragment must show these values rather
        // than the defaults.
        SharedPreferences.Editor seed = prefs.edit().putInt("SETTINGS_TOUCH_LINES_OPACITY", 2)
                .putString("FILE_PREFIX", "Holiday").putInt("IMAGE_FORMAT", 3).putInt("IMAGE_QUALITY", 2);
        for (Object[] row : switches) {
            seed.putBoolean((String) row[1], (Boolean) row[2]);
        }
        seed.commit();
        View settings = openSettings();

        for (Object[] row : switches) {
            String key = (String) row[1];
            boolean saved = (Boolean) row[2];
            CompoundButton control = settings.findViewById((Integer) row[0]);
            assertEquals(key, saved, control.isChecked());
            control.performClick();
            // One click flips the switch and must write the new value at once; getBoolean's
            // default is the old value, so a key that was never written also fails.
            assertEquals(key, !saved, prefs.getBoolean(key, saved));
        }
        SeekBar opacity = settings.findViewById(R.id.seekBar);
        assertEquals(2, opacity.getProgress());
        // The opacity is saved when tracking stops, so the listener is called directly after
        // moving the bar to 0.
        opacity.setProgress(0);
        shadowOf(opacity).getOnSeekBarChangeListener().onStopTrackingTouch(opacity);
        assertEquals(0, prefs.getInt("SETTINGS_TOUCH_LINES_OPACITY", -1));

        EditText prefix = settings.findViewById(R.id.textFilePrefix);
        assertEquals("Holiday", prefix.getText().toString());
        // Setting the text saves it: the stored prefix is My_Shot, the space turned into an
        // underscore and the mark dropped, while the in-memory prefix keeps the raw text.
        prefix.setText("My Shot!");
        assertEquals("My_Shot", prefs.getString("FILE_PREFIX", null));
        assertEquals("My Shot!", AdsSettingsManager.filePrefix);

        // The seeded IMAGE_FORMAT 3 checks the WEBP radio and IMAGE_QUALITY 2 the Normal one.
        assertTrue(((CompoundButton) settings.findViewById(R.id.radioScreenshotFormatWEBP)).isChecked());
        assertTrue(((CompoundButton) settings.findViewById(R.id.radioImageQualityNormal)).isChecked());
        Object[][] radios = {
                {R.id.radioScreenshotFormatPNG, "IMAGE_FORMAT", 1}, {R.id.radioScreenshotFormatJPG, "IMAGE_FORMAT", 2},
                {R.id.radioScreenshotFormatWEBP, "IMAGE_FORMAT", 3}, {R.id.radioImageQualityLow, "IMAGE_QUALITY", 1},
                {R.id.radioImageQualityNormal, "IMAGE_QUALITY", 2}, {R.id.radioImageQualityBest, "IMAGE_QUALITY", 3},
        };
        // The format radios map PNG, JPG and WEBP to 1, 2 and 3, and the quality radios map Low,
        // Normal and Best to 1, 2 and 3.
        for (Object[] radio : radios) {
            settings.findViewById((Integer) radio[0]).performClick();
            assertEquals(radio[2], prefs.getInt((String) radio[1], 0));
        }
    }

    @Test
    public void stripSettingsRestartARunningService() {
        View settings = openSettings();
        // Marking the service running makes every change that affects the strips stop and start it
        // again.
        setServiceRunning(true);
        SeekBar opacity = settings.findViewById(R.id.seekBar);
        shadowOf(opacity).getOnSeekBarChangeListener().onStopTrackingTouch(opacity);
        settings.findViewById(R.id.switchTouchSensitivity).performClick();
        settings.findViewById(R.id.switchNotificationInvisibleIcon).performClick();
        // The three changes, opacity, touch sensitivity and invisible icon, each give one stop
        // followed by one start, in that order.
        for (int i = 0; i < 3; i++) {
            assertEquals(ScreenshotService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
            assertEquals(ScreenshotService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        }
        // The toast switch does not touch the strips, and once the service is marked stopped a
        // strip change starts nothing, so both queues stay empty.
        settings.findViewById(R.id.switchNotificationToast).performClick();
        setServiceRunning(false);
        settings.findViewById(R.id.switchTouchSensitivity).performClick();
        assertNull(shadowOf(app).getNextStoppedService());
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void pathViewOpensTheFolderPickerAndSavesTheChosenFolder() {
        // The target folder is created first so the picker has it to list.
        File chosen = new File(Environment.getExternalStorageDirectory(), "DCIM/Shots");
        chosen.mkdirs();
        View settings = openSettings();
        TextView path = settings.findViewById(R.id.txtPath);
        // The path text shows the saved DIRECTORY_PATH.
        assertEquals(prefs.getString("DIRECTORY_PATH", null), path.getText().toString());

        path.performClick();
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Choose Drive", shadowOf(picker).getTitle().toString());
        // The folder list is the second child of the dialog's custom view.
        ListView folders = (ListView) ((ViewGroup) shadowOf(picker).getView()).getChildAt(1);
        for (String name : new String[]{"DCIM", "Shots"}) {
            // getCount is read on every round, so the scan follows the list after a click has
            // changed it.
            for (int i = 0; i < folders.getCount(); i++) {
                if (name.equals(folders.getItemAtPosition(i))) {
                    folders.performItemClick(null, i, i);
                }
            }
        }
        TextView select = picker.getButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Select", select.getText().toString());
        select.performClick();
        idle();
        // Select saves the chosen absolute path in three places: the preferences, the static
        // setting and the path text.
        assertEquals(chosen.getAbsolutePath(), prefs.getString("DIRECTORY_PATH", null));
        assertEquals(chosen.getAbsolutePath(), AdsSettingsManager.directoryPath);
        assertEquals(chosen.getAbsolutePath(), path.getText().toString());
    }

    @Test
    public void loadSettingsWritesTheDefaultsOnFirstRunAndReadsThemBackAndSettersIgnoreUnknownNames() {
        // An empty preferences file is what loadSettings sees on a first run.
        prefs.edit().clear().commit();
        AdsSettingsManager settings = new AdsSettingsManager();
        settings.loadSettings(app);
        Object[][] defaults = {
                {"SETTINGS", true}, {"SETTINGS_TOUCH_LINES_OPACITY", 1}, {"TOUCH_SENSITIVITY", false},
                {"FILE_PREFIX", "Screenshot"}, {"DIRECTORY_PATH", AdsSettingsManager.defaultDirectory},
                {"IMAGE_FORMAT", 2}, {"IMAGE_QUALITY", 3}, {"SETTINGS_NOTIFICATION_TOAST", true},
                {"SETTINGS_NOTIFICATION_VIBRATION", false}, {"SETTINGS_NOTIFICATION_SOUND", false},
                {"SETTINGS_NOTIFICATION_DISPLAY_NOTIFICATION", false}, {"SETTINGS_NOTIFICATION_INVISIBLE_ICON", false},
                {"SETTINGS_NOTIFICATION_COMBINE_NOTIFICATION", false},
        };
        // Exactly thirteen keys are written, no more and no fewer.
        assertEquals(defaults.length, prefs.getAll().size());
        for (Object[] entry : defaults) {
            assertEquals((String) entry[0], entry[1], prefs.getAll().get(entry[0]));
        }
        assertEquals(2, AdsSettingsManager.imageFormat);
        assertTrue(AdsSettingsManager.notificationToast);

        // A second load reads the stored values back instead of writing the defaults again.
        prefs.edit().putInt("IMAGE_FORMAT", 3).putBoolean("SETTINGS_NOTIFICATION_SOUND", true).commit();
        settings.loadSettings(app);
        assertEquals(3, AdsSettingsManager.imageFormat);
        assertTrue(AdsSettingsManager.notificationSound);

        // "png" and "HIGH" are not recognised names, so the format stays 3, the quality keeps its
        // default of 3, and nothing stored changes.
        settings.setImageFormat("png");
        settings.setImageQuality("HIGH");
        assertEquals(3, AdsSettingsManager.imageFormat);
        assertEquals(3, AdsSettingsManager.imageQuality);
        assertEquals(3, prefs.getInt("IMAGE_FORMAT", 0));
        assertEquals(3, prefs.getInt("IMAGE_QUALITY", 0));
    }
}
