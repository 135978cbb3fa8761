/*
 * Runs as a foreground service that places two thin touch strips on the left and right screen
 * edges; long-pressing either one takes a screenshot. onCreate builds the layout params, creates
 * the strips and adds them to the window manager, then posts a persistent notification.
 * onStartCommand adds the strips again only when they are detached. takeScreenshot uses the
 * projection result stored by ScreenshotBroadcastReceiver to start a ScreenshotCapture, and
 * onDestroy removes both strips.
 */
package com.weldanor.screenshotlite.core;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.os.Vibrator;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.weldanor.screenshotlite.R;
import com.weldanor.screenshotlite.activity.MainActivity;
import com.weldanor.screenshotlite.helper.AdsSettingsManager;

public class ScreenshotService extends Service {
    private Context context;

    private ImageView leftView, rightView;
    private WindowManager.LayoutParams leftParams, rightParams;
    public static WindowManager windowManager;
    private boolean isRunning = false;
    /**
     * Set once createFloatingViews adds the strips and cleared by removeViews; onStartCommand
     * checks it so the strips are not added twice.
     */
    private boolean viewsAttached = false;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i("SCREENSHOT_SERVICE", "Service onCreate");
        context = this;
        isRunning = false;
        // The layout params must exist before createFloatingViews adds the views with them.
        setupLayoutParams();
        initWindowManager();
        showForegroundNotification();
    }

    private void showForegroundNotification() {
        int priority = Notification.PRIORITY_DEFAULT;
        // PRIORITY_MIN is used when the icon setting asks to hide it; otherwise the default level.
        if (AdsSettingsManager.notificationInvisibleIcon) {
            priority = Notification.PRIORITY_MIN;
        } else {
            priority = Notification.PRIORITY_DEFAULT;
        }

        Intent myIntent = new Intent(this, MainActivity.class);
        // Tapping the service notification opens MainActivity.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, myIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        Notification notification = new Notification.Builder(this)
                .setContentTitle(getText(R.string.notification_title))
                .setContentText(getText(R.string.notification_message))
                .setSmallIcon(R.drawable.ic_status_icon)
                .setContentIntent(pendingIntent)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher_round)).setOngoing(true)
                .setAutoCancel(false)
                .setPriority(priority)
                .build();
        // The notification uses id 1; because it is ongoing and not auto-cancelled, it stays while
        // the service runs.
        startForeground(1, notification);
    }

    @Override
    public void onDestroy() {
        isRunning = false;
        detachViews();
        Log.i("SCREENSHOT_SERVICE", "Service onDestroy");
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i("SCREENSHOT_SERVICE", "Service onStartCommand");
        // This flag is set here but never read.
        if (!isRunning) {
            isRunning = true;
        }
        if (!viewsAttached) {
            // The strips are re-added with the layout params they carried from their first
            // attachment.
            windowManager.addView(leftView, leftView.getLayoutParams());
            windowManager.addView(rightView, rightView.getLayoutParams());
            Log.i("SCREENSHOT_SERVICE", "BOTH FloatingView Attached");
        }
        // START_STICKY asks the system to recreate the service after it is killed.
        return START_STICKY;
    }

    private void setupLayoutParams() {
        // Strip width in pixels: 34 when the touch sensitivity setting is on, 24 otherwise.
        int width = 24;
        if (AdsSettingsManager.touchSensitivity) {
            width = 34;
        } else {
            width = 24;
        }
        // Both strips span the full height, take no focus so key input still reaches the app
        // beneath, and use TYPE_PHONE to float over other apps.
        leftParams = new WindowManager.LayoutParams(
                width,
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);

        rightParams = new WindowManager.LayoutParams(
                width,
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);

        leftParams.gravity = Gravity.START | Gravity.TOP;
        // Both strips are anchored at the top of their edge and offset 100 pixels down.
        leftParams.y = 100;

        rightParams.gravity = Gravity.END | Gravity.TOP;
        rightParams.y = 100;
    }

    private void initWindowManager() {
        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        createFloatingViews();
    }


    private void createFloatingViews() {
        leftView = new ImageView(this);

        leftView.setImageResource(getLineDrawableRes());
        rightView = new ImageView(this);
        rightView.setImageResource(getLineDrawableRes());

        windowManager.addView(leftView, leftParams);
        windowManager.addView(rightView, rightParams);

        // Once attached, the strips fade from red to transparent over two seconds, which shows
        // where they sit.
        int colorFrom = ContextCompat.getColor(context, R.color.colorRed);
        int colorTo = ContextCompat.getColor(context, R.color.colorTransparent);
        ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), colorFrom, colorTo);
        colorAnimation.setDuration(2000); // milliseconds
        colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                leftView.setBackgroundColor((Integer) animator.getAnimatedValue());
                rightView.setBackgroundColor((Integer) animator.getAnimatedValue());
            }

        });
        colorAnimation.start();
        Log.i("SCREENSHOT_SERVICE", "BOTH: Service Floating view attached.");
        // Screenshot Launch trigger integration
        leftView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Perform action on long click
                Log.i("SCREENSHOT_SERVICE", "LongPress event Initiated");
                takeScreenshot();
                // Returning false reports the long press as not consumed.
                return false;
            }
        });
        rightView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Perform action on long click
                Log.i("SCREENSHOT_SERVICE", "LongPress event Initiated");
                takeScreenshot();
                return false;
            }
        });
        viewsAttached = true;
    }

    /**
     * Vibrates for 300 ms when enabled, before checking whether a capture can start.
     */
    private void takeScreenshot() {
        if (AdsSettingsManager.notificationVibration) {
            Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            v.vibrate(300);
        }
        try {
            // Without a stored projection result no capture can start, so only the error toast is
            // shown.
            if (ScreenshotBroadcastReceiver.savedIntent == null) {
                // Error Toast notification
                Toast.makeText(context, R.string.error_SSL2, Toast.LENGTH_SHORT).show();
            } else {
                Log.i("SCREENSHOT_SERVICE", "ScreenshotCapture Called");
                // A new ScreenshotCapture is made for each press, reusing the same stored
                // resultCode and Intent every time.
                new ScreenshotCapture(context).startCapture(ScreenshotBroadcastReceiver.resultCode, ScreenshotBroadcastReceiver.savedIntent);
                Log.i("SCREENSHOT_SERVICE", "ScreenshotCapture Done");
            }
        } catch (Exception e) {
            Log.i("SCREENSHOT_SERVICE", "Error on takeScreenshot", e);
            Toast.makeText(context, R.string.error_SSL2, Toast.LENGTH_SHORT).show();
        }
    }

    public void detachViews() {
        removeViews();
    }

    /**
     * Each non-null strip is removed; clearing viewsAttached lets a later onStartCommand add them
     * again.
     */
    public void removeViews() {
        if (leftView != null) {
            windowManager.removeView(leftView);
            Log.i("SCREENSHOT_SERVICE", "Left View Removed");
        }
        if (rightView != null) {
            windowManager.removeView(rightView);
            Log.i("SCREENSHOT_SERVICE", "Right View Removed");
        }
        viewsAttached = false;
    }

    /**
     * Selects one of six strip drawables: the touch sensitivity setting picks the extra-high or
     * normal set, and opacity 2 or 1 picks that variant, with any other value giving the base
     * drawable.
     */
    public int getLineDrawableRes() {
        if (AdsSettingsManager.touchSensitivity) {
            if (AdsSettingsManager.touchLinesOpacity == 2) {
                return R.drawable.floating_line_extra_high_2;
            } else if (AdsSettingsManager.touchLinesOpacity == 1) {
                return R.drawable.floating_line_extra_high_1;
            } else {
                return R.drawable.floating_line_extra_high;
            }

        } else {
            if (AdsSettingsManager.touchLinesOpacity == 2) {
                return R.drawable.floating_line_normal_2;
            } else if (AdsSettingsManager.touchLinesOpacity == 1) {
                return R.drawable.floating_line_normal_1;
            } else {
                return R.drawable.floating_line_normal;
            }
        }
    }
}
