/*
 * Registers an in-memory SQLite images table under the 'media' authority, the authority MediaStore
 * URIs use. add writes a real 40 by 30 JPEG under DCIM/<bucket> and inserts its row. query turns
 * the caller's projection, selection and sort order into one SELECT over that table, whatever the
 * uri. Only reads are served: insert, delete and update throw.
 */
package com.anchorfree.kaboom;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The device's part for the gallery: a media provider over an images table, as MediaStore answers,
 * and JPEG files on external storage for its rows.
 */
public class DeviceImages extends ContentProvider {

    /**
     * In-memory database opened in onCreate; its rows last only as long as this provider instance.
     */
    private SQLiteDatabase db;

    public static DeviceImages install() {
        // Content URIs with the 'media' authority, such as MediaStore image queries, reach this
        // provider once it is installed.
        return Robolectric.setupContentProvider(DeviceImages.class, "media");
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY, _data TEXT, bucket_id TEXT, "
                + "bucket_display_name TEXT, datetaken INTEGER, date_added INTEGER, orientation INTEGER)");
        return true;
    }

    /** Writes a JPEG into the named folder of DCIM and adds its row; answers the file. */
    public File add(String bucket, long time) throws Exception {
        // The folder is DCIM/<bucket> on public external storage; mkdirs does nothing if it
        // already exists.
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), bucket);
        dir.mkdirs();
        // The file name comes only from the time, so two adds with the same bucket and time
        // overwrite one file but insert two rows.
        File file = new File(dir, "IMG_" + time + ".jpg");
        try (FileOutputStream output = new FileOutputStream(file)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, output);
        }
        ContentValues values = new ContentValues();
        values.put("_data", file.getPath());
        // bucket_id is the folder name's hashCode, so every image in one folder shares the same
        // id.
        values.put("bucket_id", bucket.hashCode());
        values.put("bucket_display_name", bucket);
        values.put("datetaken", time);
        values.put("date_added", time);
        values.put("orientation", 0);
        db.insert("images", null, values);
        return file;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // projection must not be null, because TextUtils.join iterates it. selection is wrapped in
        // parentheses, and its ? placeholders are bound from selectionArgs.
        return db.rawQuery("SELECT " + TextUtils.join(",", projection) + " FROM images"
                + (selection == null ? "" : " WHERE (" + selection + ")")
                + (sortOrder == null ? "" : " ORDER BY " + sortOrder), selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        return "image/jpeg";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }
}
