/*
 * Defines the SQLite schema for smart clip data and keeps it current across schema versions. A
 * fresh database gets seven tables, one default category row, one default setting row, four views
 * and eight triggers. The triggers keep clipdata's text columns in step with meta rows, cascade
 * deletes from clipdata to cliptag to tags no longer in use, and purge soft-deleted rows that have
 * no syncKey. On an older stored version, onUpgrade walks forward one version at a time through
 * the upgradeDatabaseToVersionN methods, each in its own transaction. On any failure it drops
 * every table, view and trigger and runs onCreate again. The create and upgrade paths must agree,
 * so a column, view or trigger added to one needs a matching step in the other.
 */
package com.samsung.android.provider.smartclip;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Used through SQLiteOpenHelper, which compares DATABASE_VERSION with the version stored in the
 * file. It calls onCreate for a new file or onUpgrade for an older one, inside its own open call.
 */
public class SmartClipDBOpenHelper extends SQLiteOpenHelper {

    // Database Name
    private static final String DATABASE_NAME = "smartclip.db";

    // Database Version
    private static final int DATABASE_VERSION = 9;
    private static final String TAG = "SmartClipDBHelper";

    /**
     * Passes a null cursor factory, so default cursors are used. The file is opened lazily, and
     * onCreate or onUpgrade runs on the first getWritableDatabase or getReadableDatabase call.
     * With DATABASE_VERSION at 9, a stored version from 1 through 8 takes the upgrade path.
     */
    public SmartClipDBOpenHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Tables come first because the views and triggers created below name them. The default
        // category and setting rows go in before any trigger exists, and no trigger watches those
        // two tables anyway.
        createSmartClipTables(db);
        createDefaultCategory(db);
        createDefaultSetting(db);
        createViews(db);
        // delete_cliptag and delete_tag form a chain: deleting a clip removes its cliptag rows,
        // and each of those removals can remove a tag that is no longer used.
        createDeleteCliptagTriggers(db);
        createDeleteSmartClipTriggers(db);
        createDeleteTagTriggers(db);
        createClipdataDirtyForMetaTriggers(db);
        createUpdateTextOnClipdataTriggers(db);
    }

    /**
     * Expects oldVersion below currentVersion. Each step's transaction is nested in the one that
     * SQLiteOpenHelper holds around onUpgrade, so nothing is committed before onUpgrade returns,
     * and a failed step marks that outer transaction to roll back.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int currentVersion) {
        Log.d(TAG,
                "Upgrading scrapbook db from version " + oldVersion
                        + " to " + currentVersion + ".");
        // A failed step breaks out of the switch and rebuilds all tables
        switch (oldVersion) {
            // Each case runs one step and falls through to the next, so the chain starts at the
            // stored version and climbs to the target. Example: oldVersion 6 with currentVersion 9
            // enters at case 6, runs the steps to 7, 8 and 9, and returns at case 8. With
            // oldVersion 2 and currentVersion 3, case 2 runs the step to 3, and case 3 returns
            // because 3 > 3 is false.
            case 1:
                if (currentVersion > 1) {
                    db.beginTransaction();
                    try {
                        upgradeDatabaseToVersion2(db);
                        db.setTransactionSuccessful();
                    } catch (Throwable ex) {
                        Log.e(TAG, ex.getMessage(), ex);
                        // The finally block ends the transaction before the break leaves the
                        // switch. Because setTransactionSuccessful was never reached, the outer
                        // transaction is marked to roll back, and the rebuild below ends it first.
                        break;
                    } finally {
                        db.endTransaction();
                    }
                } else {
                    // Reached when the target version is not above this case's version, so no
                    // further step applies.
                    return;
                }
            // fall through

            case 2:
                if (currentVersion > 2) {
                    db.beginTransaction();
                    try {
                        upgradeDatabaseToVersion3(db);
                        db.setTransactionSuccessful();
                    } catch (Throwable ex) {
                        Log.e(TAG, ex.getMessage(), ex);
                        break;
                    } finally {
                        db.endTransaction();
                    }
                } else {
                    return;
                }
            // fall through

            case 3:
                if (currentVersion > 3) {
                    db.beginTransaction();
                    try {
                        upgradeDatabaseToVersion4(db);
                        db.setTransactionSuccessful();
                    } catch (Throwable ex) {
                        Log.e(TAG, ex.getMessage(), ex);
                        break;
                    } finally {
                        db.endTransaction();
                    }
                } else {
                    return;
                }
            // fall through

            case 4:
                if (currentVersion > 4) {
                    db.beginTransaction();
                    try {
                        upgradeDatabaseToVersion5(db);
                        db.setTransactionSuccessful();
                        // Runs after the transaction is marked successful but before
                        // endTransaction. When nothing throws, the default setting row commits
                        // together with the new table. An exception here is still caught and leads
                        // to the rebuild.
                        createDefaultSetting(db);
                    } catch (Throwable ex) {
                        Log.e(TAG, ex.getMessage(), ex);
                        break;
                    } finally {
                        db.endTransaction();
                    }
                } else {
                    return;
                }
            // fall through
            case 5:
                if (currentVersion > 5) {
                    db.beginTransaction();
                    try {
                        upgradeDatabaseToVersion6(db);
                        db.setTransactionSuccessful();
                    } catch (Throwable ex) {
                        Log.e(TAG, ex.getMessage(), ex);
                        break;
                    } finally {
                        db.endTransaction();
                    }
                    // Runs after the version 6 transaction has ended, so it is not part of it. All
                    // location rows are removed first, then every clip's location_id is cleared so
                    // no clip points at a removed row. An exception here is not caught inside the
                    // switch and leaves onUpgrade.
                    db.delete("location", null, null);
                    Cursor cUpdate = null;
                    try {
                        // Looks up clipdata in sqlite_master first, so the update is skipped when
                        // that table does not exist.
                        final String stmt = "SELECT name FROM sqlite_master WHERE type = 'table' AND name"
                                + " = 'clipdata'";
                        cUpdate = db.rawQuery(stmt, null);
                        if (cUpdate != null && cUpdate.moveToFirst() ) {
                            final ContentValues value = new ContentValues();
                            value.putNull("location_id");
                            // Matches every row whose id was assigned by AUTOINCREMENT, since
                            // those ids start at 1.
                            final String whereClause = "_id > 0";
                            db.update("clipdata", value, whereClause, null);
                        }
                    } finally {
                        // Closes the cursor on every path, including when the update throws.
                        if (cUpdate != null) {
                            cUpdate.close();
                        }
                    }
                } else {
                    return;
                }
                // fall through
            case 6:
                if (currentVersion > 6) {
                    db.beginTransaction();
                    try {
                        upgradeDatabaseToVersion7(db);
                        db.setTransactionSuccessful();
                    } catch (Throwable ex) {
                        Log.e(TAG, ex.getMessage(), ex);
                        break;
                    } finally {
                        db.endTransaction();
                    }
                } else {
                    return;
                }
                // fall through
            case 7:
                if (currentVersion > 7) {
                    db.beginTransaction();
                    try {
                        upgradeDatabaseToVersion8(db);
                        db.setTransactionSuccessful();
                    } catch (Throwable ex) {
                        Log.e(TAG, ex.getMessage(), ex);
                        break;
                    } finally {
                        db.endTransaction();
                    }
                } else {
                    return;
                }
                // fall through
            case 8:
                // Last step in the chain. A successful pass returns below whether or not
                // currentVersion exceeds 8, so it never reaches the rebuild.
                if (currentVersion > 8) {
                    db.beginTransaction();
                    try {
                        upgradeDatabaseToVersion9(db);
                        db.setTransactionSuccessful();
                    } catch (Throwable ex) {
                        Log.e(TAG, ex.getMessage(), ex);
                        break;
                    } finally {
                        db.endTransaction();
                    }
                }
                return;
            // A stored version outside 1 to 8 has no upgrade path and goes straight to the
            // rebuild.
            default:
                break;
        }
        // need to rebuild tables: end SQLiteOpenHelper's transaction, which a failed step has
        // marked to roll back, and rebuild in a new one that SQLiteOpenHelper commits with the
        // new version
        db.endTransaction();
        db.beginTransaction();
        db.execSQL("DROP TABLE IF EXISTS clipdata");
        db.execSQL("DROP TABLE IF EXISTS category");
        db.execSQL("DROP TABLE IF EXISTS meta");
        db.execSQL("DROP TABLE IF EXISTS tag");
        db.execSQL("DROP TABLE IF EXISTS cliptag");
        db.execSQL("DROP TABLE IF EXISTS location");
        db.execSQL("DROP TABLE IF EXISTS setting");
        db.execSQL("DROP VIEW IF EXISTS tag_list");
        db.execSQL("DROP VIEW IF EXISTS tagged_meta_list");
        db.execSQL("DROP VIEW IF EXISTS tagged_contents_list");
        db.execSQL("DROP VIEW IF EXISTS favorite_contents_list");
        db.execSQL("DROP TRIGGER IF EXISTS delete_cliptag");
        db.execSQL("DROP TRIGGER IF EXISTS delete_tag");
        db.execSQL("DROP TRIGGER IF EXISTS dirty_clipdata_after_update_meta");
        db.execSQL("DROP TRIGGER IF EXISTS dirty_clipdata_after_delete_meta");
        db.execSQL("DROP TRIGGER IF EXISTS delete_smartclip");
        db.execSQL("DROP TRIGGER IF EXISTS update_text_on_clipdata_for_meta_insert");
        db.execSQL("DROP TRIGGER IF EXISTS update_text_on_clipdata_for_meta_delete");
        db.execSQL("DROP TRIGGER IF EXISTS update_text_on_clipdata_for_meta_update");
        onCreate(db);
    }

    /**
     * Uses plain CREATE TABLE throughout, so it needs a database with none of these tables; a
     * leftover table makes it throw.
     */
    private void createSmartClipTables(SQLiteDatabase db) {
        // create Table
        final String SCRAPTABLE_CREATE
        = "CREATE TABLE clipdata("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "category_id INTEGER,"
                + "type TEXT,"
                + "crop_time LONG,"
                + "crop_image_path TEXT,"
                + "crop_image_width LONG,"
                + "crop_image_height LONG,"
                + "crop_text1 TEXT,"
                + "crop_text2 TEXT,"
                + "crop_text3 TEXT,"
                + "crop_text4 TEXT,"
                + "has_drawing_memo INTEGER DEFAULT 0,"
                + "crop_shape INTEGER DEFAULT 0,"
                + "focus_rect TEXT,"
                + "original_contents TEXT,"
                + "syncKey TEXT,"
                + "dirty INTEGER NOT NULL DEFAULT 1,"
                + "deleted INTEGER NOT NULL DEFAULT 0,"
                + "account_name TEXT, "
                + "account_type TEXT, "
                + "location_id INTEGER, "
                + "syncTime TEXT,"
                + "FOREIGN KEY(category_id)"
                + "REFERENCES category("
                + "_id)"
                + ");";
        // A new clip starts with dirty 1 and deleted 0. deleted = 1 marks a soft-deleted clip,
        // which every view hides and delete_smartclip purges when syncKey is empty. SQLite checks
        // FOREIGN KEY clauses only when enforcement is on for the connection, and nothing here
        // turns it on. Dependent cliptag rows are therefore removed by the delete_cliptag trigger,
        // not by the key.
        db.execSQL(SCRAPTABLE_CREATE);

        // create scrap category table
        final String CATEGORYTABLE_CREATE
        = "CREATE TABLE category("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "name TEXT,"
                + "priority INTEGER,"
                + "template_type INTEGER,"
                + "category_type TEXT,"
                + "account_name TEXT, "
                + "account_type TEXT, "
                + "syncKey TEXT,"
                + "dirty INTEGER DEFAULT 1,"
                + "deleted INTEGER NOT NULL DEFAULT 0,"
                + "syncTime TEXT"
                + ");";
        // Unlike clipdata.dirty, this dirty column has no NOT NULL, so an explicit null is
        // accepted.
        db.execSQL(CATEGORYTABLE_CREATE);

        final String METATABLE_CREATE
        = "CREATE TABLE meta("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "clipdata_id INTEGER,"
                + "meta_key TEXT,"
                + "meta_value TEXT,"
                + "meta_extra_data BLOB,"
                + "server_file_path TEXT,"
                + "FOREIGN KEY(clipdata_id)"
                + "REFERENCES clipdata("
                + "_id)"
                + ");";
        // Key/value rows per clip. The keys title, plain_text, url, file_path_drawing_memo and
        // favorite are read by the triggers and by the favorite view.
        db.execSQL(METATABLE_CREATE);

        final String TAGTABLE_CREATE
        = "CREATE TABLE tag("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "tag_value TEXT"
                + ");";
        db.execSQL(TAGTABLE_CREATE);

        final String CLIPTAG_CREATE
        = "CREATE TABLE cliptag("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "clipdata_id INTEGER,"
                + "tag_id INTEGER,"
                + "FOREIGN KEY(clipdata_id)"
                + "REFERENCES clipdata("
                + "_id),"
                + "FOREIGN KEY(tag_id)"
                + "REFERENCES tag("
                + "_id)"
                + ");";
        // Join table with one row per tag applied to a clip. A tag lives on only while at least
        // one row here references it.
        db.execSQL(CLIPTAG_CREATE);

        final String LOCATION_CREATE = "CREATE TABLE location("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "latitude TEXT,"
                + "longitude TEXT,"
                + "location_info TEXT,"
                + "place TEXT,"
                + "locale TEXT"
                + ");";
        // Same columns as the version 2 table plus place, which the version 6 step adds on
        // upgrade. The two paths end with the same shape.
        db.execSQL(LOCATION_CREATE);

        final String SETTING_CREATE = "CREATE TABLE setting("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "location_tag INTEGER DEFAULT 0"
                + ")";
        // Matches the table the version 5 step creates.
        db.execSQL(SETTING_CREATE);
    }

    /**
     * Runs right after the table is created, so AUTOINCREMENT gives this row _id 1. category_type
     * and the account and sync columns stay null, and dirty takes its default of 1.
     */
    private void createDefaultCategory(SQLiteDatabase db) {
        final ContentValues value = new ContentValues();
        value.put("name", "My scraps");
        value.put("priority", 0);
        value.put("template_type", 0);

        db.insert("category", null, value);
    }

    /**
     * Called from onCreate and from the version 5 step, each time right after the setting table is
     * created, so either path leaves exactly one row.
     */
    private void createDefaultSetting(SQLiteDatabase db) {
        final ContentValues value = new ContentValues();
        value.put("location_tag", 0);

        db.insert("setting", null, value);   
    }

    /**
     * Fires once per deleted clip row and removes every cliptag row for that clip. Each of those
     * removals fires delete_tag in turn.
     */
    private void createDeleteCliptagTriggers(SQLiteDatabase db) {
        final String DELETE_CLIPTAG = "CREATE TRIGGER "
                + "delete_cliptag AFTER DELETE ON "
                + "clipdata FOR EACH ROW BEGIN "
                + " DELETE FROM cliptag"
                + " WHERE "
                + "clipdata_id=old._id"
                + "; END";
        db.execSQL(DELETE_CLIPTAG);
    }

    /**
     * Fires per deleted cliptag row and deletes the tag only when no remaining cliptag row uses
     * it. Example: tag 7 is linked to clips 1 and 2. Removing clip 1's link leaves one reference,
     * so tag 7 stays; removing clip 2's link then deletes tag 7.
     */
    private void createDeleteTagTriggers(SQLiteDatabase db) {
        final String DELETE_TAG = "CREATE TRIGGER "
                + "delete_tag AFTER DELETE ON "
                + "cliptag FOR EACH ROW WHEN NOT EXISTS (SELECT "
                + "tag_id FROM cliptag"
                + " WHERE tag_id=old.tag_id"
                + ") BEGIN "
                + " DELETE FROM tag"
                + " WHERE _id=old.tag_id"
                + "; END";
        db.execSQL(DELETE_TAG);
    }

    /**
     * Updating or deleting a meta row sets syncTime to 0 on the clip that owns it; inserting a
     * meta row does not. The UPDATE on clipdata also fires delete_smartclip for that clip.
     */
    private void createClipdataDirtyForMetaTriggers(SQLiteDatabase db) {
        final String DIRTY_CLIPDATA_AFTER_UPDATE_META = "CREATE TRIGGER "
                + "dirty_clipdata_after_update_meta AFTER UPDATE ON "
                + "meta FOR EACH ROW BEGIN "
                + " UPDATE clipdata"
                + " SET syncTime = 0 WHERE "
                + "_id=old.clipdata_id"
                + "; END";
        db.execSQL(DIRTY_CLIPDATA_AFTER_UPDATE_META);

        final String DIRTY_CLIPDATA_AFTER_DELETE_META = "CREATE TRIGGER "
                + "dirty_clipdata_after_delete_meta AFTER DELETE ON "
                + "meta FOR EACH ROW BEGIN "
                + " UPDATE clipdata"
                + " SET syncTime = 0 WHERE "
                + "_id=old.clipdata_id"
                + "; END";
        db.execSQL(DIRTY_CLIPDATA_AFTER_DELETE_META);
    }

    /**
     * SQLite runs this for each updated clipdata row. A row left with deleted = 1 and a null or
     * empty syncKey is deleted at once, which fires delete_cliptag; a row with a syncKey stays as
     * a soft-deleted row. The text '1' matches the INTEGER column because SQLite applies the
     * column's numeric affinity to the literal before comparing.
     */
    private void createDeleteSmartClipTriggers(SQLiteDatabase db) {
        final String DELETE_SMARTCLIP = "CREATE TRIGGER "
                + "delete_smartclip AFTER UPDATE ON "
                + "clipdata "
                + "BEGIN "
                + " DELETE FROM clipdata"
                + " WHERE "
                + "_id=old._id"
                + " AND deleted='1'"
                + " AND ( syncKey IS NULL "
                + "OR syncKey = '')"
                + " ; END";
        db.execSQL(DELETE_SMARTCLIP);
    }

    /**
     * Maps meta keys onto clipdata columns: title to crop_text1, plain_text to crop_text2, url to
     * crop_text3, and a file_path_drawing_memo to has_drawing_memo. Each trigger runs all of its
     * UPDATEs, and only the one whose key condition holds changes a row. crop_text4 is never
     * written by these triggers.
     */
    private void createUpdateTextOnClipdataTriggers(SQLiteDatabase db) {
        final String UPDATE_TEXT_ON_CLIPDATA_FOR_META_INSERT = "CREATE TRIGGER "
                + "update_text_on_clipdata_for_meta_insert AFTER INSERT ON "
                + "meta BEGIN "
                + " UPDATE clipdata"
                + " SET crop_text1 = new.meta_value"
                + " WHERE "
                + "_id = new.clipdata_id"
                + " AND new.meta_key = \"title\";"
                + " UPDATE clipdata"
                + " SET crop_text2 = new.meta_value"
                + " WHERE "
                + "_id = new.clipdata_id"
                + " AND new.meta_key = \"plain_text\";"
                + " UPDATE clipdata"
                + " SET crop_text3 = new.meta_value"
                + " WHERE "
                + "_id = new.clipdata_id"
                + " AND new.meta_key = \"url\";"
                + " UPDATE clipdata"
                + " SET has_drawing_memo = 1"
                + " WHERE "
                + "_id = new.clipdata_id"
                + " AND new.meta_key = \"file_path_drawing_memo\""
                + " AND new.meta_value IS NOT NULL"
                + "; END";
        // Example: inserting meta (clipdata_id 5, meta_key url, meta_value x) sets crop_text3 of
        // clip 5 to x. The title, plain_text and drawing memo UPDATEs match nothing. The drawing
        // memo flag is set only when meta_value is non-null.
        db.execSQL(UPDATE_TEXT_ON_CLIPDATA_FOR_META_INSERT);

        // Matches on the old key and writes the new value. Example: changing a row from key title
        // to key url with value y sets crop_text1 to y and leaves crop_text3 alone.
        // has_drawing_memo is not touched on update.
        final String UPDATE_TEXT_ON_CLIPDATA_FOR_META_UPDATE = "CREATE TRIGGER "
                + "update_text_on_clipdata_for_meta_update AFTER UPDATE ON "
                + "meta BEGIN "
                + " UPDATE clipdata"
                + " SET crop_text1 = new.meta_value"
                + " WHERE "
                + "old.meta_key = \"title\""
                + " AND _id = old.clipdata_id;"
                + " UPDATE clipdata"
                + " SET crop_text2 = new.meta_value"
                + " WHERE "
                + "old.meta_key = \"plain_text\""
                + " AND _id = old.clipdata_id;"
                + " UPDATE clipdata"
                + " SET crop_text3 = new.meta_value"
                + " WHERE "
                + "old.meta_key = \"url\""
                + " AND _id = old.clipdata_id;"
                + " END";
        db.execSQL(UPDATE_TEXT_ON_CLIPDATA_FOR_META_UPDATE);

        // Clears the matching column to null. has_drawing_memo returns to 0 whenever any
        // file_path_drawing_memo row for the clip is deleted, whatever its value.
        final String UPDATE_TEXT_ON_CLIPDATA_FOR_META_DELETE = "CREATE TRIGGER "
                + "update_text_on_clipdata_for_meta_delete AFTER DELETE ON "
                + "meta BEGIN "
                + " UPDATE clipdata"
                + " SET crop_text1 = null"
                + " WHERE "
                + "_id = old.clipdata_id"
                + " AND old.meta_key = \"title\";"
                + " UPDATE clipdata"
                + " SET crop_text2 = null"
                + " WHERE "
                + "_id = old.clipdata_id"
                + " AND old.meta_key = \"plain_text\";"
                + " UPDATE clipdata"
                + " SET crop_text3 = null"
                + " WHERE "
                + "_id = old.clipdata_id"
                + " AND old.meta_key = \"url\";"
                + " UPDATE clipdata"
                + " SET has_drawing_memo = 0"
                + " WHERE "
                + "_id = old.clipdata_id"
                + " AND old.meta_key = \"file_path_drawing_memo\""
                + "; END";
        db.execSQL(UPDATE_TEXT_ON_CLIPDATA_FOR_META_DELETE);

    }

    /**
     * Creates all four views. Each reads only tables, and each excludes clips with deleted set.
     */
    private void createViews(SQLiteDatabase db) {
        final String TAG_LIST_VIEW = "CREATE VIEW "
                + "tag_list AS SELECT A."
                + "cate_id AS category_id,"
                + " A.clip_id AS clip_id,"
                + " A.crop_time AS crop_time,"
                + " tag._id AS tag_id,"
                + " tag.tag_value AS tag_value "
                + " FROM tag, "
                + "(SELECT clipdata.category_id"
                + " AS cate_id,"
                + " clipdata._id"
                + " AS clip_id,"
                + " clipdata.crop_time"
                + " AS crop_time,"
                + " cliptag.tag_id AS tag_id"
                + " FROM clipdata, "
                + " cliptag"
                + " WHERE clipdata._id"
                + " = cliptag.clipdata_id"
                + " AND clipdata.deleted"
                + " = 0"
                + ") AS A "
                + "WHERE tag._id = A.tag_id";
        // One row per tag on a non-deleted clip. Each row carries the clip's category and
        // crop_time, so callers can filter or sort tags by them.
        db.execSQL(TAG_LIST_VIEW);

        createTaggedContentsListView(db);

        // Pairs every tag of a clip with every meta row of that clip, for non-deleted clips only.
        // Example: a clip with 2 tags and 3 meta rows yields 2 × 3 = 6 rows.
        final String TAGGED_META_LIST_VIEW = "CREATE VIEW "
                + "tagged_meta_list AS SELECT A."
                + "clipdata_id AS clipdata_id,"
                + " A.tag_value AS tag_value,"
                + " A.meta_key AS meta_key,"
                + " A.meta_value AS meta_value"
                + " FROM clipdata,"
                + " (SELECT B.tag_value AS tag_value,"
                + " B.clipdata_id AS clipdata_id,"
                + " meta.meta_key AS meta_key,"
                + " meta.meta_value AS meta_value"
                + " FROM meta,"
                + " (SELECT tag.tag_value AS tag_value,"
                + " cliptag.clipdata_id AS clipdata_id"
                + " FROM tag, cliptag"
                + " WHERE tag._id = cliptag."
                + "tag_id ) AS B "
                + " WHERE meta.clipdata_id"
                + " = B.clipdata_id"
                + ") AS A "
                + " WHERE clipdata._id = "
                + "A.clipdata_id"
                + " AND clipdata.deleted"
                + " = 0";
        db.execSQL(TAGGED_META_LIST_VIEW);

        createFavoriteContentListView(db);

    }

    /**
     * Lists non-deleted clips that have a meta row with favorite = '1'; a clip with two such rows
     * appears twice. Shared by onCreate and the version 8 step, and it throws if the view already
     * exists.
     */
    private void createFavoriteContentListView(SQLiteDatabase db) {
        final String FAVORITE_CONTENTS_LIST_VIEW = "CREATE VIEW "
                + "favorite_contents_list AS SELECT "
                + "clipdata"
                + "._id AS _id, "
                + "category_id, "
                + "type, "
                + "crop_time, "
                + "crop_image_path, "
                + "crop_image_width, "
                + "crop_image_height, "
                + "crop_text1, "
                + "crop_text2, "
                + "crop_text3, "
                + "crop_text4, "
                + "has_drawing_memo, "
                + "crop_shape, "
                + "focus_rect, "
                + "original_contents"
                + " FROM "
                + "clipdata, "
                + "(SELECT meta.clipdata_id"
                + " AS clipdata_id,"
                + " meta.meta_key"
                + " AS meta_key,"
                + " meta.meta_value"
                + " AS meta_value"
                + " FROM meta"
                + " WHERE meta.meta_key = 'favorite'"
                + " AND meta.meta_value = '1'"
                + " ) AS A "
                + " WHERE clipdata._id"
                + " = A.clipdata_id"
                + " AND clipdata.deleted"
                + " = 0";
        db.execSQL(FAVORITE_CONTENTS_LIST_VIEW);
    }

    /**
     * One row per cliptag entry of a non-deleted clip, so a clip with three tags appears three
     * times, once with each tag_id. Unlike the favorite view, it omits focus_rect. Shared by
     * onCreate and the version 9 step.
     */
    private void createTaggedContentsListView(SQLiteDatabase db) {
        final String TAGGED_CONTENTS_LIST_VIEW = "CREATE VIEW "
                + "tagged_contents_list AS SELECT "
                + "clipdata"
                + "._id AS _id, "
                + "A.tag_id AS tag_id, "
                + "category_id, "
                + "type, "
                + "crop_time, "
                + "crop_image_path, "
                + "crop_image_width, "
                + "crop_image_height, "
                + "crop_text1, "
                + "crop_text2, "
                + "crop_text3, "
                + "crop_text4, "
                + "has_drawing_memo, "
                + "crop_shape, "
                + "original_contents"
                + " FROM "
                + "clipdata, "
                + "     (SELECT "
                + "cliptag.clipdata_id"
                + " AS clip_id, cliptag.tag_id"
                + " AS tag_id from cliptag) AS A"
                + " WHERE clipdata._id"
                + " = A.clip_id"
                + " AND clipdata.deleted"
                + " = 0";
        db.execSQL(TAGGED_CONTENTS_LIST_VIEW);
    }

    /**
     * Creates the location table if it does not exist yet.
     */
    private void upgradeDatabaseToVersion2(SQLiteDatabase sqliteDatabase) {
        Log.v(TAG, "upgradeDatabaseToVersion2 start");
        // IF NOT EXISTS lets this step pass when the table is already present. place is left out
        // here and added by the version 6 step.
        final String CREATE_LOCATION_TABLE = "CREATE TABLE IF NOT EXISTS "
                + "location("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "latitude TEXT,"
                + "longitude TEXT,"
                + "location_info TEXT,"
                + "locale TEXT" + ");";
        sqliteDatabase.execSQL(CREATE_LOCATION_TABLE);
        Log.v(TAG, "upgradeDatabaseToVersion2 end");
    }

    /**
     * Adds the location_id column to the clipdata table.
     */
    private void upgradeDatabaseToVersion3(SQLiteDatabase sqliteDatabase) {
        Log.v(TAG, "upgradeDatabaseToVersion3 start");
        final String ALTER_CLIPDATA_ADD_COLUMN = "ALTER TABLE clipdata"
                + " ADD COLUMN location_id INTEGER" + ";";
        // Existing clips get a null location_id.
        sqliteDatabase.execSQL(ALTER_CLIPDATA_ADD_COLUMN);
        Log.v(TAG, "upgradeDatabaseToVersion3 end");
    }

    /**
     * Adds the focus_rect column to the clipdata table.
     */
    private void upgradeDatabaseToVersion4(SQLiteDatabase sqliteDatabase) {
        Log.v(TAG, "upgradeDatabaseToVersion4 start");
        final String ALTER_CLIPDATA_ADD_COLUMN = "ALTER TABLE clipdata"
                + " ADD COLUMN focus_rect TEXT" + ";";
        sqliteDatabase.execSQL(ALTER_CLIPDATA_ADD_COLUMN);
        Log.v(TAG, "upgradeDatabaseToVersion4 end");
    }

    /**
     * Creates the setting table.
     */
    private void upgradeDatabaseToVersion5(SQLiteDatabase sqliteDatabase) {
        Log.v(TAG, "upgradeDatabaseToVersion5 start");
        // Plain CREATE TABLE, so an existing setting table makes this throw, and onUpgrade then
        // rebuilds the database.
        final String SETTING_CREATE = "CREATE TABLE setting("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "location_tag INTEGER DEFAULT 0"
                + ")";
        sqliteDatabase.execSQL(SETTING_CREATE);
        Log.v(TAG, "upgradeDatabaseToVersion5 end");
    }

    /**
     * Adds the place column to the location table.
     */
    private void upgradeDatabaseToVersion6(SQLiteDatabase sqliteDatabase) {
        Log.v(TAG, "upgradeDatabaseToVersion6 start");
        final String ADD_PLACE_ON_LOCATION = "ALTER TABLE "
                + "location ADD COLUMN " 
                + "place"
                + " TEXT;";
        // Existing location rows get a null place, though onUpgrade empties the location table
        // right after this step.
        sqliteDatabase.execSQL(ADD_PLACE_ON_LOCATION);
        Log.v(TAG, "upgradeDatabaseToVersion6 end");
    }

    /**
     * Adds the text and drawing memo columns to the clipdata table and the triggers that fill them.
     */
    private void upgradeDatabaseToVersion7(SQLiteDatabase sqliteDatabase) {
        Log.v(TAG, "upgradeDatabaseToVersion7 start");
        final String ADD_COLUMN_CLIPDATA_TEXT_1 = "ALTER TABLE "
                + "clipdata ADD COLUMN " 
                + "crop_text1"
                + " TEXT;";
        sqliteDatabase.execSQL(ADD_COLUMN_CLIPDATA_TEXT_1);

        final String ADD_COLUMN_CLIPDATA_TEXT_2 = "ALTER TABLE "
                + "clipdata ADD COLUMN " 
                + "crop_text2"
                + " TEXT;";
        sqliteDatabase.execSQL(ADD_COLUMN_CLIPDATA_TEXT_2);

        final String ADD_COLUMN_CLIPDATA_TEXT_3 = "ALTER TABLE "
                + "clipdata ADD COLUMN " 
                + "crop_text3"
                + " TEXT;";
        sqliteDatabase.execSQL(ADD_COLUMN_CLIPDATA_TEXT_3);

        final String ADD_COLUMN_CLIPDATA_TEXT_4 = "ALTER TABLE "
                + "clipdata ADD COLUMN " 
                + "crop_text4"
                + " TEXT;";
        sqliteDatabase.execSQL(ADD_COLUMN_CLIPDATA_TEXT_4);

        final String ADD_COLUMN_CLIPDATA_DRAWING_MEMO_KEY = "ALTER TABLE "
                + "clipdata ADD COLUMN " 
                + "has_drawing_memo INTEGER DEFAULT 0"
                + ";";
        // Existing clips get has_drawing_memo 0 from the default. The four text columns start
        // null, because the triggers fill them only as meta rows are later inserted or updated and
        // do not backfill.
        sqliteDatabase.execSQL(ADD_COLUMN_CLIPDATA_DRAWING_MEMO_KEY);

        // Created after the ALTERs because the trigger bodies name the new columns.
        createUpdateTextOnClipdataTriggers(sqliteDatabase);

        Log.v(TAG, "upgradeDatabaseToVersion7 end");
    }

    /**
     * Creates the favorite contents view.
     */
    private void upgradeDatabaseToVersion8(SQLiteDatabase sqliteDatabase) {
        Log.v(TAG, "upgradeDatabaseToVersion8 start");
        // Needs the columns added by the version 4 and 7 steps, since the view selects focus_rect,
        // crop_text1 to crop_text4 and has_drawing_memo.
        createFavoriteContentListView(sqliteDatabase);
        Log.v(TAG, "upgradeDatabaseToVersion8 end");
    }

    /**
     * Recreates the tagged contents view.
     */
    private void upgradeDatabaseToVersion9(SQLiteDatabase sqliteDatabase) {
        Log.v(TAG, "upgradeDatabaseToVersion9 start");
        // The drop must come first because createTaggedContentsListView uses CREATE VIEW without
        // IF NOT EXISTS and would throw on the existing view.
        sqliteDatabase.execSQL("DROP VIEW IF EXISTS tagged_contents_list");
        createTaggedContentsListView(sqliteDatabase);

        Log.v(TAG, "upgradeDatabaseToVersion9 end");
    }

    /**
     * Package-private accessor that returns the schema version the helper opens with, currently 9.
     */
    int getDBVersion() {
        return DATABASE_VERSION;
    }
}
