/*
 * A content provider over one SQLite table. onCreate only builds the open helper, so the database
 * file and its table are made on the first query or write. query, insert, delete and update pass
 * their arguments straight to SQLite without parsing the URI path. Each successful write notifies
 * the given URI, so cursors returned by query for that URI are told to reload.
 */
package com.elrotro.media.cache;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * Downloaded tracks behind content://<package>.story.provider/track: one SQLite table holding the
 * columns CourseDownloadTask writes, keyed by class_id. Every write notifies the track URI, which
 * DownloadManager2 watches to rebuild its saved paths.
 */
public class TrackProvider extends ContentProvider {

    /**
     * Package-private, so other code in this package can refer to the same table name.
     */
    static final String TABLE = "track";

    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        // Database version 1. Raising it would run the empty onUpgrade, which leaves the old table
        // and rows as they are.
        helper = new SQLiteOpenHelper(getContext(), "story_track.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // _id is the autoincrement key that insert returns in its URI. save_path is NOT
                // NULL, so an insert without it fails. voted is 0 when an insert leaves it out.
                db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + " class_id TEXT, save_path TEXT NOT NULL, url TEXT, lessions TEXT, class_cover TEXT,"
                        + " class_name TEXT, is_pay INTEGER, description TEXT, update_int INTEGER, update_time TEXT,"
                        + " pkg_name TEXT, play_type INTEGER, version TEXT, banner_type INTEGER, count INTEGER,"
                        + " length_time INTEGER, num_join INTEGER, number INTEGER, point_praise INTEGER, screen TEXT,"
                        + " size INTEGER, star INTEGER, status INTEGER, title TEXT, user_id TEXT, voted INTEGER DEFAULT 0)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Group and having are passed as null; projection, selection and order come from the
        // caller unchanged.
        Cursor cursor = helper.getReadableDatabase().query(TABLE, projection, selection, selectionArgs, null, null, sortOrder);
        // Registers the cursor on the queried URI, so a notifyChange on that URI from a later
        // write marks it for reload.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        // Every URI gets the directory type, because the URI is never parsed for a single row.
        return "vnd.android.cursor.dir/" + TABLE;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = helper.getWritableDatabase().insert(TABLE, null, values);
        // SQLiteDatabase.insert returns -1 on failure, such as a missing save_path. No change is
        // announced then, and the caller gets null.
        if (id < 0) {
            return null;
        }
        getContext().getContentResolver().notifyChange(uri, null);
        // For example, a new row 5 inserted through the track URI returns that URI with /5
        // appended.
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // A null selection deletes every row in the table.
        int count = helper.getWritableDatabase().delete(TABLE, selection, selectionArgs);
        // Only a write that touched rows sends a notification, so a delete or update that matched
        // nothing wakes no observer.
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = helper.getWritableDatabase().update(TABLE, values, selection, selectionArgs);
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }
}
