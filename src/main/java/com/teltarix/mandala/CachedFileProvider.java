/*
 * Serves image files from the "colBooks" storage area to other apps through a content URI, opening
 * them for reading only. The file is chosen by the URI's last path segment and every URI reports
 * the PNG type. Queries and changes are not supported: they return null or zero.
 */
package com.teltarix.mandala;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import app.image.ImageStorage;

import java.io.File;
import java.io.FileNotFoundException;

public class CachedFileProvider extends ContentProvider {

    @Override
    public boolean onCreate() {
        return true;
    }
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // Only the last path segment names the file, so any earlier segments of the URI are
        // ignored.
        File requestedFile = ImageStorage.getFile(getContext(),"colBooks",uri.getLastPathSegment());
        // The requested mode is ignored; the file always opens read-only, and a missing file
        // raises FileNotFoundException.
        return ParcelFileDescriptor.open(requestedFile,ParcelFileDescriptor.MODE_READ_ONLY);
    }
    @Override
    public String getType(Uri uri) {
        return "image/png";
    }
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        // Nothing to do
        return null;
    }
    public Uri insert(Uri uri, ContentValues values) {
        // Nothing to do
        return null;
    }
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Nothing to do
        return 0;
    }
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        // Nothing to do
        return 0;
    }

}
