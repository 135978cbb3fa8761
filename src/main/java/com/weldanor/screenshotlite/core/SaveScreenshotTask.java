/*
 * Writes one captured bitmap to disk in the background and then tells the user about it.
 * onPreExecute runs first on the caller's thread, bumping the shared notification counter and
 * optionally playing a sound. doInBackground builds a file name from the AdsSettingsManager
 * settings, compresses the bitmap in the chosen format and asks the media scanner to index the
 * file. onPostExecute receives that file or null, then shows a toast and, if enabled, a
 * notification with the image as its big picture. The static counter is shared by every task, so
 * each run gets its own notification id.
 */
package com.weldanor.screenshotlite.core;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import com.weldanor.screenshotlite.R;
import com.weldanor.screenshotlite.activity.MainActivity;
import com.weldanor.screenshotlite.helper.AdsSettingsManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class SaveScreenshotTask extends AsyncTask<Void, Void, File> {
    /**
     * Shared across all tasks; it starts at 1 and is incremented before each save, so the first
     * screenshot uses id 2. It also appears in the fallback file name on a name clash.
     */
    private static int notificationId = 1;
    private final Bitmap bitmap;
    private final Context context;
    /**
     * Default target folder, Pictures/Screenshots in public external storage, evaluated when the
     * task is built and used only when the directory setting is empty.
     */
    private String screenshotDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getPath() + "/Screenshots";
    /**
     * Set in onPreExecute and cleared in onPostExecute; doInBackground saves only while it is
     * true.
     */
    private boolean isSaving;

    SaveScreenshotTask(Bitmap bmp, Context context) {
        this.context = context;
        this.bitmap = bmp;
    }

    @Override
    protected void onPreExecute() {
        notificationId++;
        isSaving = true;
        if (AdsSettingsManager.notificationSound) {
            // The player releases itself once playback completes, so no reference to it is kept.
            MediaPlayer mp = MediaPlayer.create(context, R.raw.notification);
            mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer player) {
                    player.release();
                }
            });
            mp.start();
        }
    }

    @Override
    protected File doInBackground(Void... voids) {
        if (isSaving) {
            Log.e("Screenshot", "doInBackground");
            String fileExtension = "";
            // Format 3 gives webp and 2 gives jpg; every other value gives png, matching the
            // compress branches below.
            if (AdsSettingsManager.imageFormat == 3) {
                fileExtension = ".webp";
            } else if (AdsSettingsManager.imageFormat == 2) {
                fileExtension = ".jpg";
            } else {
                fileExtension = ".png";
            }
            // An empty prefix is replaced in the shared settings themselves, so later tasks also
            // see Screenshot.
            if (AdsSettingsManager.filePrefix.isEmpty()) {
                AdsSettingsManager.filePrefix = "Screenshot";
            }
            // Characters that are neither word characters nor whitespace are stripped and spaces
            // become underscores; for example prefix "My Shot!" at time 1700 gives
            // My_Shot_1700.png.
            String fileName = AdsSettingsManager.filePrefix.replaceAll("[^\\w\\s]", "").replaceAll(" ", "_") + '_' + System.currentTimeMillis() + fileExtension;
            // Same name without the extension, but it reads the clock again, so its timestamp can
            // differ from the one above.
            String baseFileName = AdsSettingsManager.filePrefix.replaceAll("[^\\w\\s]", "").replaceAll(" ", "_") + '_' + System.currentTimeMillis();

            if (AdsSettingsManager.directoryPath.isEmpty()) {
                AdsSettingsManager.directoryPath = screenshotDir;
            }
            String saveImageTo = AdsSettingsManager.directoryPath + '/' + fileName;
            // On a clash the name gets a second, fresh timestamp plus the notification id in
            // parentheses, e.g. My_Shot_1700_1701(3).png.
            if (new File(AdsSettingsManager.directoryPath + '/', fileName).exists()) {
                Log.e("Screenshot", "File Exists");
                saveImageTo = AdsSettingsManager.directoryPath + '/' + baseFileName + '_' + System.currentTimeMillis() + '(' + notificationId + ')' + fileExtension;
            }
            FileOutputStream output;
            try {
                Log.e("Screenshot", "Screenshot Saved pre");
                output = new FileOutputStream(saveImageTo);
                Log.e("Screenshot", "Screenshot Saved");
            } catch (FileNotFoundException e) {
                Log.e("Screenshot", "FileNotFoundException", e);
                // An unopenable path saves nothing; onPostExecute reports the failure.
                return null;
            }

            try {
                if (AdsSettingsManager.imageFormat == 3) {
                    bitmap.compress(Bitmap.CompressFormat.WEBP, getQuality(), output);
                } else if (AdsSettingsManager.imageFormat == 2) {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, getQuality(), output);
                } else {
                    // PNG is lossless, so quality is passed as 100 and the quality setting plays
                    // no part.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
                }
                output.flush();
                Log.e("Screenshot", saveImageTo);
                // The media scan is requested before the File is returned, so the image appears in
                // media listings.
                scanFile(saveImageTo);
                return new File(saveImageTo);
            } catch (IOException e) {
                Log.e("Screenshot", "Failed to save screenshot.", e);
            } finally {
                try {
                    // Closing runs after both success and failure; an error while closing is
                    // ignored.
                    output.close();
                } catch (IOException ignored) {

                }
            }
        } else {
            // Error Toast notification
            Toast.makeText(context, R.string.error_SSL1, Toast.LENGTH_SHORT).show();
        }
        // The saved file, or null when nothing was saved.
        return null;
    }

    @Override
    protected void onPostExecute(File imageFile) {
        // By this point doInBackground has already returned, so clearing the flag affects only
        // later checks.
        isSaving = false;
        if (imageFile == null) {
            Toast.makeText(context, R.string.error_SSL1, Toast.LENGTH_SHORT).show();
            return;
        }
        if (AdsSettingsManager.notificationToast) {
            Toast.makeText(context, R.string.notification_message_new_screenshot_title, Toast.LENGTH_SHORT).show();
        }


        if (AdsSettingsManager.notificationDisplay) {
            Intent myIntent = new Intent(context, MainActivity.class);
            // Request code 0 with FLAG_UPDATE_CURRENT means every screenshot notification shares
            // one PendingIntent that opens MainActivity.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, myIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            // The bitmap given to the task is shown as the expanded picture, and the notification
            // dismisses itself when tapped.
            Notification notification = new Notification.Builder(context)
                    .setContentTitle(context.getText(R.string.notification_message_new_screenshot_title))
                    .setContentText(context.getString(R.string.notification_message_new_screenshot_content))
                    .setContentIntent(pendingIntent)
                    .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                    .setSmallIcon(R.drawable.ic_status_icon)
                    .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher_round))
                    .setStyle(new Notification.BigPictureStyle().bigPicture(bitmap)).setAutoCancel(true)
                    .build();

            // Combined notifications share one id; otherwise each screenshot gets its own
            if (AdsSettingsManager.notificationCombine) {
                ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(2, notification);
            } else {
                ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(notificationId, notification);
            }
        }
        Log.e("Screenshot", "id " + notificationId);
    }

    private void scanFile(String path) {
        // Broadcasts a media scan request for the single file path so the media store indexes it.
        Intent mediaScannerIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri fileContentUri = Uri.fromFile(new File(path));
        mediaScannerIntent.setData(fileContentUri);
        context.sendBroadcast(mediaScannerIntent);
    }

    /**
     * Maps the quality setting to a compression level: 3 gives 100, 2 gives 80 and any other value
     * 60; it is used only for WEBP and JPEG.
     */
    private int getQuality() {
        if (AdsSettingsManager.imageQuality == 3) {
            return 100;
        } else if (AdsSettingsManager.imageQuality == 2) {
            return 80;
        } else {
            return 60;
        }
    }
}
