// Stand-in for Android's media provider (authority "media"): the real one is part of the phone.
// This small provider answers the gallery's image query from the image files in the device's
// Pictures folder and its subfolders. Register it with Robolectric.setupContentProvider(
// MediaProviderStandIn.class, "media").
package com.android.providers.media;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Answers each query from image files under the public Pictures folder, ignoring uri, selection
 * and arguments, and sorts only by date_added, where the real media provider filters and sorts in
 * SQL.
 */
public class MediaProviderStandIn extends ContentProvider {
    private static final String[] ALL_COLUMNS = {"_data", "bucket_display_name", "_display_name", "date_added"};

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String[] columns = projection != null ? projection : ALL_COLUMNS;
        List<File> files = new ArrayList<>();
        collectImages(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), files);
        if (sortOrder != null && sortOrder.startsWith("date_added")) {
            Collections.sort(files, new Comparator<File>() {
                @Override
                public int compare(File a, File b) {
                    return Long.compare(a.lastModified() / 1000, b.lastModified() / 1000);
                }
            });
            if (sortOrder.toUpperCase(Locale.ROOT).endsWith("DESC")) {
                Collections.reverse(files);
            }
        }
        MatrixCursor cursor = new MatrixCursor(columns);
        for (File file : files) {
            Object[] row = new Object[columns.length];
            for (int c = 0; c < columns.length; c++) {
                switch (columns[c]) {
                    case "_data":
                        row[c] = file.getAbsolutePath();
                        break;
                    case "bucket_display_name":
                        row[c] = file.getParentFile().getName();
                        break;
                    case "_display_name":
                        row[c] = file.getName();
                        break;
                    case "date_added":
                        // The file's last-modified time in seconds, not the time the media
                        // provider indexed it.
                        row[c] = file.lastModified() / 1000;
                        break;
                }
            }
            cursor.addRow(row);
        }
        return cursor;
    }

    private static void collectImages(File dir, List<File> out) {
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            String name = child.getName().toLowerCase(Locale.ROOT);
            if (child.isDirectory()) {
                collectImages(child, out);
            } else if (name.endsWith(".png") || name.endsWith(".jpg") || name.endsWith(".jpeg")
                    || name.endsWith(".webp") || name.endsWith(".gif")) {
                out.add(child);
            }
        }
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Stores nothing; update and delete also change nothing.
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
