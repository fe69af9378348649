/*
 * Thin pass-through to the platform ContentResolver: every call forwards its arguments unchanged
 * and returns the resolver's result, and AdItemState gives the integers written to the ad rows'
 * state column.
 */
package net.dalnebex.havana;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

/**
 * Reaches the ad box (AdItemProvider) through the app's ContentResolver.
 */
public class AdContentResolver {

    /**
     * Value of the "state" column of an ad row. NOT_VIEWED (0) marks a pending ad.
     */
    public enum AdItemState {
        /**
         * Matches the column default of 0 in the ad box table, so a newly inserted row with no
         * state counts as pending.
         */
        NOT_VIEWED(0),
        REQUEST_INSTALL(1),
        REQUEST_INSTALL_COMPLETED(2),
        REQUEST_VIDEO_PLAY(3),
        REQUEST_EXECUTION(4);

        private final int value;

        AdItemState(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    private final ContentResolver contentResolver;

    public AdContentResolver(Context context) {
        // The application context is taken so that holding this object never keeps an Activity
        // alive.
        contentResolver = context.getApplicationContext().getContentResolver();
    }

    public Uri insert(Uri uri, ContentValues values) {
        return contentResolver.insert(uri, values);
    }

    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return contentResolver.query(uri, projection, selection, selectionArgs, sortOrder);
    }

    public int delete(Uri uri, String where, String[] selectionArgs) {
        return contentResolver.delete(uri, where, selectionArgs);
    }

    public int update(Uri uri, ContentValues values, String where, String[] selectionArgs) {
        return contentResolver.update(uri, values, where, selectionArgs);
    }
}
