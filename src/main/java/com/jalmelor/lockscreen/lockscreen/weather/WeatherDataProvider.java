/*
 * Exposes one SQLite table of city weather records through a content provider with a single URI.
 * Query, insert, delete and update all check that URI; for any other URI they return null, null, 0
 * and -1. Every change that touches at least one row notifies observers of the URI, and query
 * registers its cursor on that same URI, so open cursors learn about these writes. The nested
 * helper creates the table on first use.
 */
package com.jalmelor.lockscreen.lockscreen.weather;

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

/**
 * WeatherData content provider
 */
public class WeatherDataProvider extends ContentProvider {
    public static final Uri CONTENT_URI = Uri.parse("content://com.wallpaper.theme.privacy.camera.lock.screen.lockscreen.weather/city");
    /**
     * The root code is 0, which differs from the city code; URIs that do not match return
     * NO_MATCH, so every switch below falls through.
     */
    private static final UriMatcher URI_MATCHER = new UriMatcher(0);
    private static final SparseArray<String> MIME_TYPES = new SparseArray<String>();

    private static final int URI_CODE_CITIES = 0x01;

    private WeatherDbHelper dbHelper;

    static {
        //init uri
        URI_MATCHER.addURI("com.wallpaper.theme.privacy.camera.lock.screen.lockscreen.weather", "city", URI_CODE_CITIES);

        //init mime type
        MIME_TYPES.put(URI_CODE_CITIES, "vnd.android.cursor.item/vnd.com.wallpaper.theme.privacy.camera.lock.screen.lockscreen.weather.city");
    }

    @Override
    public boolean onCreate() {
        dbHelper = new WeatherDbHelper(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] strings, String s, String[] strings2, String s2) {
        SQLiteDatabase database = dbHelper.getReadableDatabase();
        Cursor cursor = null;

        switch (URI_MATCHER.match(uri)) {
            case URI_CODE_CITIES:
                cursor = database.query("city", strings, s, strings2, null, null, s2);
                // Lets this cursor be notified by the notifyChange calls in insert, delete and
                // update.
                cursor.setNotificationUri(getContext().getContentResolver(), uri);
                break;
        }

        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        // A URI without a code in MIME_TYPES returns null.
        return MIME_TYPES.get(URI_MATCHER.match(uri));
    }

    @Override
    public Uri insert(Uri uri, ContentValues contentValues) {
        Uri insertUri = null;
        switch (URI_MATCHER.match(uri)) {
            case URI_CODE_CITIES:
                SQLiteDatabase database = dbHelper.getWritableDatabase();
                //check if insert success
                long id = database.insert("city", null, contentValues);
                // SQLiteDatabase.insert returns -1 on failure, so this is turned into an exception
                // instead of a URI.
                if (-1 == id) {
                    throw new SQLiteException("Insert error:" + uri);
                }

                //notify data changed
                getContext().getContentResolver().notifyChange(uri, null);
                // The row id is appended to the caller's URI; for example id 5 becomes .../city/5.
                insertUri = Uri.withAppendedPath(uri, java.lang.Long.toString(id));
                break;
        }
        return insertUri;
    }

    @Override
    public int delete(Uri uri, String s, String[] strings) {
        int delNum = 0;
        switch (URI_MATCHER.match(uri)) {
            case URI_CODE_CITIES:
                SQLiteDatabase database = dbHelper.getWritableDatabase();
                delNum = database.delete("city", s, strings);
                // Observers are notified only when a row was actually removed.
                if (0 != delNum) {
                    //notify data changed
                    getContext().getContentResolver().notifyChange(uri, null);
                }
                break;
        }
        return delNum;
    }

    @Override
    public int update(Uri uri, ContentValues contentValues, String s, String[] strings) {
        // Starts at -1 so an unmatched URI also reports -1.
        int updateNum = -1;
        switch (URI_MATCHER.match(uri)) {
            case URI_CODE_CITIES:
                SQLiteDatabase database = dbHelper.getWritableDatabase();
                updateNum = database.update("city", contentValues, s, strings);
                // A successful update of zero rows is reported as -1, the same value as an
                // unmatched URI.
                if (0 != updateNum) {
                    //notify data changed
                    getContext().getContentResolver().notifyChange(uri, null);
                } else {
                    // no rows updated is reported as -1
                    updateNum = -1;
                }
                break;
        }
        return updateNum;
    }

    public class WeatherDbHelper extends SQLiteOpenHelper {

        private WeatherDbHelper(Context context) {
            // Database file weather.db at schema version 1 with the default cursor factory.
            super(context, "weather.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // lastQueryTime defaults to -1 and needsUpdate and isLocal default to 0 when an insert
            // leaves them out.
            db.execSQL("CREATE TABLE " + "city" + " ("
                    + "_id" + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "queryId" + " TEXT, "
                    + "displayName" + " TEXT, "
                    + "weather" + " TEXT, "
                    + "lastQueryTime" + " INTEGER NOT NULL DEFAULT -1, "
                    + "needsUpdate" + " INTEGER NOT NULL DEFAULT 0, "
                    + "isLocal" + " INTEGER NOT NULL DEFAULT 0"
                    + ");");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
