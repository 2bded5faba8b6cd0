/*
 * Exercises the provider's search suggestions through content URIs whose query parameters (stime,
 * etime, limit, searchfilter, userdef, location, startid, endid) shape each search. The search
 * text travels as the only selection argument. suggest returns the suggest_intent_data column,
 * which holds clip ids, and null when no cursor is answered. tagRows reads the tag suggestion
 * cursor by column position. located creates a location row and attaches it to a clip through an
 * update, so that location filters have something to match.
 */
package com.samsung.android.provider.smartclip;

import static com.samsung.android.provider.smartclip.Clips.column;
import static com.samsung.android.provider.smartclip.Clips.insert;
import static com.samsung.android.provider.smartclip.Clips.insertClip;
import static com.samsung.android.provider.smartclip.Clips.insertMeta;
import static com.samsung.android.provider.smartclip.Clips.resolver;
import static com.samsung.android.provider.smartclip.Clips.tag;
import static com.samsung.android.provider.smartclip.Clips.values;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SearchSuggestionsTest {

    private static final String AUTHORITY = "content://com.samsung.android.SmartClip/";

    private static Cursor query(String path, String search) {
        // A null search passes no selection arguments at all, as the tag and filter-only queries
        // need.
        return resolver().query(Uri.parse(AUTHORITY + path), null, null,
                search == null ? null : new String[] {search}, null);
    }

    /** The clip ids that a regex query suggests, or null when it answers no cursor. */
    private static List<String> suggest(String parameters, String search) {
        return column(query("search_suggest_regex_query" + parameters, search), "suggest_intent_data");
    }

    /** Each tag suggestion as "type value content-uri". */
    private static List<String> tagRows(String parameters) {
        List<String> rows = new ArrayList<>();
        // The cursor is used without a null check, so a tag query must always answer a cursor. Its
        // columns are read as type, value and content URI, by position.
        try (Cursor cursor = query("search_suggest_tag_query" + parameters, null)) {
            while (cursor.moveToNext()) {
                rows.add(cursor.getString(0) + " " + cursor.getString(1) + " " + cursor.getString(2));
            }
        }
        return rows;
    }

    private static void assertRefused(String parameters, String search) {
        try {
            // The provider must throw IllegalArgumentException. Any return, even null, reaches
            // fail.
            suggest(parameters, search);
            fail("accepted " + parameters + " " + search);
        } catch (IllegalArgumentException expected) {
            // refused
        }
    }

    private static long located(long clip, String place) {
        long location = insert(SmartClipDB.Location.LOCATION_URI, "location_info", place);
        ContentValues attach = values("location_id", location);
        // A location is attached by updating the clip's entry under LOCATION_CLIPDATA_URI with its
        // location_id, not by inserting.
        resolver().update(ContentUris.withAppendedId(SmartClipDB.Extras.LOCATION_CLIPDATA_URI, clip), attach, null, null);
        return location;
    }

    private static List<String> ids(long... clips) {
        String[] ids = new String[clips.length];
        for (int i = 0; i < clips.length; i++) {
            ids[i] = String.valueOf(clips[i]);
        }
        return Arrays.asList(ids);
    }

    @Test
    public void regexTimeFilterTagAndLocationSearches() {
        long apple = insertClip("/s/apple.png", 1000, null);
        insertMeta(apple, "title", "alpha apple");
        long banana = insertClip(null, 2000, null);
        insertMeta(banana, "plain_text", "beta banana");
        long both = insertClip(null, 3000, null);
        insertMeta(both, "title", "alpha beta");
        long ink = insertClip(null, 4000, null);
        insert(SmartClipDB.Meta.META_URI, "clipdata_id", ink, "meta_key", "dm_hand_write_text",
                "meta_value", "gamma", "meta_extra_data", "10,20".getBytes(StandardCharsets.UTF_8));
        insertMeta(ink, "file_path_drawing_memo", "/memo/ink.png");
        long typed = insertClip(null, 5000, null);
        insertMeta(typed, "title", "gamma");
        tag(apple, "work");
        tag(banana, "work");
        located(banana, "Seoul");
        // This clip has a syncKey, so its delete only marks it deleted. It still matches "alpha"
        // but must be missing from the results below.
        long deleted = insertClip(null, 6000, "synced");
        insertMeta(deleted, "title", "alpha deleted");
        resolver().delete(ContentUris.withAppendedId(SmartClipDB.ClipData.CLIPPED_DATA_URI, deleted), null, null);

        // Bracketed terms joined by [|] match any term: apple has alpha, banana has beta and both
        // has both. [&] keeps only the clip that has both.
        assertEquals(ids(apple, banana, both), suggest("", "[alpha][|][beta]"));
        assertEquals(ids(both), suggest("", "[alpha][&][beta]"));
        // A search matching nothing answers no cursor, so column gives null rather than an empty
        // list.
        assertNull(suggest("", "[nowhere]"));
        // text without brackets is no regex: every clip with meta is suggested
        assertTrue(suggest("", "alpha").containsAll(ids(apple, banana, both, ink, typed)));
        // stime=1500 and etime=2500 bound crop_time, so only banana, at 2000, of the three
        // alpha/beta clips is left.
        assertEquals(ids(banana), suggest("?stime=1500&etime=2500", "[alpha][|][beta]"));
        // limit=1 keeps only the first of apple, banana and both.
        assertEquals(ids(apple), suggest("?limit=1", "[alpha][|][beta]"));

        try (Cursor handwriting = query("search_suggest_regex_query?searchfilter=handwriting", "[gamma]")) {
            assertEquals(1, handwriting.getCount());
            handwriting.moveToFirst();
            assertEquals(String.valueOf(ink), handwriting.getString(handwriting.getColumnIndex("suggest_intent_data")));
            assertEquals("10,20", handwriting.getString(handwriting.getColumnIndex("suggest_ink_data")));
            assertEquals("file:///memo/ink.png", handwriting.getString(handwriting.getColumnIndex("suggest_icon_1")));
        }

        // userdef filters by tag value and location by location_info. Both together keep only
        // clips that match both, which is banana alone.
        assertEquals(ids(apple, banana), suggest("?userdef=work", null));
        assertEquals(ids(banana), suggest("?location=Seoul", null));
        assertEquals(ids(banana), suggest("?userdef=work&location=Seoul", null));
        // With a search term, the tag filter adds clips instead of narrowing them. apple and
        // banana come from the tag "work", and both comes only from "[alpha]".
        assertEquals(ids(apple, banana, both), suggest("?userdef=work", "[alpha]"));

        // A limit that is not a plain number, and an unknown bracket operator such as [^], are
        // both refused with IllegalArgumentException.
        assertRefused("?limit=1;DROP", "[alpha]");
        assertRefused("", "[alpha][^][beta]");
    }

    @Test
    public void mergesMatchClipIdsOfDifferentLengths() {
        // An explicit _id fixes the ids at 99 and 100, one with two digits and one with three.
        long twoDigits = insert(SmartClipDB.ClipData.CLIPPED_DATA_URI, "_id", 99, "crop_time", 9900);
        long threeDigits = insert(SmartClipDB.ClipData.CLIPPED_DATA_URI, "_id", 100, "crop_time", 10000);
        insertMeta(twoDigits, "title", "kiwi");
        insertMeta(threeDigits, "title", "kiwi");
        tag(twoDigits, "fruit");
        tag(threeDigits, "fruit");
        located(threeDigits, "Jeju");

        // The expected order is 99 then 100. Compared as text, "100" would sort before "99", so
        // this order fails if the merged ids are ordered as strings.
        assertEquals(ids(twoDigits, threeDigits), suggest("?location=Jeju", "[kiwi]"));
        // Both clips carry the tag fruit, but only 100 is located in Jeju, so the combined filter
        // keeps 100 alone.
        assertEquals(ids(threeDigits), suggest("?userdef=fruit&location=Jeju", null));
    }

    @Test
    public void tagSuggestionsListTagsAndLocations() {
        long pictured = insertClip("/t/pictured.png", 8000, null);
        long plain = insertClip(null, 8001, null);
        tag(pictured, "trip");
        tag(pictured, "food");
        tag(plain, "trip");
        located(pictured, "Busan");
        String plainUri = AUTHORITY + "clipdata/" + plain;

        assertTrue(tagRows("").containsAll(Arrays.asList("3 trip file:///t/pictured.png",
                "3 food file:///t/pictured.png", "3 trip " + plainUri, "0 Busan file:///t/pictured.png")));
        // With a startid to endid range, the tags of one clip are merged into one row joined by
        // "|", as in "trip|food". They come before the location row, and plain's own tag row
        // follows.
        assertEquals(Arrays.asList("3 trip|food file:///t/pictured.png", "0 Busan file:///t/pictured.png",
                "3 trip " + plainUri), tagRows("?startid=" + pictured + "&endid=" + plain));
    }
}
