/*
 * Takes a single screenshot through MediaProjection. startCapture makes sure the storage folder
 * exists, obtains the projection from the stored permission result, mirrors the real screen size
 * into an ImageReader through a virtual display, and starts an orientation listener. The first
 * frame delivered to ImageAvailableListener on the shared background handler thread is copied into
 * a bitmap, optionally watermarked, and handed to SaveScreenshotTask. That listener then closes
 * the reader and stops the projection, which makes ProjectionCallback release the display and
 * listeners. Rotation changes rebuild the display at the new size.
 */
package com.weldanor.screenshotlite.core;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.OrientationEventListener;
import android.view.WindowManager;

import com.weldanor.screenshotlite.R;
import com.weldanor.screenshotlite.helper.AdsSettingsManager;

import java.io.File;
import java.nio.ByteBuffer;

public class ScreenshotCapture {
    private static final String TAG = "SCREENSHOT_CAPTURE";
    /**
     * Counts frames saved since the last startCapture; the listener saves only while it is 0, so
     * each capture produces at most one bitmap.
     */
    private static int captureCount = 0;
    /**
     * Created lazily by getHandler and shared by every instance, so image and projection callbacks
     * all run on one background thread.
     */
    private static Handler handler;
    /**
     * Static: the listener and callback of any instance act on the most recently obtained
     * projection.
     */
    private static MediaProjection projection;
    public static WindowManager windowManager;
    private OrientationListener orientationListener;
    private int rotation;
    private int density;
    private Display display;

    private Context context;
    private int width, height;
    private MediaProjectionManager projectionManager;
    private VirtualDisplay virtualDisplay;
    private ImageReader imageReader;

    public ScreenshotCapture(Context c) {
        this.context = c;
    }

    public void startCapture(int resultCode, Intent data) {
        captureCount = 0;
        // Returns early when app external storage is unavailable, before any projection is
        // requested.
        if (context.getExternalFilesDir(null) == null) {
            Log.e(TAG, "failed to create file storage directory, getExternalFilesDir is null.");
            return;
        }
        // The configured folder is created if it is missing; a failed mkdirs aborts the capture.
        File storeDirectory = new File(AdsSettingsManager.defaultDirectory);
        if (!storeDirectory.exists()) {
            boolean success = storeDirectory.mkdirs();
            if (!success) {
                Log.e(TAG, "failed to create file storage directory.");
                return;
            }
        }

        projectionManager = (MediaProjectionManager) context.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        // When this returns null, nothing further is set up and no screenshot is taken.
        projection = projectionManager.getMediaProjection(resultCode, data);
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        if (projection != null) {
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            // The density in dpi is passed to the virtual display so it renders at the same scale
            // as the real screen.
            density = metrics.densityDpi;
            Log.e(TAG, "mDesnsity" + density);

            display = windowManager.getDefaultDisplay();
            createVirtualDisplay();
            orientationListener = new OrientationListener(context);
            // If the sensors can't report orientation, the listener stays disabled and rotation
            // changes are not tracked.
            if (orientationListener.canDetectOrientation()) {
                orientationListener.enable();
            }
            //listen cases when the projection ends
            projection.registerCallback(new ProjectionCallback(), getHandler());
        }
    }

    /**************************************** Virtual display ****************************************/

    private void createVirtualDisplay() {
        // Get screen size
        Point size = new Point();
        // getRealSize includes system decorations, so the capture covers the whole screen in its
        // current orientation.
        display.getRealSize(size);

        width = size.x;
        height = size.y;
        Log.e(TAG, "mDisplay " + display);
        Log.e(TAG, "mWidth " + width);
        Log.e(TAG, "mHeight " + height);

        // Holds up to two images in RGBA_8888, matching the ARGB_8888 bitmap the pixels are copied
        // into later.
        imageReader = ImageReader.newInstance(width, height, PixelFormat.RGBA_8888, 2);
        // Frames rendered into the reader's surface trigger ImageAvailableListener on the
        // background handler.
        virtualDisplay = projection.createVirtualDisplay("ScreenshotLite", width, height, density,
                DisplayManager.VIRTUAL_DISPLAY_FLAG_OWN_CONTENT_ONLY | DisplayManager.VIRTUAL_DISPLAY_FLAG_PUBLIC,
                imageReader.getSurface(), null, null);
        imageReader.setOnImageAvailableListener(new ImageAvailableListener(), getHandler());
    }

    /**
     * Creates the background thread on first use and returns the same handler on every later call.
     */
    private static Handler getHandler() {
        if (handler == null) {
            HandlerThread handlerThread = new HandlerThread("ScreenshotPro", Process.THREAD_PRIORITY_BACKGROUND);
            handlerThread.start();
            handler = new Handler(handlerThread.getLooper());
        }
        return handler;
    }

    /**
     * Copies the screenshot into a new bitmap of the same size and config, then draws the unscaled
     * watermark with its top-left corner at 70% of the width and 85% of the height; on a 1080x1920
     * image that is (756, 1632).
     */
    private static Bitmap drawWatermark(Bitmap bitmap, Bitmap watermark) {
        Bitmap result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(bitmap, new Matrix(), null);
        canvas.drawBitmap(watermark, bitmap.getWidth() * 70 / 100, bitmap.getHeight() * 85 / 100, null);
        return result;
    }

    private class ImageAvailableListener implements ImageReader.OnImageAvailableListener {
        @Override
        public void onImageAvailable(ImageReader reader) {
            Image image = null;
            Bitmap bitmap = null;
            try {
                // acquireLatestImage skips older queued frames and returns null when no frame is
                // ready.
                image = imageReader.acquireLatestImage();
                if (image != null) {

                    if (captureCount == 0) {

                        Image.Plane[] planes = image.getPlanes();
                        ByteBuffer buffer = planes[0].getBuffer();
                        int pixelStride = planes[0].getPixelStride();
                        // The row stride can exceed pixelStride*width because of alignment; e.g.
                        // width 1080 with 4-byte pixels and a 4352-byte stride gives 32 bytes of
                        // padding.
                        int rowPadding = planes[0].getRowStride() - pixelStride * width;

                        // Widening the bitmap by rowPadding/pixelStride pixels (32/4 = 8 in that
                        // example) makes its rows match the buffer layout that
                        // copyPixelsFromBuffer expects.
                        bitmap = Bitmap.createBitmap(width + rowPadding / pixelStride, height, Bitmap.Config.ARGB_8888);
                        bitmap.copyPixelsFromBuffer(buffer);

                        Log.e(TAG, "mDisplay " + display);
                        Log.e(TAG, "mHeight  " + height);
                        Log.e(TAG, "mWidth " + width);

                        // Crop away the row padding
                        Bitmap realBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height);
                        // Either the watermarked copy or the cropped frame goes to the save task;
                        // the padded bitmap is recycled in finally.
                        if (!AdsSettingsManager.watermarkRemoved) {
                            Bitmap watermark = drawWatermark(realBitmap, BitmapFactory.decodeResource(context.getResources(), R.mipmap.watermark));
                            Log.i("SCREENSHOT_CAPTURE", "ScreenshotCapture");
                            new SaveScreenshotTask(watermark, context).execute();
                        } else {
                            new SaveScreenshotTask(realBitmap, context).execute();
                        }
                        captureCount++;
                        Log.e(TAG, "captured image: " + captureCount);
                    }

                }

            } catch (Exception e) {
                e.printStackTrace();

            } finally {
                // The finally block runs for every callback, even when no image was ready. It
                // closes the reader and stops the projection, so each startCapture yields at most
                // one frame, and stopping fires ProjectionCallback.onStop.
                if (bitmap != null) {
                    bitmap.recycle();
                }
                if (image != null) {
                    image.close();
                }
                if (imageReader != null) {
                    imageReader.close();
                }
                if (projection != null) {
                    projection.stop();
                }
            }
        }
    }

/**************************************** Projection callback ************************************/

    private class ProjectionCallback extends MediaProjection.Callback {
        @Override
        public void onStop() {
            Log.e(TAG, "stopping projection.");
            // Cleanup is posted to the background handler, the same thread that delivers image
            // callbacks, and ends by unregistering this callback from the static projection.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (virtualDisplay != null) {
                        virtualDisplay.release();
                    }
                    if (imageReader != null) {
                        // Only the listener is cleared here; the reader itself is closed by the
                        // image listener or on rotation.
                        imageReader.setOnImageAvailableListener(null, null);
                    }
                    if (orientationListener != null) {
                        orientationListener.disable();
                    }
                    projection.unregisterCallback(ProjectionCallback.this);
                    Log.e(TAG, "stopping projection call back done.");
                }
            });
        }
    }

    /**************************************** Orientation listener ************************************/

    private class OrientationListener extends OrientationEventListener {

        public OrientationListener(Context context) {
            super(context);
        }

        @Override
        public void onOrientationChanged(int orientation) {
            // Locks on the listener to handle one rotation at a time; the angle argument is
            // ignored and only the display's rotation constant is compared.
            synchronized (this) {
                int newRotation = display.getRotation();
                // The stored rotation starts at 0, so the first event on an already rotated
                // display also rebuilds the display.
                if (newRotation != rotation) {
                    // Rotation changed
                    rotation = newRotation;
                    try {
                        // clean up
                        if (virtualDisplay != null) {
                            virtualDisplay.release();
                        }
                        if (imageReader != null) {
                            imageReader.setOnImageAvailableListener(null, null);
                            imageReader.close();
                        }
                        // re-create virtual display depending on device width / height
                        createVirtualDisplay();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
