/*
 * Serves one SQLite table, city in weather.db, through a single content URI. Each of query,
 * insert, update and delete first matches the URI against code 1 and returns a fallback value when
 * it does not match. On a match, each works on the table directly with the caller's selection and
 * values. Writes that change rows notify observers of the URI, and query registers its cursor for
 * those notifications, so watchers see the changes.
 */
package com.prisanex.theme.privacy.flash.light.lock.screen.lockscreen.weather;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.util.SparseArray;

public class WeatherDataProvider extends ContentProvider {

    public static final Uri CONTENT_URI
            = Uri.parse("content://com.prisanex.theme.privacy.flash.light.lock.screen.lockscreen.weather/city");

    private static final UriMatcher uriMatcher = new UriMatcher(0);
    static {
        uriMatcher.addURI("com.prisanex.theme.privacy.flash.light.lock.screen.lockscreen.weather", "city", 1);
    }

    /**
     * Maps URI match codes to MIME types; getType returns null for any code without an entry.
     */
    private static final SparseArray<String> mimeTypes = new SparseArray<>();

    static {
        mimeTypes.put(1, "vnd.android.cursor.item/vnd.com.wallpaper.theme.privacy.flash.light.lock.screen.lockscreen.weather.city");
    }

    private DatabaseHelper dbHelper;

    @Override public boolean onCreate() {
        // The helper does not open the database here; getReadableDatabase and getWritableDatabase
        // create or open it on first use.
        dbHelper = new DatabaseHelper(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        switch (uriMatcher.match(uri)) {
            case 1:
                Cursor cursor = db.query("city", projection, selection, selectionArgs, null, null, sortOrder);
                // Lets the cursor's observers be told when insert, update or delete notify the
                // same URI.
                cursor.setNotificationUri(getContext().getContentResolver(), uri);
                return cursor;
            default:
                return null;
        }
    }

    @Override
    public String getType(Uri uri) {
        return mimeTypes.get(uriMatcher.match(uri));
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase db;
        long id;
        switch (uriMatcher.match(uri)) {
            case 1:
                db = dbHelper.getWritableDatabase();
                break;
            default:
                return null;
        }
        id = db.insert("city", null, values);
        // SQLiteDatabase.insert returns -1 on failure, which becomes an exception rather than a
        // null result; on success the new row id is appended to the URI, so row id 7 yields the
        // city URI with 7 as its last segment.
        if (-1L == id) {
            throw new SQLiteException("Insert error:" + uri);
        } else {
            getContext().getContentResolver().notifyChange(uri, null);
            return Uri.withAppendedPath(uri, Long.toString(id));
        }
    }

    @Override public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db;
        switch (uriMatcher.match(uri)) {
            case 1:
                db = dbHelper.getWritableDatabase();
                int count = db.delete("city", selection, selectionArgs);
                // When no row was deleted, control falls through to default and returns 0 without
                // notifying.
                if (count != 0) {
                    getContext().getContentResolver().notifyChange(uri, null);
                    return count;
                }
            default:
                return 0;
        }
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        SQLiteDatabase db;
        switch (uriMatcher.match(uri)) {
            case 1:
                db = dbHelper.getWritableDatabase();
                int count = db.update("city", values, selection, selectionArgs);
                if (count != 0) {
                    getContext().getContentResolver().notifyChange(uri, null);
                }
                // Unlike delete, a matched update returns its count even when it is zero; an
                // unmatched URI yields -1.
                return count;
            default:
                return -1;
        }
    }

    public class DatabaseHelper extends SQLiteOpenHelper {

        private DatabaseHelper(Context context) {
            super(context, "weather.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // lastQueryTime defaults to -1 and the two flag columns to 0 when an insert omits
            // them.
            db.execSQL("CREATE TABLE city (_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "queryId TEXT, " +
                    "displayName TEXT, " +
                    "weather TEXT, " +
                    "lastQueryTime INTEGER NOT NULL DEFAULT -1, " +
                    "needsUpdate INTEGER NOT NULL DEFAULT 0, " +
                    "isLocal INTEGER NOT NULL DEFAULT 0);");
        }

        @Override public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        }
    }
}
