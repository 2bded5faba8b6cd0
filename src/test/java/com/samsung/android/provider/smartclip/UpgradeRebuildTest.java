/*
 * Checks that a database which cannot be upgraded is rebuilt empty at version 9. It writes a
 * version 6 file whose clipdata already has the columns of a later step, plus a seeded setting row
 * and one clip. On first use the provider answers as a freshly created database: no clips even for
 * the sync adapter, location_tag back to its default, and only the default category.
 */
package com.samsung.android.provider.smartclip;

import static com.samsung.android.provider.smartclip.Clips.column;
import static com.samsung.android.provider.smartclip.Clips.databaseVersion;
import static com.samsung.android.provider.smartclip.Clips.syncAdapter;
import static com.samsung.android.provider.smartclip.Clips.writeDatabase;
import static org.junit.Assert.assertEquals;

import android.net.Uri;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** In a JVM of its own: the provider's database helper is static. */
@RunWith(RobolectricTestRunner.class)
public class UpgradeRebuildTest {

    @Test
    public void aFailedStepRebuildsTheDatabaseAtVersion9() {
        // version 6, but clipdata already has the columns that the version 7 step adds
        List<String> statements = new ArrayList<>(Arrays.asList(UpgradeTest.VERSION_4_TABLES));
        for (String column : new String[] {"crop_text1 TEXT", "crop_text2 TEXT", "crop_text3 TEXT",
                "crop_text4 TEXT", "has_drawing_memo INTEGER DEFAULT 0"}) {
            // Adding these columns now makes the upgrade step that adds them fail on a duplicate
            // column.
            statements.add("ALTER TABLE clipdata ADD COLUMN " + column);
        }
        statements.add("ALTER TABLE location ADD COLUMN place TEXT");
        statements.add("CREATE TABLE setting(_id INTEGER PRIMARY KEY AUTOINCREMENT, location_tag INTEGER DEFAULT 0)");
        // location_tag 1 and the clip with crop_time 1234 are seeded only so that their absence
        // afterwards shows the rebuild.
        statements.add("INSERT INTO setting(location_tag) VALUES (1)");
        statements.add("INSERT INTO clipdata(crop_time) VALUES (1234)");
        writeDatabase(6, statements.toArray(new String[0]));

        // The query goes through the sync adapter, so even soft-deleted rows would show. The empty
        // list means the clip is gone.
        assertEquals(Arrays.asList(),
                column(syncAdapter(SmartClipDB.ClipData.CLIPPED_DATA_URI), "_id", null));
        assertEquals(9, databaseVersion());
        // The seeded value 1 is replaced by the default 0 of a newly created setting row.
        assertEquals(Arrays.asList("0"),
                column(Uri.parse("content://com.samsung.android.SmartClip/setting"), "location_tag", null));
        assertEquals(Arrays.asList("My scraps"), column(SmartClipDB.Category.CATEGORY_URI, "name", null));
    }
}
