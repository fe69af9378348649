/*
 * SQLite-backed ContentProvider for one table: a URI matcher admits only the table's own path, and
 * every query, insert, update and delete resolves the table through that check before handing the
 * caller's selection and values straight to SQLite. The helper creates the database on first open
 * and rebuilds it when the version rises.
 */
package net.dalnebex.havana;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * The ad box: ads fetched for the lock screen, kept in SQLite and served under the authority
 * net.dalnebex.adpocket (table IncomingAdBox).
 */
public class AdItemProvider extends ContentProvider {
    public static final String AUTHORITY = "net.dalnebex.adpocket";
    static final String TABLE_INCOMING_AD_BOX = "IncomingAdBox";
    private static final int INCOMING_AD_BOX = 1;
    private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        uriMatcher.addURI(AUTHORITY, TABLE_INCOMING_AD_BOX, INCOMING_AD_BOX);
    }

    private DatabaseHelper dbHelper;

    private static class DatabaseHelper extends SQLiteOpenHelper {
        DatabaseHelper(Context context) {
            super(context, "adpocket.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Every ad field is stored as text except state, whose default of 0 is NOT_VIEWED in
            // AdContentResolver.AdItemState.
            db.execSQL("CREATE TABLE " + TABLE_INCOMING_AD_BOX + " ("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "content_format TEXT, content_type TEXT, content_url TEXT, content_url_screen TEXT, "
                    + "content_url_icon TEXT, description TEXT, end_date TEXT, iserial TEXT, landing_url TEXT, "
                    + "main_cost TEXT, package_name TEXT, start_date TEXT, sub_cost TEXT, title TEXT, type TEXT, "
                    + "ad_type TEXT, video_url TEXT, wait_conversion TEXT, tracker_id TEXT, level TEXT, "
                    + "partner_cd TEXT, state INTEGER DEFAULT 0, impress_api_called TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Any version change drops the table with all stored ads and recreates it empty.
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_INCOMING_AD_BOX);
            onCreate(db);
        }
    }

    @Override
    public boolean onCreate() {
        // Only the helper is built here; the database file is opened on the first read or write.
        dbHelper = new DatabaseHelper(getContext());
        return true;
    }

    private String tableOf(Uri uri) {
        // Every public operation goes through this, so an unknown URI fails with
        // IllegalArgumentException before the database is touched.
        if (uriMatcher.match(uri) != INCOMING_AD_BOX) {
            throw new IllegalArgumentException("Unknown uri " + uri);
        }
        return TABLE_INCOMING_AD_BOX;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return dbHelper.getReadableDatabase().query(tableOf(uri), projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        return "vnd.android.cursor.dir/vnd." + AUTHORITY + "." + tableOf(uri);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = dbHelper.getWritableDatabase().insert(tableOf(uri), null, values);
        // SQLiteDatabase.insert returns -1 on failure, which becomes a null URI; otherwise the new
        // row id is appended, as in .../IncomingAdBox/7.
        return id < 0 ? null : ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return dbHelper.getWritableDatabase().delete(tableOf(uri), selection, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return dbHelper.getWritableDatabase().update(tableOf(uri), values, selection, selectionArgs);
    }
}
