/*
 * Serves a single fixed image to other apps. openFile ignores the URI and the requested mode and
 * always opens share_pic.jpg, read-only, from the app's private "share_pic" directory. Whatever
 * writes that image must do so before a consumer opens the URI. query, getType, insert, delete and
 * update do nothing and return null or 0.
 */
package com.jalrafen.coffee_automatization.util;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.support.annotation.Nullable;

import java.io.File;
import java.io.FileNotFoundException;

public class ShareContentProvider extends ContentProvider {
    @Override
    public boolean onCreate() {
        return false;
    }

    @Nullable
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Nullable
    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Nullable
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

    @Nullable
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // getDir creates the private directory if it does not exist yet, but not the file inside
        // it.
        File path = getContext().getDir("share_pic", Context.MODE_PRIVATE);
        File newFile = new File(path, "share_pic.jpg");

        // If nothing has been written to share_pic.jpg yet, open throws FileNotFoundException to
        // the caller.
        return ParcelFileDescriptor.open(newFile, ParcelFileDescriptor.MODE_READ_ONLY);
    }
}
