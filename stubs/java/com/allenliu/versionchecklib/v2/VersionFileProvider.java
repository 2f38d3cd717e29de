// Stands in for the version-check library (com.allenliu.versionchecklib), which no registry serves.
package com.allenliu.versionchecklib.v2;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Lends the downloaded package to the installer as a content Uri (file Uris may not leave the app
 * from Android 7 on). Not exported: only a Uri granted with the install request can be read.
 */
public class VersionFileProvider extends ContentProvider {

    public static final String APK_TYPE = "application/vnd.android.package-archive";

    public static Uri getUri(Context context, File file) {
        return new Uri.Builder().scheme("content")
                .authority(context.getPackageName() + ".versionchecklib.fileprovider")
                .path(file.getAbsolutePath())
                .build();
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        return ParcelFileDescriptor.open(new File(uri.getPath()), ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public String getType(Uri uri) {
        return APK_TYPE;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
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
