/*
 * Helpers for the provider tests, each working through the application's ContentResolver so that
 * URI matching and the sync-adapter rules apply. values turns alternating key and value arguments
 * into ContentValues. insert and its wrappers return the new row id taken from the URI that the
 * provider answers. column drains a cursor into strings and closes it. writeDatabase has to run
 * before anything touches the provider, because the provider's first open then upgrades the file
 * and version it wrote.
 */
package com.samsung.android.provider.smartclip;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.RuntimeEnvironment;

/** Test helpers: each call goes through a ContentResolver, as another app's would. */
final class Clips {

    static ContentResolver resolver() {
        return RuntimeEnvironment.getApplication().getContentResolver();
    }

    /**
     * Appends caller_is_syncadapter=true to the URI. The tests use this to see rows that ordinary
     * callers no longer see, such as soft-deleted clips and categories.
     */
    static Uri syncAdapter(Uri uri) {
        return uri.buildUpon().appendQueryParameter("caller_is_syncadapter", "true").build();
    }

    static long insertClip(String imagePath, long cropTime, String syncKey) {
        // Sends the image path and crop time with a sync key, which may be null. Whether a syncKey
        // is present decides later whether a delete purges the clip or only marks it deleted.
        return insert(SmartClipDB.ClipData.CLIPPED_DATA_URI,
                "crop_image_path", imagePath, "crop_time", cropTime, "syncKey", syncKey);
    }

    static ContentValues values(Object... keysAndValues) {
        ContentValues values = new ContentValues();
        // Arguments come in key and value pairs. An odd count makes keysAndValues[i + 1] throw
        // ArrayIndexOutOfBoundsException for the last key.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            Object value = keysAndValues[i + 1];
            if (value instanceof byte[]) {
                values.put((String) keysAndValues[i], (byte[]) value);
            } else {
                // Every value that is not a byte[] is stored as its toString text, so the long
                // 1000 goes in as "1000" and the column's SQLite affinity decides its stored type.
                // Byte arrays stay blobs, as meta_extra_data needs.
                values.put((String) keysAndValues[i], value == null ? null : value.toString());
            }
        }
        return values;
    }

    static long insert(Uri uri, Object... keysAndValues) {
        // The id is parsed from the last path segment of the content URI that insert answers.
        return ContentUris.parseId(resolver().insert(uri, values(keysAndValues)));
    }

    static long insertMeta(long clipId, String key, Object value) {
        return insert(SmartClipDB.Meta.META_URI, "clipdata_id", clipId, "meta_key", key, "meta_value", value);
    }

    static long tag(long clipId, String value) {
        // Each call inserts a new tag row, even for a value already used, and then a cliptag row
        // linking it to the clip. The tag id is returned so that a test can link further clips to
        // the same tag.
        long tagId = insert(SmartClipDB.Tag.TAG_URI, "tag_value", value);
        insert(SmartClipDB.ClipTag.CLIP_TAG_URI, "clipdata_id", clipId, "tag_id", tagId);
        return tagId;
    }

    /** The values of one column, one per row; null when the provider answers no cursor. */
    static List<String> column(Cursor cursor, String column) {
        if (cursor == null) {
            return null;
        }
        List<String> values = new ArrayList<>();
        try {
            while (cursor.moveToNext()) {
                // getColumnIndexOrThrow throws IllegalArgumentException when the column is
                // missing. The finally block still closes the cursor in that case.
                values.add(cursor.getString(cursor.getColumnIndexOrThrow(column)));
            }
        } finally {
            cursor.close();
        }
        return values;
    }

    static List<String> column(Uri uri, String column, String selection, String... args) {
        // With no arguments, null is passed instead of an empty array, so a selection with no
        // placeholders is accepted.
        return column(resolver().query(uri, null, selection, args.length == 0 ? null : args, null), column);
    }

    /** Writes smartclip.db as an older version left it, before the provider first opens it. */
    static void writeDatabase(int version, String... statements) {
        File file = RuntimeEnvironment.getApplication().getDatabasePath("smartclip.db");
        // The databases folder may not exist yet, because the provider has not created it.
        file.getParentFile().mkdirs();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
        for (String statement : statements) {
            db.execSQL(statement);
        }
        // The version is set after the statements run. The provider's helper therefore finds this
        // version on its first open and upgrades from it.
        db.setVersion(version);
        db.close();
    }

    static int databaseVersion() {
        String path = RuntimeEnvironment.getApplication().getDatabasePath("smartclip.db").getPath();
        // Opened read-only, and closed by try-with-resources, so that reading the version does not
        // change the file.
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY)) {
            return db.getVersion();
        }
    }

    static String clipColumn(long clipId, String column) {
        // Queries through the sync adapter, so a soft-deleted clip still yields its row. "(no
        // row)" is kept apart from a null column value, which callers assert with assertNull.
        List<String> values = column(syncAdapter(SmartClipDB.ClipData.CLIPPED_DATA_URI), column,
                "_id = ?", String.valueOf(clipId));
        return values.isEmpty() ? "(no row)" : values.get(0);
    }

    private Clips() {
    }
}
