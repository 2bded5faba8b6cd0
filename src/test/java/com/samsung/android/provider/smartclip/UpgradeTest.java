/*
 * Checks that a version 4 database is upgraded in place to version 9 and keeps its clip.
 * VERSION_4_TABLES holds the schema as written by version 4, and UpgradeRebuildTest also builds on
 * it. The test appends one clip insert and writes the file before the provider first opens it. It
 * then checks the version, the setting table the upgrade adds and the crop_text columns, through
 * the provider.
 */
package com.samsung.android.provider.smartclip;

import static com.samsung.android.provider.smartclip.Clips.clipColumn;
import static com.samsung.android.provider.smartclip.Clips.column;
import static com.samsung.android.provider.smartclip.Clips.databaseVersion;
import static com.samsung.android.provider.smartclip.Clips.insertMeta;
import static com.samsung.android.provider.smartclip.Clips.writeDatabase;
import static org.junit.Assert.assertEquals;

import android.net.Uri;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** In a JVM of its own: the provider's database helper is static. */
@RunWith(RobolectricTestRunner.class)
public class UpgradeTest {

    /** The tables as version 4 left them: no setting, no crop_text columns, no place. */
    static final String[] VERSION_4_TABLES = {
        "CREATE TABLE clipdata(_id INTEGER PRIMARY KEY AUTOINCREMENT, category_id INTEGER, type TEXT,"
                + " crop_time LONG, crop_image_path TEXT, crop_image_width LONG, crop_image_height LONG,"
                + " crop_shape INTEGER DEFAULT 0, focus_rect TEXT, original_contents TEXT, syncKey TEXT,"
                + " dirty INTEGER NOT NULL DEFAULT 1, deleted INTEGER NOT NULL DEFAULT 0, account_name TEXT,"
                + " account_type TEXT, location_id INTEGER, syncTime TEXT)",
        "CREATE TABLE category(_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, priority INTEGER,"
                + " template_type INTEGER, category_type TEXT, account_name TEXT, account_type TEXT,"
                + " syncKey TEXT, dirty INTEGER DEFAULT 1, deleted INTEGER NOT NULL DEFAULT 0, syncTime TEXT)",
        "CREATE TABLE meta(_id INTEGER PRIMARY KEY AUTOINCREMENT, clipdata_id INTEGER, meta_key TEXT,"
                + " meta_value TEXT, meta_extra_data BLOB, server_file_path TEXT)",
        "CREATE TABLE tag(_id INTEGER PRIMARY KEY AUTOINCREMENT, tag_value TEXT)",
        "CREATE TABLE cliptag(_id INTEGER PRIMARY KEY AUTOINCREMENT, clipdata_id INTEGER, tag_id INTEGER)",
        "CREATE TABLE location(_id INTEGER PRIMARY KEY AUTOINCREMENT, latitude TEXT, longitude TEXT,"
                + " location_info TEXT, locale TEXT)",
    };

    @Test
    public void version4IsUpgradedKeepingItsClips() {
        String[] statements = Arrays.copyOf(VERSION_4_TABLES, VERSION_4_TABLES.length + 1);
        // The single insert into a new AUTOINCREMENT table gets _id 1, which the meta insert below
        // relies on.
        statements[VERSION_4_TABLES.length] =
                "INSERT INTO clipdata(crop_time, crop_image_path) VALUES (1234, '/old/clip.png')";
        writeDatabase(4, statements);

        // This first query opens the database, so the upgrade from version 4 runs here, and the
        // old clip must still be listed.
        assertEquals(Arrays.asList("/old/clip.png"),
                column(SmartClipDB.ClipData.CLIPPED_DATA_URI, "crop_image_path", null));
        assertEquals(9, databaseVersion());
        // The setting table did not exist at version 4. The upgrade creates it with one row whose
        // location_tag is 0.
        assertEquals(Arrays.asList("0"),
                column(Uri.parse("content://com.samsung.android.SmartClip/setting"), "location_tag", null));
        // A title meta row on clip 1 filling crop_text1 shows that the upgrade added the crop_text
        // columns and that meta rows update them on the upgraded schema.
        insertMeta(1, "title", "Kept");
        assertEquals("Kept", clipColumn(1, "crop_text1"));
    }
}
