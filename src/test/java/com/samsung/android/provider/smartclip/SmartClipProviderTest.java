/*
 * Drives the SmartClip content provider through ContentResolver URIs and checks what each table
 * and view answers. The tests cover the clip lifecycle, text columns filled from meta rows, tag
 * and location joins, favorites, the update-only setting row, and purge versus soft delete
 * depending on a sync key. notified scans the change notifications recorded by Robolectric for an
 * exact URI. Sync-adapter URIs are used wherever rows hidden from ordinary callers must be
 * checked.
 */
package com.samsung.android.provider.smartclip;

import static com.samsung.android.provider.smartclip.Clips.clipColumn;
import static com.samsung.android.provider.smartclip.Clips.column;
import static com.samsung.android.provider.smartclip.Clips.insert;
import static com.samsung.android.provider.smartclip.Clips.insertClip;
import static com.samsung.android.provider.smartclip.Clips.insertMeta;
import static com.samsung.android.provider.smartclip.Clips.resolver;
import static com.samsung.android.provider.smartclip.Clips.syncAdapter;
import static com.samsung.android.provider.smartclip.Clips.tag;
import static com.samsung.android.provider.smartclip.Clips.values;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

@RunWith(RobolectricTestRunner.class)
public class SmartClipProviderTest {

    private static final Uri CLIPS = SmartClipDB.ClipData.CLIPPED_DATA_URI;
    private static final Uri META = SmartClipDB.Meta.META_URI;
    private static final Uri CATEGORIES = SmartClipDB.Category.CATEGORY_URI;

    private static Uri item(Uri uri, long id) {
        return ContentUris.withAppendedId(uri, id);
    }

    private static boolean notified(Uri uri) {
        // Matching is exact URI equality, so a notification for the parent URI does not count for
        // an item URI.
        for (ShadowContentResolver.NotifiedUri notified : shadowOf(resolver()).getNotifiedUris()) {
            if (notified.uri.equals(uri)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void startAnswersVersionAndStorageFolder() {
        List<String> version = column(SmartClipDB.Extras.PROVIDER_INFO_URI, "version", null);
        List<String> path = column(SmartClipDB.Extras.PROVIDER_INFO_URI, "storage_path", null);
        // The provider reports version 9, the same version the upgrade tests expect in the
        // database file.
        assertEquals(Arrays.asList("9"), version);
        assertTrue(new File(path.get(0)).isDirectory());
    }

    @Test
    public void clipsAreInsertedListedReadAndUpdated() {
        long first = insertClip("/clips/first.png", 1000, null);
        long second = insertClip(null, 2000, null);
        assertEquals(Arrays.asList(String.valueOf(first), String.valueOf(second)),
                column(CLIPS, "_id", "_id IN (?, ?)", String.valueOf(first), String.valueOf(second)));
        assertEquals(Arrays.asList("/clips/first.png"), column(item(CLIPS, first), "crop_image_path", null));
        // Inserting a clip also creates its favorite meta row with value "0", without the test
        // asking for it.
        assertEquals(Arrays.asList("0"), column(META, "meta_value", "clipdata_id = ? AND meta_key = 'favorite'",
                String.valueOf(second)));

        ContentValues clean = values("dirty", 0);
        // A sync-adapter update sets dirty to 0 and leaves it there. The ordinary update below
        // sets dirty back to 1, because the provider marks non-sync changes for syncing.
        resolver().update(syncAdapter(item(CLIPS, second)), clean, null, null);
        assertEquals("0", clipColumn(second, "dirty"));
        ContentValues type = values("type", "web");
        assertEquals(1, resolver().update(item(CLIPS, second), type, null, null));
        assertEquals("web", clipColumn(second, "type"));
        assertEquals("1", clipColumn(second, "dirty"));

        assertEquals("vnd.samsung.android.SmartClip.cursor.dir/data", resolver().getType(CLIPS));
        assertEquals("vnd.samsung.android.SmartClip.cursor.item/data", resolver().getType(item(CLIPS, first)));
    }

    @Test
    public void categoriesHaveADefaultAndAreSoftDeleted() {
        // "My scraps" exists before any category is inserted, so the provider seeds it.
        assertTrue(column(CATEGORIES, "name", null).contains("My scraps"));
        long id = insert(CATEGORIES, "name", "Recipes");
        ContentValues rename = values("name", "Dinners");
        assertEquals(1, resolver().update(item(CATEGORIES, id), rename, null, null));
        assertEquals(Arrays.asList("Dinners"), column(CATEGORIES, "name", "_id = ?", String.valueOf(id)));

        // The delete counts one row, yet only the sync adapter can still see the category, now
        // with deleted set to 1.
        assertEquals(1, resolver().delete(item(CATEGORIES, id), null, null));
        assertEquals(Arrays.asList(), column(CATEGORIES, "name", "_id = ?", String.valueOf(id)));
        assertEquals(Arrays.asList("1"), column(syncAdapter(CATEGORIES), "deleted", "_id = ?", String.valueOf(id)));
    }

    @Test
    public void metaRowsFillTheClipsTextColumns() {
        long clip = insertClip(null, 3000, null);
        long title = insertMeta(clip, "title", "Old title");
        insertMeta(clip, "plain_text", "Some text");
        insertMeta(clip, "url", "http://example.com/");
        // has_drawing_memo stays 0 until a file_path_drawing_memo meta row exists, and then it
        // becomes 1.
        assertEquals("0", clipColumn(clip, "has_drawing_memo"));
        insertMeta(clip, "file_path_drawing_memo", "/memo/1.png");
        // Meta keys map to clip columns: title goes to crop_text1, plain_text to crop_text2 and
        // url to crop_text3.
        assertEquals("Old title", clipColumn(clip, "crop_text1"));
        assertEquals("Some text", clipColumn(clip, "crop_text2"));
        assertEquals("http://example.com/", clipColumn(clip, "crop_text3"));
        assertEquals("1", clipColumn(clip, "has_drawing_memo"));

        ContentValues newTitle = values("meta_value", "New title");
        assertEquals(1, resolver().update(item(META, title), newTitle, null, null));
        assertEquals("New title", clipColumn(clip, "crop_text1"));
        // syncTime is still "0" right after the meta update. It changes only after the main looper
        // has run for 500 ms, so the provider's syncTime write is posted to the main looper.
        assertEquals("0", clipColumn(clip, "syncTime"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertNotEquals("0", clipColumn(clip, "syncTime"));

        assertEquals(1, resolver().delete(item(META, title), null, null));
        // Deleting the title meta row sets crop_text1 to null. The clip row itself remains,
        // because clipColumn answers null and not "(no row)".
        assertNull(clipColumn(clip, "crop_text1"));
    }

    @Test
    public void tagsJoinClipsInTheirViews() {
        long first = insertClip(null, 4000, null);
        long second = insertClip(null, 4001, null);
        long tagId = tag(first, "holiday");
        insert(SmartClipDB.ClipTag.CLIP_TAG_URI, "clipdata_id", second, "tag_id", tagId);
        // Linking a clip to a tag notifies TAG_CHANGED_URI with that clip's id appended.
        assertTrue(notified(item(SmartClipDB.Extras.TAG_CHANGED_URI, second)));

        assertEquals(Arrays.asList("holiday"), column(SmartClipDB.ClipTag.CLIP_TAG_URI, "tag_value",
                "cliptag.clipdata_id = ?", String.valueOf(first)));
        assertEquals(Arrays.asList(String.valueOf(first), String.valueOf(second)),
                column(SmartClipDB.Extras.TAG_LIST_URI, "clip_id", "tag_id = ?", String.valueOf(tagId)));
        assertEquals(Arrays.asList(String.valueOf(first), String.valueOf(second)),
                column(SmartClipDB.Extras.TAGGED_CONTENTS_LIST_URI, "_id", "tag_id = ?", String.valueOf(tagId)));
        // The clip's only meta row is the favorite row created on insert, so that is the only key
        // listed.
        assertEquals(Arrays.asList("favorite"), column(SmartClipDB.Extras.TAGGED_META_LIST_URI, "meta_key",
                "clipdata_id = ? AND tag_value = 'holiday'", String.valueOf(first)));
    }

    @Test
    public void locationsAttachToClips() {
        long clip = insertClip(null, 5000, null);
        long location = insert(SmartClipDB.Location.LOCATION_URI, "location_info", "Seoul", "place", "Office");
        ContentValues attach = values("location_id", location);
        assertEquals(1, resolver().update(item(SmartClipDB.Extras.LOCATION_CLIPDATA_URI, clip), attach, null, null));
        // The projection names clipdata._id, but the cursor column is read as plain _id, the name
        // SQLite gives a qualified column in its result.
        assertEquals(Arrays.asList(String.valueOf(clip)), column(resolver().query(
                Uri.parse("content://com.samsung.android.SmartClip/clipdata_location_info"),
                new String[] {"clipdata._id"}, "location._id = ?", new String[] {String.valueOf(location)},
                "clipdata._id"), "_id"));

        // A meta row with key location notifies LOCATION_CHANGED_URI with the clip's id appended.
        insertMeta(clip, "location", "37.5,127.0");
        assertTrue(notified(item(SmartClipDB.Extras.LOCATION_CHANGED_URI, clip)));
    }

    @Test
    public void favoritesListOnlyClipsMarkedFavorite() {
        long favorite = insertClip(null, 6000, null);
        long other = insertClip(null, 6001, null);
        ContentValues mark = values("meta_value", "1");
        // The favorite flag is set by updating the auto-created meta row through a selection,
        // without knowing its id.
        resolver().update(META, mark, "clipdata_id = ? AND meta_key = 'favorite'",
                new String[] {String.valueOf(favorite)});
        assertEquals(Arrays.asList(String.valueOf(favorite)), column(SmartClipDB.Extras.FAVORITE_CONTENTS_LIST_URI,
                "_id", "_id IN (?, ?)", String.valueOf(favorite), String.valueOf(other)));
    }

    @Test
    public void settingsAreReadAndUpdatedOnly() {
        Uri settings = Uri.parse("content://com.samsung.android.SmartClip/setting");
        assertEquals(Arrays.asList("0"), column(settings, "location_tag", null));
        ContentValues on = values("location_tag", 1);
        assertEquals(1, resolver().update(settings, on, null, null));
        assertEquals(Arrays.asList("1"), column(settings, "location_tag", null));
        // The setting row accepts updates only. Insert answers null, delete reports 0 rows, and
        // the value set above survives.
        assertNull(resolver().insert(settings, on));
        assertEquals(0, resolver().delete(settings, null, null));
        assertEquals(Arrays.asList("1"), column(settings, "location_tag", null));
    }

    @Test
    public void deletePurgesUnsyncedClipsAndKeepsSyncedOnesForTheSyncAdapter() {
        String widget = "com.samsung.android.app.pinboard.favoritewidget.CHANGE_DB_NOTI";
        long purged = insertClip(null, 7000, null);
        long kept = insertClip(null, 7001, null);
        // Only synced has a syncKey. purged has none, so its delete removes it entirely, and
        // synced's delete only marks it.
        long synced = insertClip(null, 7002, "server-key");
        long ownTag = tag(purged, "only-here");
        // sharedTag is linked to kept as well, so the purge must leave that tag while removing
        // only-here.
        long sharedTag = tag(purged, "shared");
        insert(SmartClipDB.ClipTag.CLIP_TAG_URI, "clipdata_id", kept, "tag_id", sharedTag);

        assertEquals(1, resolver().delete(item(CLIPS, purged), null, null));
        // clipColumn queries as the sync adapter, so "(no row)" shows that the row is gone and not
        // merely marked deleted.
        assertEquals("(no row)", clipColumn(purged, "_id"));
        assertEquals(Arrays.asList(), column(SmartClipDB.ClipTag.CLIP_TAG_URI, "tag_id",
                "cliptag.clipdata_id = ?", String.valueOf(purged)));
        assertEquals(Arrays.asList("shared"), column(SmartClipDB.Tag.TAG_URI, "tag_value",
                "_id IN (?, ?)", String.valueOf(ownTag), String.valueOf(sharedTag)));

        assertEquals(1, resolver().delete(item(CLIPS, synced), null, null));
        assertEquals(Arrays.asList(), column(item(CLIPS, synced), "_id", null));
        // After an ordinary delete, the synced clip is hidden from ordinary queries but still
        // exists with deleted and dirty both 1, waiting for the sync adapter.
        assertEquals(Arrays.asList("1"), column(syncAdapter(item(CLIPS, synced)), "deleted", null));
        assertEquals(Arrays.asList("1"), column(syncAdapter(item(CLIPS, synced)), "dirty", null));
        // A delete through the sync adapter removes the row for good.
        assertEquals(1, resolver().delete(syncAdapter(item(CLIPS, synced)), null, null));
        assertEquals(Arrays.asList(), column(syncAdapter(item(CLIPS, synced)), "_id", null));

        int broadcasts = 0;
        // The three deletes counted are the purge, the soft delete and the sync-adapter delete.
        // The tag and cliptag inserts add no widget broadcast.
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if (widget.equals(intent.getAction())) {
                broadcasts++;
            }
        }
        assertEquals("three inserts and three deletes", 6, broadcasts);
    }
}
