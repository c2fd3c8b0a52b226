/*
 * Serves one bundled PNG under a fixed content URI. getShareImageUri builds that URI from
 * AUTHORITY and the asset name, and openAssetFile answers every request with that asset, whatever
 * path or mode is asked for.
 */
package com.tornerex.providers;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.net.Uri;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Serves the invite image (the asset share_image.png) to the app a share is sent to, which gets
 * read access through the share intent.
 */
public class ShareImageProvider extends ContentProvider {

    /**
     * Content URIs reach this provider only when this string matches the authority it is
     * registered under.
     */
    public static final String AUTHORITY = "com.tornerex.jewelry.shareimage";

    private static final String SHARE_IMAGE = "share_image.png";

    public static Uri getShareImageUri() {
        return Uri.parse("content://" + AUTHORITY + "/" + SHARE_IMAGE);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public AssetFileDescriptor openAssetFile(Uri uri, String mode) throws FileNotFoundException {
        try {
            // openFd works only for assets stored uncompressed in the package; any failure is
            // rethrown as FileNotFoundException, the only checked exception this override may
            // throw.
            return getContext().getAssets().openFd(SHARE_IMAGE);
        } catch (IOException e) {
            throw new FileNotFoundException(e.getMessage());
        }
    }

    @Override
    public String getType(Uri uri) {
        return "image/png";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // There are no rows: queries give null and writes change nothing, so the image can be
        // reached only as a file.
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
