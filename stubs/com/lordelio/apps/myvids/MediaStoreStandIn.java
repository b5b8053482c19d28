/*
 * Stand-in for the device's media store, which Robolectric lacks: a ContentProvider for the
 * authority "media" that indexes the image files in the external Pictures folder. Each file keeps
 * the id it was first given, newer files getting higher ids. It answers
 * MediaStore.Images.Media.EXTERNAL_CONTENT_URI, and a single item .../media/<id>, with the asked
 * columns (_id, _data) in the asked _id order. The start and the tests register it.
 */
package com.lordelio.apps.myvids;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MediaStoreStandIn extends ContentProvider {
    private final Map<String, Long> ids = new HashMap<String, Long>();

    public static MediaStoreStandIn register() {
        return Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        File[] files = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).listFiles();
        List<File> images = new ArrayList<File>();
        for (File file : files == null ? new File[0] : files) {
            if (file.getName().matches("(?i).*\\.(jpe?g|png|gif|bmp|webp)")) {
                images.add(file);
            }
        }
        images.sort(Comparator.comparingLong(File::lastModified).thenComparing(File::getName));
        for (File image : images) {
            ids.putIfAbsent(image.getAbsolutePath(), ids.size() + 1L);
        }
        images.sort(Comparator.comparing((File image) -> ids.get(image.getAbsolutePath())));
        if (sortOrder != null && sortOrder.trim().toLowerCase().endsWith("desc")) {
            Collections.reverse(images);
        }
        if (projection == null) {
            projection = new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA};
        }
        long only = uri.getPathSegments().size() > 3 ? ContentUris.parseId(uri) : -1;
        MatrixCursor cursor = new MatrixCursor(projection);
        for (File image : images) {
            long id = ids.get(image.getAbsolutePath());
            if (only != -1 && only != id) {
                continue;
            }
            Object[] row = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                if (projection[i].equals(MediaStore.Images.Media._ID)) {
                    row[i] = id;
                } else if (projection[i].equals(MediaStore.Images.Media.DATA)) {
                    row[i] = image.getAbsolutePath();
                }
            }
            cursor.addRow(row);
        }
        return cursor;
    }

    /**
     * getType, insert, delete and update do nothing here, unlike the media store.
     */
    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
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
