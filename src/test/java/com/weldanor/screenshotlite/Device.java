package com.weldanor.screenshotlite;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.IMediaProjection;
import android.media.projection.IMediaProjectionCallback;
import android.media.projection.MediaProjectionManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.Looper;
import android.view.Surface;
import android.view.View;

import com.android.providers.media.MediaProviderStandIn;
import com.android.vending.billing.PlayStoreStandIn;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowNativeImageReader;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Plays the phone's part for the launcher and the tests: what the user grants, the store and the
 * media provider that the phone has, the screen-capture consent and screen, and a picture of the screen.
 */
public final class Device {
    /**
     * Action the store is registered under. The bind intent must carry this action and the store's
     * package, or bindService resolves nothing.
     */
    static final String BILLING_ACTION = "com.android.vending.billing.InAppBillingService.BIND";

    private Device() {
    }

    /** The user grants storage and the overlay window. */
    public static void grantPermissions() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowSettings.setCanDrawOverlays(true);
    }

    /** Registers the Play billing stand-in as the device's store. */
    public static PlayStoreStandIn registerStore() {
        PlayStoreStandIn store = new PlayStoreStandIn();
        ComponentName component = new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService");
        // The package manager has to know the service and its filter before a bind can resolve to
        // it.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addServiceIfNotPresent(component);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addIntentFilterForService(component, new IntentFilter(BILLING_ACTION));
        // Binding with an intent equal to this one (same action and package) connects to the
        // returned store object.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(BILLING_ACTION).setPackage("com.android.vending"), component, store);
        return store;
    }

    /** Registers the media provider stand-in that answers the gallery's query. */
    public static void registerMediaProvider() {
        Robolectric.setupContentProvider(MediaProviderStandIn.class, "media");
    }

    /** Runs the main thread until the activity starts another one (the splash waits 3 s). */
    public static Intent awaitNextActivity(Activity activity) throws InterruptedException {
        // Gives up after 100 rounds of idle and a 100 ms sleep, about 10 s of wall time, well past
        // the splash's 3 s.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no activity started");
    }

    /** Draws the activity's window into target/screens/NAME.png. */
    public static File screenshot(Activity activity, String name) throws Exception {
        // Runs pending main-thread work first so the picture shows the latest state.
        shadowOf(Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        // A fixed 360×640 window, the same size the tests lay out, so every picture has one size.
        int width = 360, height = 640;
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + name + ".png");
        // If the folder cannot be made, the stream below throws rather than writing nowhere.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /**
     * What the system hands back when the user allows screen capture (the result data of
     * createScreenCaptureIntent()): a projection token, a Binder for the hidden IMediaProjection.
     * Stopping the projection tells its callbacks, as the system does.
     */
    public static Intent screenCaptureConsent() {
        // This Binder is both the token in the extras and what asBinder returns.
        Binder token = new Binder();
        List<IMediaProjectionCallback> callbacks = new ArrayList<>();
        IMediaProjection projection = (IMediaProjection) Proxy.newProxyInstance(IMediaProjection.class.getClassLoader(),
                new Class<?>[]{IMediaProjection.class}, (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "asBinder":
                            return token;
                        case "start":
                            // Callbacks are only ever added, so stop reaches every callback
                            // registered since this consent was made.
                            callbacks.add((IMediaProjectionCallback) args[0]);
                            return null;
                        case "stop":
                            for (IMediaProjectionCallback callback : callbacks) {
                                callback.onStop();
                            }
                            return null;
                        case "applyVirtualDisplayFlags":
                            // Flags pass through unchanged.
                            return args[0];
                        // Identity semantics: the proxy equals only itself.
                        case "hashCode":
                            return System.identityHashCode(proxy);
                        case "equals":
                            return proxy == args[0];
                        default:
                            Class<?> type = method.getReturnType();
                            // Any other method returns true if it returns boolean, 0 if int, and
                            // null otherwise.
                            return type == boolean.class ? Boolean.TRUE : type == int.class ? (Object) 0 : null;
                    }
                });
        // Registering the proxy under the interface's descriptor lets queryLocalInterface return
        // it, so the framework uses this object directly.
        token.attachInterface(projection, IMediaProjection.class.getName());
        Bundle extras = new Bundle();
        extras.putBinder(MediaProjectionManager.EXTRA_MEDIA_PROJECTION, token);
        return new Intent().putExtras(extras);
    }

    /**
     * The screen as a virtual display sees it (use with @Config(shadows = Device.Screen.class) and
     * NATIVE graphics): remembers the surface an ImageReader hands out, the one the app gives its
     * virtual display, so that show() renders a frame into it as the system's compositor would; and
     * it plays the buffer queue's part of saying "no buffer" once the frames shown have been taken
     * (Robolectric's native reader hands released buffers back for ever, so acquireLatestImage()
     * would never return).
     */
    @Implements(value = ImageReader.class, callNativeMethodsByDefault = true)
    public static class Screen extends ShadowNativeImageReader {
        /**
         * Frames shown but not yet taken. Static, so every reader shares one count.
         */
        private static final AtomicInteger frames = new AtomicInteger();
        /**
         * The surface most recently handed out by any reader. show() draws into it, so call show()
         * only after the app has asked for a surface.
         */
        private static Surface surface;
        @RealObject
        private ImageReader reader;

        /** Shows the frame on the screen. */
        public static void show(Bitmap frame) {
            Canvas canvas = surface.lockHardwareCanvas();
            canvas.drawBitmap(frame, 0, 0, null);
            // Counted before posting, so an acquire set off by the post already finds the frame.
            frames.incrementAndGet();
            surface.unlockCanvasAndPost(canvas);
        }

        @Implementation
        @Override
        protected Surface getSurface() {
            surface = super.getSurface();
            return surface;
        }

        @Implementation
        @Override
        protected int nativeImageSetup(Image image) {
            // Takes one pending frame if there is one; the count never drops below 0. With none
            // pending, this reports no buffer so the acquire loop ends.
            if (frames.getAndUpdate(n -> Math.max(n - 1, 0)) == 0) {
                return 1; // ImageReader's ACQUIRE_NO_BUFS
            }
            // On SDK 35 the reader's natives are the host runtime's own, bound under this name.
            return ReflectionHelpers.callInstanceMethod(reader, "$$robo$$nativeImageSetup$nativeBinding",
                    ReflectionHelpers.ClassParameter.from(Image.class, image));
        }
    }
}
