/*
 * Serves a SQLite store of clips, categories, meta key/value rows, tags, clip-tag links, locations
 * and settings through content URIs, each mapped by URI_MATCHER to an integer code that every CRUD
 * method switches on. Updates and deletes of clipdata and category rows from ordinary callers set
 * dirty and syncTime, and such deletes only flag deleted = 1, while URIs carrying
 * caller_is_syncadapter=true skip the dirty mark and remove those rows outright. Search queries
 * fold meta rows, grouped by clip id, into suggest_* MatrixCursors and merge keyword, text-tag and
 * location-tag results on the clip id with CursorJoiner. Meta and tag changes post a delayed
 * Handler message that later stamps clipdata rows whose syncTime is 0, going through the resolver.
 * onCreate must run first, as it opens the database handle and relay the other methods use.
 */
package com.samsung.android.provider.smartclip;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.CursorJoiner;
import android.database.CursorWrapper;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SmartClipProvider extends ContentProvider {

	/**
	 * Opened once in onCreate and used by every insert, update, delete and plain table query; it
	 * comes from getReadableDatabase, which in SQLiteOpenHelper hands back a writable database
	 * whenever one can be opened, so the writes here go through it.
	 */
	private SQLiteDatabase mDb;
	/**
	 * Static, so all provider instances in the process share one helper; it is set by
	 * getSmartClipDBHelper, and the search helpers below ask it for a readable database on each
	 * lookup instead of using mDb.
	 */
	private static SmartClipDBOpenHelper sHelper;
	/**
	 * Name of the app-specific external subdirectory that getStoragePath creates and reports in
	 * the providerinfo row.
	 */
	private final String CLIP_DATA_DIRECTORY = "ClipData";
	/**
	 * Separator getTagsEx puts between a clip's tag values, so tags "red" and "blue" become the
	 * single value "red|blue".
	 */
	public final char MEANINGFUL_TAG_DELIMITER = '|';

	/**
	 * Maps each supported path to the code that getType, insert, delete, query, update and the
	 * trigger Handler switch on; paths not listed match as NO_MATCH (-1), which falls to the
	 * default branches. Codes 7 and 14 are registered with and without a trailing number, so the
	 * id suffix never changes how a search is routed.
	 */
	static final UriMatcher URI_MATCHER = new UriMatcher(
			UriMatcher.NO_MATCH);
	static {
		URI_MATCHER.addURI("com.samsung.android.SmartClip",
				"providerinfo", 0);
		URI_MATCHER.addURI("com.samsung.android.SmartClip",
				"clipdata", 1);
		URI_MATCHER.addURI("com.samsung.android.SmartClip",
				"clipdata/#", 2);
		URI_MATCHER.addURI("com.samsung.android.SmartClip",
				"category", 3);
		URI_MATCHER.addURI("com.samsung.android.SmartClip",
				"category/#", 4);
		URI_MATCHER.addURI("com.samsung.android.SmartClip", "meta",
				5);
		URI_MATCHER.addURI("com.samsung.android.SmartClip", "meta/#",
				6);
		URI_MATCHER.addURI("com.samsung.android.SmartClip", "tag",
				8);
		URI_MATCHER.addURI("com.samsung.android.SmartClip", "tag/#",
				9);
		URI_MATCHER.addURI("com.samsung.android.SmartClip", "cliptag",
				10);
		URI_MATCHER.addURI("com.samsung.android.SmartClip", "cliptag/#",
				11);
		URI_MATCHER.addURI("com.samsung.android.SmartClip", "tagged_contents_list",
				13);
		URI_MATCHER.addURI("com.samsung.android.SmartClip", "tag_list",
				12);
		URI_MATCHER.addURI("com.samsung.android.SmartClip",
				"location", 15);
		URI_MATCHER.addURI("com.samsung.android.SmartClip", "location_clipdata/#", 16);
		URI_MATCHER.addURI("com.samsung.android.SmartClip", "setting", 17);
		URI_MATCHER.addURI("com.samsung.android.SmartClip", "favorite_contents_list", 18);
		URI_MATCHER.addURI("com.samsung.android.SmartClip", "search_suggest_tag_query", 14);
		URI_MATCHER.addURI("com.samsung.android.SmartClip", "search_suggest_tag_query/#", 14);
		URI_MATCHER.addURI("com.samsung.android.SmartClip", "search_suggest_regex_query", 7);
		URI_MATCHER.addURI("com.samsung.android.SmartClip", "search_suggest_regex_query/#", 7);
		URI_MATCHER.addURI("com.samsung.android.SmartClip", "tagged_meta_list", 19);
		URI_MATCHER.addURI("com.samsung.android.SmartClip", "clipdata_location_info", 20);
	}

	/**
	 * Column order of every search-suggestion cursor: the String arrays built in the search
	 * helpers fill these slots by position, and getCursorValues copies them back by name.
	 * suggest_intent_data always carries the clip id, which is the key the CursorJoiner merges
	 * join on.
	 */
	private static final String[] COLUMNS = new String[] { "suggest_text_1",
			"suggest_text_2", "suggest_text_3",
			"suggest_icon_1", "suggest_icon_2",
			"suggest_intent_action", "suggest_intent_data",
			"suggest_uri", "suggest_mime_type",
			"suggest_ink_data", "suggest_target_type",
			"suggest_data_to_share" };

	/**
	 * Columns of the tag-list cursors from getTags and getTagsEx: suggest_tag_type is "3" for a
	 * text-tag row and "0" for a location row, and both methods write "0" into suggest_tag_encode.
	 */
	private static final String[] TAG_COLUMNS = new String[] { "suggest_tag_type",
			"suggest_tag_value",	"suggest_tag_content_uri",
			"suggest_tag_create_time", "suggest_tag_encode" };

		/**
		 * Sets up the state the other methods rely on: the shared helper, the mDb handle and the
		 * relay used by notifyChangeDbState; it always returns true.
		 */
		@Override
		public boolean onCreate() {
				sHelper = getSmartClipDBHelper();
				mDb = sHelper.getReadableDatabase();
				mSStreamRelay = new SStreamRelay(getContext());
				return true;
		}

		/**
		 * Returns a MIME type only for the plain table codes, directory or item; providerinfo, the
		 * search paths, the list names, location_clipdata, setting and clipdata_location_info all
		 * get null.
		 */
		@Override
		public String getType(Uri uri) {
				String mime = null;
				switch (URI_MATCHER.match(uri)) {
				case 1:
						mime = "vnd.samsung.android.SmartClip.cursor.dir/data";
						break;
				case 3:
						mime = "vnd.samsung.android.SmartClip.cursor.dir/category";
						break;
				case 5:
						mime = "vnd.samsung.android.SmartClip.cursor.dir/meta";
						break;
				case 2:
						mime = "vnd.samsung.android.SmartClip.cursor.item/data";
						break;
				case 4:
						mime = "vnd.samsung.android.SmartClip.cursor.item/category";
						break;
				case 6:
						mime = "vnd.samsung.android.SmartClip.cursor.item/meta";
						break;
				case 8:
						mime = "vnd.samsung.android.SmartClip.cursor.dir/tag";
						break;
				case 9:
						mime = "vnd.samsung.android.SmartClip.cursor.item/tag";
						break;
				case 10:
						mime = "vnd.samsung.android.SmartClip.cursor.dir/cliptag";
						break;
				case 11:
						mime = "vnd.samsung.android.SmartClip.cursor.item/cliptag";
						break;
				case 15:
						mime = "vnd.samsung.android.SmartClip.cursor.dir/location";
						break;
				}
				return mime;
		}

		/**
		 * Hides soft-deleted rows from ordinary callers by ANDing "deleted = 0" onto their
		 * selection: "category_id = 3" becomes "category_id = 3 AND deleted = 0", and a null or
		 * empty selection becomes just "deleted = 0". Sync-adapter callers get the selection back
		 * unchanged and so also see rows flagged deleted.
		 */
		public static String buildQuery(String selection, boolean caller_is_syncadapter) {

		        if (! caller_is_syncadapter) {
	                if (selection != null && selection.length() != 0) {
	                      selection = selection + " AND deleted = 0";
	                } else {
	                      selection = "deleted = 0";
	                }
		        }

		        return selection;
		}
		
		// Sstream relay
		private final int DB_EVENT_NEW_INSERT = 0x00;
		/**
		 * Event codes for notifyChangeDbState: a new clipdata row (0) and a clipdata delete (1).
		 */
		private final int DB_EVENT_DELETE = 0x01;
		/**
		 * Created in onCreate; notifyChangeDbState still checks it for null before each call.
		 */
		private SStreamRelay mSStreamRelay;

		/**
		 * Inserts into the table behind a collection URI and returns the new row's URI, or null
		 * when the code is not insertable or the insert fails. Afterwards it fans out side effects
		 * by table: extra notifications for cliptag and location meta rows, a dirty mark on the
		 * owning clip, a favorite meta row for every new clip, and the relay and widget broadcast
		 * for clipdata.
		 */
		@Override
		public Uri insert(Uri uri, ContentValues values) {
				Uri itemUri = null;
				Uri baseUri = null;
				String table = null;
				long clipdata_id = -1;

				// Sync-adapter flag read once from the URI query; it decides below whether
				// inserting a child row marks its clip dirty.
				boolean caller_is_syncadapter = isCallerSColudSyncAdapter(uri);
				switch (URI_MATCHER.match(uri)) {
				// New clips and categories get syncTime = now unless the caller supplied one;
				// values must be non-null here since containsKey is called on it.
				case 1:
				case 3:
						if (!values.containsKey("syncTime")) {
								values.put("syncTime", System.currentTimeMillis());
						}
						break;
				default:
						break;
				}

				// Only collection codes name a table; item URIs such as clipdata/5 leave table
				// null, so nothing is written and null is returned.
				switch (URI_MATCHER.match(uri)) {
				case 1:
						table = "clipdata";
						baseUri = SmartClipDB.ClipData.CLIPPED_DATA_URI;
						break;
				case 3:
						table = "category";
						baseUri = SmartClipDB.Category.CATEGORY_URI;
						break;
				case 5:
						table = "meta";
						baseUri = SmartClipDB.Meta.META_URI;
						break;
				case 8:
						table = "tag";
						baseUri = SmartClipDB.Tag.TAG_URI;
						break;
				case 10:
						table = "cliptag";
						baseUri = SmartClipDB.ClipTag.CLIP_TAG_URI;
						break;
				case 15:
						table = "location";
						baseUri = SmartClipDB.Location.LOCATION_URI;
						break;
				case 17:
						Log.e("SCP","setting table dosen't support insert query");
						return null;
				}
				if (table != null) {
						// SQLiteDatabase.insert returns -1 when the row could not be written, so
						// every follow-up below runs only for a stored row.
						long row = mDb.insert(table, null, values);
						if (row > 0) {
								itemUri = ContentUris.withAppendedId(baseUri, row);
								// syncToNetwork is true only for ordinary callers, so a change
								// made by the sync adapter does not request a network sync.
								getContext().getContentResolver().notifyChange(itemUri, null, !isCallerSColudSyncAdapter(uri));

								// A new clip-tag link also notifies TAG_CHANGED_URI with the clip
								// id appended; without clipdata_id in values the id stays -1 and
								// that is what gets appended.
								if ("cliptag".equalsIgnoreCase(table)) {
										if (values != null && values.containsKey("clipdata_id"))
												clipdata_id = values.getAsLong("clipdata_id");

										getContext().getContentResolver().notifyChange(ContentUris.withAppendedId(SmartClipDB.Extras.TAG_CHANGED_URI, clipdata_id), null);
								}

								// Read again for every table so the dirty mark and the location
								// notification below can find the owning clip; rows without this
								// key leave it at -1.
								if (values != null && values.containsKey("clipdata_id"))
										clipdata_id = values.getAsLong("clipdata_id");

								// For ordinary callers, a new meta, tag or cliptag row marks its
								// clip dirty with a fresh syncTime, so a child change also counts
								// as a change of the clip; nothing happens when clipdata_id was
								// not supplied.
								if (row > 0 && !caller_is_syncadapter) {
										switch (URI_MATCHER.match(uri)) {
										case 5:
										case 6:
										case 8:
										case 9:
										case 10:
										case 11:
												if (clipdata_id != -1) {
														ContentValues cv = new ContentValues();
														cv.put("syncTime", System.currentTimeMillis());
														cv.put("dirty", 1);
														mDb.update("clipdata", cv, "_id = " + clipdata_id, null);
												}
												break;
										default:
												break;
										}

								}

								// Every new clip gets a companion meta row favorite = "0", keyed
								// by the new id taken from itemUri's last path segment; this goes
								// straight to mDb, so it sends no notification of its own.
								if( "clipdata".equalsIgnoreCase(table))
								{
										ContentValues contentValue = new ContentValues();
										contentValue.put("clipdata_id",Integer.valueOf(itemUri.getLastPathSegment()));
										contentValue.put("meta_key", "favorite");
										contentValue.put("meta_value", "0");
										mDb.insert("meta", null, contentValue);
								}
								// Meta rows keyed "location" notify LOCATION_CHANGED_URI for their
								// clip; meta inserts are expected to carry meta_key, since equals
								// is called on it directly.
								if ("meta".equalsIgnoreCase(table)) {
										if (values != null && values.getAsString("meta_key").equals("location")) {
												if (clipdata_id != -1) {
														// This replaces itemUri, so for a location meta row
														// the caller gets back LOCATION_CHANGED_URI plus the
														// clip id, not the URI of the new meta row.
														itemUri = ContentUris.withAppendedId(SmartClipDB.Extras.LOCATION_CHANGED_URI, clipdata_id);
														getContext().getContentResolver().notifyChange(itemUri, null);
												}
										}
								}

						}
				}

				// Runs whenever the target table is clipdata, including when the insert returned
				// -1.
				if ("clipdata".equalsIgnoreCase(table))
						notifyChangeDbState(DB_EVENT_NEW_INSERT);

				return itemUri;
		}

		/**
		 * Removes rows for the URI's code: clipdata and category rows are hard-deleted only for
		 * the sync adapter and otherwise flagged deleted = 1 with dirty and syncTime set, while
		 * meta, tag, cliptag and location rows are always removed. Item URIs replace the selection
		 * with an _id match on the second path segment. Returns the count from delete or update;
		 * setting is refused with 0.
		 */
		@Override
		public int delete(Uri uri, String selection, String[] selectionArgs) {
				int rows = 0;
				String table = null;
				boolean caller_is_syncadapter = isCallerSColudSyncAdapter(uri);
				// Collection deletes of clipdata and category from ordinary callers only touch
				// rows not yet deleted, so a repeated delete does not re-stamp rows already
				// flagged.
				switch (URI_MATCHER.match(uri)) {
				case 1:
				case 3:
						selection = buildQuery(selection, caller_is_syncadapter);
						break;
				default:
					break;
				}

				switch (URI_MATCHER.match(uri)) {
				case 1:
						table = "clipdata";
						if (caller_is_syncadapter) {
								rows = mDb.delete(table, selection, selectionArgs);
						} else {
								// The ContentValues is fresh, so both containsKey checks are false
								// and dirty = 1 and a new syncTime are always written together
								// with deleted = 1; the row stays in the table, hidden from
								// ordinary queries by buildQuery.
								ContentValues values = new ContentValues();
								if (!values.containsKey("dirty")) {
										values.put("dirty", 1);
								}
								if (!values.containsKey("syncTime")) {
										values.put("syncTime", System.currentTimeMillis());
								}
								values.put("deleted", 1); // Soft Delete 
								rows = mDb.update(table, values, selection, selectionArgs);
						}
						// The relay and widget broadcast fire for any clipdata collection delete,
						// even when no row matched.
						notifyChangeDbState(DB_EVENT_DELETE);
						break;
				case 3:
						table = "category";
						if (caller_is_syncadapter) {
								rows = mDb.delete(table, selection, selectionArgs);
						} else {
								ContentValues values = new ContentValues();
								values.put("deleted", 1); // Soft Delete
								if (!values.containsKey("dirty")) {
										values.put("dirty", 1);
								}
								if (!values.containsKey("syncTime")) {
										values.put("syncTime", System.currentTimeMillis());
								}
								rows = mDb.update(table, values, selection, selectionArgs);
						}
						break;
				case 5:
						table = "meta";
						rows = mDb.delete(table, selection, selectionArgs);
						break;
				case 2: {
						table = "clipdata";
						// The id comes from the path, e.g. clipdata/42 gives "_id = '42'"; the
						// caller's selection is dropped for item URIs, while selectionArgs is
						// still passed through.
						String where = "_id" + " = " + "'" + uri.getPathSegments().get(1) + "'";
						if (caller_is_syncadapter) {
								rows = mDb.delete(table, where, selectionArgs);
						} else {
								ContentValues values = new ContentValues();
								values.put("deleted", 1); // Soft Delete
								if (!values.containsKey("dirty")) {
										values.put("dirty", 1);
								}
								if (!values.containsKey("syncTime")) {
										values.put("syncTime", System.currentTimeMillis());
								}
								rows = mDb.update(table, values, where, selectionArgs);
						}
						notifyChangeDbState(DB_EVENT_DELETE);
				}
				break;
				case 4: {
						table = "category";
						String where = "_id" + " = " + "'" + uri.getPathSegments().get(1) + "'";
						if (caller_is_syncadapter) {
								rows = mDb.delete(table, where, selectionArgs);
						} else {
								ContentValues values = new ContentValues();
								values.put("deleted", 1); // Soft Delete
								if (!values.containsKey("dirty")) {
										values.put("dirty", 1);
								}
								if (!values.containsKey("syncTime")) {
										values.put("syncTime", System.currentTimeMillis());
								}
								rows = mDb.update(table, values, where, selectionArgs);
						}
				}
				break;
				// Meta rows get no soft-delete handling, so ordinary callers and the sync adapter
				// both remove them outright.
				case 6: {
						table = "meta";
						String where = "_id" + " = " + "'" + uri.getPathSegments().get(1) + "'";
						rows = mDb.delete(table, where, selectionArgs);
				}
				break;
				case 8:
						table = "tag";
						rows = mDb.delete(table, selection, selectionArgs);
						break;
				case 9: {
						table = "tag";
						String where = "_id" + " = " + "'" + uri.getPathSegments().get(1) + "'";
						rows = mDb.delete(table, where, selectionArgs);
				}
				break;
				case 10:
						table = "cliptag";
						rows = mDb.delete(table, selection, selectionArgs);
						break;
				case 11: {
						table = "cliptag";
						String where = "_id" + " = " + "'" + uri.getPathSegments().get(1) + "'";
						rows = mDb.delete(table, where, selectionArgs);
				}
				break;
				case 15: {
						table = "location";
						rows = mDb.delete(table, selection, selectionArgs);
				}
				break;
				// The setting table cannot be deleted from; the method returns 0 without sending
				// any notification.
				case 17: {
					Log.e("SCP","setting table dosen't support delete query");
					return rows;
				}
				}
				// Every other code reaches here, including URIs that matched no case and removed
				// nothing, so observers of the URI are notified regardless of the row count.
				getContext().getContentResolver().notifyChange(uri, null, !isCallerSColudSyncAdapter(uri));

				// Removing or flagging clips also tells location observers, on the bare
				// LOCATION_CHANGED_URI with no clip id.
				if ("clipdata".equalsIgnoreCase(table)) {
						getContext().getContentResolver().notifyChange(SmartClipDB.Extras.LOCATION_CHANGED_URI, null);
				}

				// A removed meta, tag or cliptag row schedules the delayed clip timestamp update
				// through notifyCustomTrigger.
				if (rows > 0) {
						switch (URI_MATCHER.match(uri)) {
						case 5:
						case 6:
						case 8:
						case 9:
						case 10:
						case 11:
								notifyCustomTrigger(uri);
								break;
						default:
								break;
						}

				}


				return rows;
		}

		/**
		 * Answers each code from one of four sources: a direct mDb.query on a table or list name,
		 * a raw join returned as is, a MatrixCursor built in code (provider info, tag lists,
		 * search suggestions), or null for codes it does not serve. Search (code 7) combines a
		 * meta keyword search with text-tag and location-tag searches and merges them on the clip
		 * id.
		 */
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
				Cursor cur = null;
				String query = null;

				boolean caller_is_syncadapter = isCallerSColudSyncAdapter(uri);
				String table = "";
				// clipdata and category reads from ordinary callers exclude soft-deleted rows;
				// unlike delete, the single-clip code 2 is filtered too.
				switch (URI_MATCHER.match(uri)) {
				case 1:
				case 2:
				case 3:
						selection = buildQuery(selection, caller_is_syncadapter); 
						break;
				default:
					break;
				}

				switch (URI_MATCHER.match(uri)) {
				case 1:
						table = "clipdata";
						break;
				case 3:
						table = "category";
						break;
				case 5:
						table = "meta";
						break;
				case 2: {
						table = "clipdata";
						// The id match is ANDed onto the filtered selection: clipdata/7 from an
						// ordinary caller with no selection becomes "deleted = 0 AND _id = '7'",
						// and from the sync adapter just "_id = '7'".
						selection = (TextUtils.isEmpty(selection) ? "" : selection + " AND ") + "_id" + " = " + "'" + uri.getPathSegments().get(1) + "'";
				}
				break;
				case 8:
						table = "tag";
						break;
				// Links are joined to tag so each row carries the tag fields; the selection
				// becomes the WHERE clause and sortOrder is appended after ORDER BY as given.
				case 10: {
						query = "";
						if (selection != null && !TextUtils.isEmpty(selection)) {
								query = " WHERE " + selection;
						}

						String sql = "SELECT * FROM cliptag" +
										" INNER JOIN tag" +
										" ON cliptag.tag_id = tag._id" + query + 
										" ORDER BY " + sortOrder;

						// Returned directly, bypassing the shared mDb.query at the end of the
						// method.
						return mDb.rawQuery(sql, selectionArgs);
				}
				case 15: {
						table = "location";
				}
				break;
				case 17:
						table = "setting";
						break;
				// These list names are read through the same mDb.query call as the plain tables
				// after the switch.
				case 18:
						table = "favorite_contents_list";
						break;
				case 12: {
						table = "tag_list";
				}
				break;
				case 13: {
						table = "tagged_contents_list";
				}
				break;
				// providerinfo: one row with the database version and storage path.
				case 0: {
						return getProviderInfo();
				}
				// With startid, returns tag rows for the inclusive clip-id range from startid to
				// endid; without it, every tag and location entry.
				case 14: {
					String startID = uri.getQueryParameter("startid");
					String endID = uri.getQueryParameter("endid");

					if(startID != null) {
						return getTagsEx(startID, endID);
					}
					return getTags();
				}
				// Runs up to three searches (keywords in meta values, one user-defined text tag,
				// and location terms), each yielding suggest_* rows keyed by clip id in ascending
				// order. The meta search is skipped when a tag search is requested without a
				// bracketed keyword pattern.
				case 7: {
						cur = null;
						boolean locTagSearch = false;
						boolean textTagSearch = false;

						Log.d("SCP", "SEARCH_SUGGEST start");

						// Every "location" query parameter is a term; any one turns on the
						// location search.
						List<String> locationTags = uri.getQueryParameters(FINDER_SEARCH_QUERY_LOCATION);
						if(locationTags != null && !locationTags.isEmpty())
							locTagSearch = true;

						// Only the first userdef value is searched below.
						List<String> tags = uri.getQueryParameters("userdef");
						if(tags != null && !tags.isEmpty())
							textTagSearch = true;

						boolean tagSearch = textTagSearch || locTagSearch; // text tag search || location tag search

						// Null when tag search is on and selectionArgs holds no bracketed terms,
						// which leaves cur null.
						String mquery = getMetaWhereQuery(uri, selectionArgs, tagSearch);
						if (tagSearch && (mquery == null)) {
							Log.d("SCP", "only find tag");
						}
						else {
							cur = getSuggestions(uri, mquery);
						}

						Cursor texttagCursor = null;
						Cursor locationTagCursor = null;

						if(textTagSearch) {
							// text tagged contents search
							String tag = tags.get(0);
							texttagCursor = getTextTags(tag, uri);
						}

						if (locTagSearch) {
							// location tag exists
							locationTagCursor = getLocationTags(uri);
						}

						// Text and location results combine as an intersection: getTagsCursor
						// keeps only clips found by both.
						Cursor tagCursor = getTagsCursor(texttagCursor, locationTagCursor);

						// Either source may be null (no search run or no rows), so the four
						// combinations pick one cursor, a merge, or null.
						if(cur != null && tagCursor == null) {
							return cur;
						}
						else if(cur == null && tagCursor != null) {
							return tagCursor;
						}
						else if(cur != null && tagCursor != null)
						{
							// Union of meta results and tag results by clip id; both sides arrive
							// sorted ascending by clip id, as CursorJoiner requires, and a clip
							// found by both contributes the meta-search row only.
							MatrixCursor mergeCursor = new MatrixCursor(COLUMNS);

							// numericKey wraps rather than copies, and CursorWrapper delegates
							// moves, so when the joiner advances the wrapper, cur itself moves and
							// getCursorValues(cur) reads the row the joiner is on.
							CursorJoiner joiner = new CursorJoiner(numericKey(cur), new String[] { "suggest_intent_data" },
									numericKey(tagCursor), new String[] { "suggest_intent_data" });

							for (CursorJoiner.Result joinerResult : joiner) {
				                switch (joinerResult) {
				                case LEFT:
				                    // row only in cur
				                	mergeCursor.addRow(getCursorValues(cur));
				                    break;
				                case BOTH:
				                    // row with the same key in both cursors
				                	mergeCursor.addRow(getCursorValues(cur));
				                    break;
				                case RIGHT:
				                    // row only in tagCursor
				                	mergeCursor.addRow(getCursorValues(tagCursor));
									break;
				                }
							}
							return mergeCursor;
						}
						else
							return null;
						}
				case 19: {
						table = "tagged_meta_list";
				}
				break;
				// clipdata joined with its location row; only the first projection entry is used,
				// as the SELECT list text, and "*" when no projection is given.
				case 20: {
					query = "";
					String clipdata_column = "*";
					if(projection != null){
						clipdata_column = projection[0];
					}

					if (selection != null && !TextUtils.isEmpty(selection)) {
						query = " WHERE " + selection;
					}

					String sql = "SELECT "+ clipdata_column +
								 " FROM clipdata" +
								 " INNER JOIN location" +
								 " ON clipdata.location_id = location._id" + query +
								 " ORDER BY " + sortOrder;

					return mDb.rawQuery(sql, selectionArgs);
				}
				// Codes without a read path, such as location_clipdata/#, return null.
				default:
						return null;
				}

				// table is set by every case that breaks out of the switch, so this runs one
				// mDb.query with the caller's projection, selection and order.
				if (!table.isEmpty())
						cur = mDb.query(table, projection, selection, selectionArgs, null, null, sortOrder);

				return cur;
			}

		// CursorJoiner compares its keys as strings, while the rows are sorted by clip id as numbers:
		// the joiner reads the ids zero-padded, so that both orders agree
		private static Cursor numericKey(Cursor cursor) {
			return new CursorWrapper(cursor) {
				@Override
				public String getString(int columnIndex) {
					// CursorJoiner reads keys through getString, so each clip id is parsed as a
					// long and printed as 20 digits: "9" becomes 00000000000000000009 and "10"
					// becomes 00000000000000000010, which compare in numeric order, whereas as
					// plain strings "10" sorts before "9". Twenty digits cover any non-negative
					// long.
					return String.format(Locale.ROOT, "%020d", Long.parseLong(super.getString(columnIndex)));
				}
			};
		}

		/**
		 * Copies the current row into a String array in COLUMNS order, looking each column up by
		 * name so the source's own column order does not matter; the source must have every
		 * COLUMNS name, which the suggestion MatrixCursors built here do.
		 */
		private String[] getCursorValues(Cursor inputCursor) {
			String[] datas = new String[COLUMNS.length];
			for (int i = 0; i < COLUMNS.length; i++) {
				datas[i] = inputCursor.getString(inputCursor.getColumnIndex(COLUMNS[i]));
			}
			return datas;
		}

		/**
		 * Updates rows for the URI's code and returns the count, then notifies a base URI chosen
		 * per table; location and setting updates send no notification. Item codes replace the
		 * selection with an _id match on the second path segment.
		 */
		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
			String table = null;
			int rows = 0;
			Uri baseuri = null;
			String id = null;
			boolean caller_is_syncadapter = isCallerSColudSyncAdapter(uri);

			switch (URI_MATCHER.match(uri)) {
				case 1:
				case 2:
				case 3:
				case 4:
					// clipdata and category updates always get syncTime = now unless supplied, and
					// also dirty = 1 unless the caller is the sync adapter or set dirty itself;
					// values must be non-null.
					if (!caller_is_syncadapter && !values.containsKey("dirty")) {
							values.put("dirty", 1);
					}
					if (!values.containsKey("syncTime")) {
							values.put("syncTime", System.currentTimeMillis());
					}
					break;
				default:
					break;
			}

			switch (URI_MATCHER.match(uri)) {
			case 1:
					table = "clipdata";
					rows = mDb.update(table, values, selection, selectionArgs);
					baseuri = SmartClipDB.ClipData.CLIPPED_DATA_URI;

					break;
			case 2:
					table = "clipdata";
					String where = "_id" + " = " + "'" + uri.getPathSegments().get(1) + "'";
					rows = mDb.update(table, values, where, selectionArgs);
					baseuri = SmartClipDB.ClipData.CLIPPED_DATA_URI;

					break;
			case 3:
					table = "category";
					rows = mDb.update(table, values, selection, selectionArgs);
					baseuri = SmartClipDB.Category.CATEGORY_URI;
					break;
			case 4:
					table = "category";
					String cateWhere = "_id" + " = " + "'" + uri.getPathSegments().get(1) + "'";
					rows = mDb.update(table, values, cateWhere, selectionArgs);
					// The single-category update notifies its own item URI; the other codes notify
					// the table's collection URI.
					baseuri = uri;
					break;
			case 5:
					table = "meta";
					rows = mDb.update(table, values, selection, selectionArgs);
					baseuri = SmartClipDB.Meta.META_URI;
					break;
			case 6:
					table = "meta";
					String metaWhere = "_id" + " = " + "'" + uri.getPathSegments().get(1) + "'";
					rows = mDb.update(table, values, metaWhere, selectionArgs);
					baseuri = SmartClipDB.Meta.META_URI;
					break;
			case 8:
					table = "tag";
					rows = mDb.update(table, values, selection, selectionArgs);
					baseuri = SmartClipDB.Tag.TAG_URI;
					break;
			case 9:
					table = "tag";
					String tagWhere = "_id" + " = " + "'" + uri.getPathSegments().get(1) + "'";
					rows = mDb.update(table, values, tagWhere, selectionArgs);
					baseuri = SmartClipDB.Tag.TAG_URI;
					break;
			case 10:
					table = "cliptag";
					rows = mDb.update(table, values, selection, selectionArgs);
					baseuri = SmartClipDB.ClipTag.CLIP_TAG_URI;
					break;
			case 11:
					table = "cliptag";
					String clipTagWhere = "_id" + " = " + "'" + uri.getPathSegments().get(1) + "'";
					rows = mDb.update(table, values, clipTagWhere, selectionArgs);
					baseuri = SmartClipDB.ClipTag.CLIP_TAG_URI;
					break;
			case 15:
					table = "location";
					rows = mDb.update(table, values, selection, selectionArgs);
					break;
			// location_clipdata/12 updates clipdata row 12 with the given values and notifies
			// TAG_CHANGED_URI/12, the id being appended after the switch.
			case 16:
					id = uri.getPathSegments().get(1);
					table = "clipdata";
					String location_where = "_id" + " = " + "'" + id + "'";
					rows = mDb.update(table, values, location_where, selectionArgs);
					baseuri = SmartClipDB.Extras.TAG_CHANGED_URI;
					break;
			case 17:
					table = "setting";
					rows = mDb.update(table, values, selection, selectionArgs);
					break;
			}

			// A changed meta, tag or cliptag row schedules the delayed clip timestamp update.
			if (rows > 0) {
					switch (URI_MATCHER.match(uri)) {
					case 5:
					case 6:
					case 8:
					case 9:
					case 10:
					case 11:
							notifyCustomTrigger(uri);
							break;
					default:
							break;
					}
			}

			if (baseuri != null) {
					// Only location_clipdata sets id; the # in its pattern admits only digits, so
					// Long.valueOf receives a number.
					if (!TextUtils.isEmpty(id)) {
							baseuri = ContentUris.withAppendedId(baseuri, Long.valueOf(id));
					}
					getContext().getContentResolver().notifyChange(baseuri, null, !isCallerSColudSyncAdapter(uri));
			}


			return rows;
		}

		/**
		 * True only when the URI carries caller_is_syncadapter with a value other than "false" or
		 * "0"; an absent parameter means an ordinary caller.
		 */
		private boolean isCallerSColudSyncAdapter(Uri uri) {
			return uri.getBooleanQueryParameter("caller_is_syncadapter",
							false);
		}

	/**
	 * Builds the single-row providerinfo cursor: the helper's database version as text and the
	 * absolute storage path.
	 */
	private Cursor getProviderInfo() {
			String filePath = getStoragePath();
			String[] PROVIDER_COLUMNS = new String[] { "version",
							"storage_path" };
			MatrixCursor cursor = new MatrixCursor(PROVIDER_COLUMNS);
			cursor.addRow(new String[] { String.valueOf(sHelper.getDBVersion()), filePath });
			return cursor;
	}

	/**
	 * Resolves the app's external files subdirectory and creates it on first use, so the path
	 * reported to callers already exists.
	 */
	private String getStoragePath() {
			File storagePath = getContext().getExternalFilesDir(CLIP_DATA_DIRECTORY);
			if (!storagePath.exists()) {
					storagePath.mkdirs();
			}
			return storagePath.getAbsolutePath();

	}

		/**
		 * Runs the meta keyword search and folds its rows into one suggestion per clip. mquery is
		 * the WHERE text from getMetaWhereQuery; rows are ordered by clipdata_id so each clip's
		 * meta rows are contiguous, which the grouping loop depends on. Returns null rather than
		 * an empty cursor when no clip qualifies.
		 */
		private Cursor getSuggestions(Uri uri, String mquery) {
				String stime = uri.getQueryParameter(FINDER_SEARCH_QUERY_STIME);
				String etime = uri.getQueryParameter(FINDER_SEARCH_QUERY_ETIME);
				StringBuilder msb = new StringBuilder();
				Log.d("SCP", "Meta Search start");
				msb.append("SELECT *");

				// The clipdata join is added only when both stime and etime are given; it lets the
				// crop_time condition in mquery refer to clipdata and drops meta of soft-deleted
				// clips.
				if(stime != null && etime != null)
					msb.append(" FROM meta INNER JOIN clipdata ON meta.clipdata_id = clipdata._id" +
							" AND clipdata.deleted = 0");
				else
					msb.append(" FROM meta");

				// mquery already begins with " WHERE ", so it is appended without a separator.
				msb.append(mquery);
				msb.append(" ORDER BY meta.clipdata_id ASC");
				String limit = uri.getQueryParameter("limit");
				// limit must be a count or "offset, count" of digits with optional spaces, e.g.
				// "20" or "10, 20"; anything else throws IllegalArgumentException before the query
				// runs.
				if(limit != null) {
					if (!limit.matches("\\s*\\d+\\s*(,\\s*\\d+\\s*)?"))
						throw new IllegalArgumentException("invalid LIMIT clauses:" + limit);
					msb.append(" limit " + limit);
				}
				Log.d("SCP", "metasqp : " + msb.toString());

				Cursor metaCursor = mDb.rawQuery(msb.toString(), null);

				// The per-clip accumulators below are cleared after each emitted row, except
				// mimeType, which the next clip lookup overwrites.
				MatrixCursor cursor = new MatrixCursor(COLUMNS);
				if (metaCursor != null) {
					int mCount = metaCursor.getCount();
					Cursor itemCursor = null;

					int prevClip_id = -1;
					int clip_id = -1;
					boolean bFirst = true;
					boolean isInvalidClipDataId = false;

					String title = null;
					String plain_text = null;
                    String retImageUri = null;
                    String retShareUri = null;
					String scrapedTime = null;
					String cropShapeValue = null;
					String rectForInkSearch = null;
					String handWritedFilePath = null;
					String key = null;
					String value = null;
					String mimeType = null;
					String dataType = "android.intent.action.VIEW";
					// Formats crop times as day name, day, month name and year in the device's
					// default locale.
					SimpleDateFormat sdf = new SimpleDateFormat("EEE, dd MMM yyyy");
					Date date = new Date(0);
					byte[] extraValue = null;

					// browse cursor item (meta_key, meta_value).
					for (int cursorCount = 0; cursorCount < mCount+1; cursorCount++) {
						clip_id = -1;
						key = null;
						value = null;
						extraValue = null;

						if(cursorCount != mCount) {
							metaCursor.moveToNext();
							clip_id = metaCursor.getInt(metaCursor.getColumnIndex("clipdata_id"));
							key = metaCursor.getString(metaCursor.getColumnIndex("meta_key"));
							value = metaCursor.getString(metaCursor.getColumnIndex("meta_value"));
							extraValue = metaCursor.getBlob(metaCursor.getColumnIndex("meta_extra_data"));
						}

						// prevClip_id != -1 keeps the first pass and an empty result from
						// emitting; with no rows the single pass does nothing.
						if( prevClip_id != -1 &&(!bFirst && clip_id != prevClip_id || cursorCount == mCount)) // new clipid
						{	
							// A titled clip shows the title first and its plain text second; an
							// untitled one shows its plain text first.
							String text1 = title != null ? title : plain_text;
							String text2 = title != null ? plain_text : null;

							if(retImageUri == null)                                     // no crop image: the drawing memo image is the icon, the clip uri is shared
							{
								retImageUri = handWritedFilePath;
								retShareUri = SmartClipDB.ClipData.CLIPPED_DATA_URI.toString() + "/" + String.valueOf(prevClip_id);
							}
							else
							{
								retShareUri = retImageUri;
							}

							// Clips missing from clipdata or soft-deleted emit nothing, but the
							// accumulators are still cleared. The row puts the clip id in
							// suggest_intent_data, the crop shape in suggest_target_type, and the
							// image URI, or else the first text, in suggest_data_to_share.
							if(!isInvalidClipDataId)
								cursor.addRow(new String[] { text1, text2, scrapedTime, retImageUri, null, dataType, String.valueOf(prevClip_id), retShareUri, mimeType, rectForInkSearch, cropShapeValue, retImageUri != null ? retImageUri : text1});
							title = null;
							plain_text = null;
					        retImageUri = null;
					        retShareUri = null;
							rectForInkSearch = null;
							cropShapeValue = null;
							scrapedTime = null;
							isInvalidClipDataId = false;
							handWritedFilePath = null;
							if(cursorCount == mCount)
								break;
						}

						// On the first meta row of each clip, one clipdata lookup fills the icon,
						// MIME type, crop shape and date; the deleted = 0 condition makes
						// soft-deleted clips count as invalid.
						if (clip_id != prevClip_id) {
							SQLiteDatabase sqLiteDatabase = sHelper.getReadableDatabase();
							itemCursor = sqLiteDatabase.query("clipdata", null,
									"_id" + " =" + clip_id + " AND deleted = 0", null, null, null, null);

							if (itemCursor != null && itemCursor.getCount() > 0) {
								itemCursor.moveToNext();
								String imagePath = itemCursor.getString(itemCursor.getColumnIndex("crop_image_path"));
								if (imagePath != null) {
									retImageUri = Uri.parse("file://" + imagePath).toString();
									mimeType = "image/*";
								} else {
									retImageUri = null;
									mimeType = "text/plain";
								}

								cropShapeValue = itemCursor.getString(itemCursor.getColumnIndex("crop_shape"));
								// crop_shape is reduced to "0" or "1": any value other than "0",
								// null included, becomes "1".
								if (!("0".equalsIgnoreCase(cropShapeValue)))
									cropShapeValue = "1";
								long scrapedTimeL = itemCursor.getLong(itemCursor.getColumnIndex("crop_time"));
								// A crop_time of 0 or less leaves the date column null.
								if (scrapedTimeL > 0) {
									date.setTime(scrapedTimeL);
									scrapedTime = sdf.format(date);
								} else {
									scrapedTime = null;
								}
							}
							else
							{
								Log.d("SCP","Meta ID is exist, but there is not in clipData");
								isInvalidClipDataId = true;
							}
							if( itemCursor != null )
								itemCursor.close();
						}

						// A handwriting meta row must carry meta_extra_data; its bytes are decoded
						// with the platform default charset into the ink-search column. When the
						// clip has no crop image, its file_path_drawing_memo meta value is looked
						// up next.
						if ("dm_hand_write_text".equals(key)) {
							rectForInkSearch = new String(extraValue, 0, extraValue.length);

							if(retImageUri == null)
							{
								// use the drawing memo image as icon
								SQLiteDatabase sqLiteDatabase = sHelper.getReadableDatabase();
								String drawingMemoQuery = "SELECT meta_value" + 
												" FROM meta" +
												" WHERE (clipdata_id = " + clip_id + ")" +
												" AND (meta_key = 'file_path_drawing_memo')";
								Cursor drawingMemoCursor = sqLiteDatabase.rawQuery(drawingMemoQuery, null);

								if (drawingMemoCursor != null && drawingMemoCursor.getCount() > 0) {
									drawingMemoCursor.moveToNext();
									handWritedFilePath = drawingMemoCursor.getString(drawingMemoCursor.getColumnIndex("meta_value"));
									if( handWritedFilePath != null)
									{
										handWritedFilePath = Uri.parse("file://" + handWritedFilePath).toString();
										mimeType = "image/*";
									}
								}
								if(drawingMemoCursor != null)
									drawingMemoCursor.close();
							}
						}
						else if ("title".equals(key)) {
							title = value;
						}
						else if("plain_text".equals(key)) {
							plain_text = value;
						}

						// Set after the row is handled, so the next pass compares against this
						// row's clip.
						prevClip_id = clip_id;
						bFirst = false;
					}  // for end;

					metaCursor.close();
				}	// cursor != null end

					// An empty result is turned into null so the caller's merge treats it the same
					// as a search that did not run.
					if (cursor.getCount() <= 0) {
							cursor.close();
							cursor = null;
					}
					return cursor;
		} // get suggestions end;

		/**
		 * Lists every tag and location entry as TAG_COLUMNS rows: first one type-3 row per
		 * tag_list row, then, for each location in _id order, one type-0 row per non-deleted clip
		 * at that location. Each row's URI is the clip's crop image file, or the clip's content
		 * URI when it has none.
		 */
		public Cursor getTags() 
		{
			Log.d("SCP", "## getTags START curTime :" + System.currentTimeMillis());
			int bEncode = 0;
			String tagSql = "SELECT * FROM tag_list";

			Cursor tagCursor = sHelper.getReadableDatabase().rawQuery(tagSql, null);
			MatrixCursor cursor = new MatrixCursor(TAG_COLUMNS);

			if( tagCursor != null && tagCursor.getCount() > 0)
			{
				while (tagCursor.moveToNext()) {
					int clip_id = tagCursor.getInt(tagCursor.getColumnIndex("clip_id"));
					long crop_time = tagCursor.getLong(tagCursor.getColumnIndex("crop_time"));
					String tag_value = tagCursor.getString(tagCursor.getColumnIndex("tag_value"));
					SQLiteDatabase sqLiteDatabase = sHelper.getReadableDatabase();
					Cursor itemCursor = null;

					// This lookup has no deleted condition, so tags of soft-deleted clips are
					// still listed; a tag whose clip row is gone is skipped.
					itemCursor = sqLiteDatabase.query("clipdata", null, "_id" + " =" + clip_id, null, null, null, null);

					String retImageUri = null;
					if (itemCursor != null && itemCursor.getCount() > 0) {
						itemCursor.moveToNext();
						String imagePath = itemCursor.getString(itemCursor.getColumnIndex("crop_image_path"));
						if( imagePath != null)
							retImageUri = Uri.parse("file://" + imagePath).toString();

						if( retImageUri == null)                                     
							retImageUri = SmartClipDB.ClipData.CLIPPED_DATA_URI.toString() + "/" + String.valueOf(clip_id);

						cursor.addRow(new String[] { String.valueOf(3), tag_value, retImageUri, String.valueOf(crop_time), String.valueOf(bEncode)});
					}
					if(itemCursor != null)
						itemCursor.close();
				}
			}
			if(tagCursor != null)
				tagCursor.close();

			String locationSql = "SELECT * FROM location" +
					" ORDER BY _id ASC";

			Cursor locationCursor =  sHelper.getReadableDatabase().rawQuery(locationSql, null);

			if( locationCursor != null && locationCursor.getCount() > 0) {
				while (locationCursor.moveToNext()) {
					String location_id = locationCursor.getString(locationCursor.getColumnIndex("_id"));
					String location_info = locationCursor.getString(locationCursor.getColumnIndex("location_info"));

					// Clips are read per location, excluding soft-deleted ones, in _id order.
					String clipdataSql = "SELECT _id, crop_time, crop_image_path, location_id FROM clipdata" +
							" WHERE location_id = " + location_id +
							" AND clipdata.deleted = 0" +
							" ORDER BY _id ASC";
					Cursor clipdataCursor = sHelper.getReadableDatabase().rawQuery(clipdataSql, null);

					if( clipdataCursor != null && clipdataCursor.getCount() > 0)
					{
						while ( clipdataCursor.moveToNext()){
							String retImageUri = null;
							String imagePath = clipdataCursor.getString(clipdataCursor.getColumnIndex("crop_image_path"));
							long crop_time   = clipdataCursor.getLong(clipdataCursor.getColumnIndex("crop_time"));

							if( imagePath != null)
								retImageUri = Uri.parse("file://" + imagePath).toString();

							if( retImageUri == null){
								int clip_id = clipdataCursor.getInt(clipdataCursor.getColumnIndex("_id"));
								retImageUri = SmartClipDB.ClipData.CLIPPED_DATA_URI.toString() + "/" + String.valueOf(clip_id);
							}
							cursor.addRow(new String[] { String.valueOf(0), location_info, retImageUri, String.valueOf(crop_time), String.valueOf(bEncode) });
						}
					}
					if( clipdataCursor != null)
						clipdataCursor.close();
				}
			}

			if( locationCursor != null)
				locationCursor.close();

			Log.d("SCP","## getTags END curTime :" + System.currentTimeMillis());

			return cursor;
		}

	/**
	 * Builds tag rows for each clip id from startID to endID inclusive: one type-3 row with all
	 * its tags joined by MEANINGFUL_TAG_DELIMITER, and one type-0 row with its location text, each
	 * only when present. startid=3 with endid=5 yields up to six rows; a start above the end
	 * yields none.
	 */
	public Cursor getTagsEx(String startID, String endID) {
		if (endID == null) {
			Log.d("SCP", "endID is null. set as startID");
			endID = startID;
		}

		Log.d("SCP", "start getTagsEx startID = " + startID + " endID = " + endID);

		// Integer.valueOf throws NumberFormatException for non-numeric ids.
		int sID = Integer.valueOf(startID);
		int eID = Integer.valueOf(endID);

		MatrixCursor cursor = new MatrixCursor(TAG_COLUMNS);

		for (; sID <= eID; ++sID) {
			int curID = sID;

			String retImageUri = null;
			long crop_time = -1;
			StringBuffer tagText = new StringBuffer();
			String location_id = null;
			String location_info = null;

			String imgInfoSql = "SELECT *" + " FROM clipdata" + " WHERE _id = "
					+ String.valueOf(curID) + " AND clipdata.deleted = 0";
			Log.d("SCP", "start getTagsEx curID = " + String.valueOf(curID));

			Cursor imgInfoCursor = sHelper.getReadableDatabase().rawQuery(imgInfoSql, null);
			// Only a non-deleted clip supplies image path, crop time and location_id; otherwise
			// location_id stays null and the location query below compares _id = null, which
			// matches no row.
			if (imgInfoCursor != null && imgInfoCursor.getCount() > 0) {
				while (imgInfoCursor.moveToNext()) {
					retImageUri = imgInfoCursor.getString(imgInfoCursor.getColumnIndex("crop_image_path"));
					crop_time = imgInfoCursor.getLong(imgInfoCursor.getColumnIndex("crop_time"));
					location_id = imgInfoCursor.getString(imgInfoCursor.getColumnIndex("location_id"));
				}
			}
			if (imgInfoCursor != null)
				imgInfoCursor.close();

			if( retImageUri != null)
				retImageUri = Uri.parse("file://" + retImageUri).toString();

			String locInfoSql = "SELECT *" + " FROM location" + " WHERE _id = "
								+ location_id;

			Cursor locInfoCursor = sHelper.getReadableDatabase().rawQuery(locInfoSql, null);

			if( locInfoCursor != null && locInfoCursor.getCount() > 0) {
				while (locInfoCursor.moveToNext()) {
					location_info = locInfoCursor.getString(locInfoCursor.getColumnIndex("location_info"));
				}
			}
			if( locInfoCursor != null)
				locInfoCursor.close();

			// tag_list is read even when the clip was not found above, so a missing or
			// soft-deleted clip with tags still yields a tag row, using tag_list's crop_time and
			// the clip content URI.
			String tagInfoSql = "SELECT *" + " FROM tag_list" + " WHERE clip_id = "
								+ String.valueOf(curID);

			Cursor tagInfoCursor = sHelper.getReadableDatabase().rawQuery(tagInfoSql, null);
			if( tagInfoCursor != null && tagInfoCursor.getCount() > 0 ){
				while (tagInfoCursor.moveToNext()) {
					String tag_value = tagInfoCursor.getString(tagInfoCursor.getColumnIndex("tag_value"));
					// crop_time from tag_list overrides the clipdata value.
					crop_time = tagInfoCursor.getLong(tagInfoCursor.getColumnIndex("crop_time"));
					tagText.append(tag_value).append(MEANINGFUL_TAG_DELIMITER);
				}
				// Drops the delimiter after the last tag, so "red|blue|" becomes "red|blue"; it
				// only runs when at least one tag was appended.
				tagText.deleteCharAt(tagText.length() - 1);
			}

			if(tagInfoCursor != null)
				tagInfoCursor.close();

			if( retImageUri == null)
				retImageUri = SmartClipDB.ClipData.CLIPPED_DATA_URI.toString() + "/" + String.valueOf(curID);

			if( tagText.length() > 0)
				cursor.addRow(new String[] { String.valueOf(3), tagText.toString(), retImageUri, String.valueOf(crop_time), String.valueOf(0)});

			if( location_info != null)
				cursor.addRow(new String[] { String.valueOf(0), location_info, retImageUri, String.valueOf(crop_time), String.valueOf(0)});

		}
		return cursor;

	}

		/**
		 * Combines the text-tag and location-tag results: a single non-null input is returned as
		 * is, two inputs give a new cursor holding only clips present in both, with values from
		 * the text-tag row, and two nulls give null. Both inputs must be sorted ascending by clip
		 * id for CursorJoiner.
		 */
		private Cursor getTagsCursor(Cursor textTagCursor, Cursor locTagCursor)
		{
				Cursor tagCursor = null;

				if(textTagCursor != null && locTagCursor == null)
						tagCursor = textTagCursor;
				else if(textTagCursor == null && locTagCursor != null)
						tagCursor = locTagCursor;
				else if(textTagCursor != null && locTagCursor != null)
				{
						tagCursor = new MatrixCursor(COLUMNS);

						CursorJoiner joiner = new CursorJoiner(numericKey(textTagCursor), new String[] { "suggest_intent_data" },
																		  numericKey(locTagCursor), new String[] { "suggest_intent_data" });

						for (CursorJoiner.Result joinerResult : joiner) {
								switch (joinerResult) {
								case BOTH:
									    ((MatrixCursor)tagCursor).addRow(getCursorValues(textTagCursor));
										break;
								case RIGHT:
										break;
								case LEFT:
										break;
								}
						}
				}

				return tagCursor;
		}

		/**
		 * Searches clips carrying the given text tag and folds their meta rows into one suggestion
		 * per clip, using the same extra-pass grouping as getSuggestions. A null tagValue or no
		 * matching clip returns null.
		 */
		public Cursor getTextTags(String tagValue, Uri uri)
		{
				Cursor tagCursor = null;
				if(tagValue == null)
					return tagCursor;

				Log.d("SCP", "TextTag Search start");

				String sql = null;
				boolean bHandWritingSearch = false;
				boolean bFilter = false;

				String searchFilter = uri.getQueryParameter(FINDER_SEARCH_QUERY_FILTER);
				if(searchFilter != null) {
					bFilter = true;

					if(FINDER_SEARCH_QUERY_HANDWRITING.equalsIgnoreCase(searchFilter)) {
						bHandWritingSearch = true;
					}
                }

				// Embedded double quotes are doubled because getTextTagQuery places the value
				// inside a double-quoted literal: 12"x becomes 12""x.
				if(tagValue.contains("\""))
					tagValue = tagValue.replace("\"", "\"\"");

				sql = getTextTagQuery(tagValue, uri);

				Log.d("SCP","texttagsql : " + sql);

				tagCursor = sHelper.getReadableDatabase().rawQuery(sql, null);

				MatrixCursor cursor = new MatrixCursor(COLUMNS);
				if (tagCursor != null) {
					int mCount = tagCursor.getCount();
					Log.e("[LKT]", "tagCursor count = " + mCount);
					Cursor itemCursor = null;
					int prevClip_id = -1;
					int clip_id = -1;
					boolean bFirst = true;
					boolean bHandwrite = false;
					boolean isInvalidClipDataId = false;
					String scrapedTime = null;
					String cropShapeValue = null;
					String title = null;
					String mimeType = null;
					String dataType = "android.intent.action.VIEW";
					String retImageUri = null;
					String imageUri = null;
					String plain_text = null;
					DateFormat sdf = new SimpleDateFormat("EEE, dd MMM yyyy");
					Date date = new Date(0);
					String key = null;
					String value = null;
					for (int cursorCount = 0; cursorCount < mCount+1; cursorCount++) {
						

						if (cursorCount != mCount) {
							tagCursor.moveToNext();
							clip_id = tagCursor.getInt(tagCursor.getColumnIndex("clipdata_id"));
							key = tagCursor.getString(tagCursor.getColumnIndex("meta_key"));
							value = tagCursor.getString(tagCursor.getColumnIndex("meta_value"));
						} else {
							clip_id = -1;
							key = null;
							value = null;
						}

						// Emits the previous clip on a clip change or on the final extra pass;
						// ordering by clipdata_id keeps each clip's rows together.
						if( (prevClip_id != -1) && ( (!bFirst && clip_id != prevClip_id) || cursorCount == mCount)) {

							String text1 = title != null ? title : plain_text;
							String text2 = title != null ? plain_text : null;
							// Without a crop image the suggest_uri column falls back to the clip
							// content URI, while the icon stays whatever file_path_drawing_memo
							// supplied, or null.
							if( retImageUri == null) {
								retImageUri = SmartClipDB.ClipData.CLIPPED_DATA_URI.toString() + "/" + String.valueOf(prevClip_id);
							} else {
								imageUri = retImageUri;
							}

							// With any searchfilter, a row is kept only when the filter is
							// "handwriting" and the clip has a dm_hand_write_text meta row, so
							// another filter value yields no rows.
							if(bFilter && !isInvalidClipDataId) {                                            // filter is ON (handwriting)
								if(bHandWritingSearch && bHandwrite) { // Only allow handwriting image.
									cursor.addRow(new String[] { text1, text2, scrapedTime, imageUri, null, dataType, String.valueOf(prevClip_id), retImageUri, mimeType, null, cropShapeValue, imageUri != null ? imageUri : text1});
								}
							}
							else {                                                                  // filter is OFF
								if (!isInvalidClipDataId)
									cursor.addRow(new String[] { text1, text2, scrapedTime, imageUri, null, dataType, String.valueOf(prevClip_id), retImageUri, mimeType, null, cropShapeValue, imageUri != null ? imageUri : text1});
							}
							title = null;
							plain_text = null;
							retImageUri = null;
							cropShapeValue = null;
							isInvalidClipDataId = false;
							bHandwrite = false;
							scrapedTime = null;
							imageUri = null;

							if (cursorCount == mCount)
								break;
						}

						if (clip_id != prevClip_id) {
							SQLiteDatabase sqLiteDatabase = sHelper.getReadableDatabase();
							// This lookup has no deleted condition; soft-deleted clips are
							// excluded only by the time-window query in getTextTagQuery.
							itemCursor = sqLiteDatabase.query("clipdata", null, "_id" + " =" + clip_id, null, null, null, null);
							if (itemCursor != null && itemCursor.getCount() > 0) {
								itemCursor.moveToNext();
								String cropImgUrl = itemCursor.getString(itemCursor.getColumnIndex("crop_image_path"));
								if (cropImgUrl != null) {
									retImageUri = Uri.parse("file://" + cropImgUrl).toString();
									mimeType = "image/*";
								} else {
									mimeType = "text/plain";
								}

								cropShapeValue = itemCursor.getString(itemCursor.getColumnIndex("crop_shape"));
								if (!("0".equalsIgnoreCase(cropShapeValue)))
									cropShapeValue = "1";

								long scrapedTimeLong = itemCursor.getLong(itemCursor.getColumnIndex("crop_time"));
								if (scrapedTimeLong > 0) {
									date.setTime(scrapedTimeLong);
									scrapedTime = sdf.format(date);
								} else {
									scrapedTime = null;
								}

							}
							else {
								Log.d("SCP", "Meta ID is exist, but there is not in clipData");
								isInvalidClipDataId = true;
							}
							if (itemCursor != null)
								itemCursor.close();
						}

						if ("title".equals(key)) {
							title = value;
						} else if ("plain_text".equals(key)) {
							plain_text = value;
						} else if ("file_path_drawing_memo".equals(key)) {
							// The drawing memo file becomes the icon only when the clip has no
							// crop image; the clip lookup runs on the clip's first row, before any
							// of its keys is read, so retImageUri is already known here.
							if(retImageUri == null ) {
								if(value != null) {
									imageUri = Uri.parse("file://" + value).toString();
									mimeType = "image/*";
								}
							}
						} else if ("dm_hand_write_text".equals(key)){
							// Marks the clip as handwritten for the handwriting filter check at
							// emit time.
							bHandwrite = true;
						}

						prevClip_id = clip_id;
						bFirst = false;
					}

					tagCursor.close();
				}

				if (cursor != null && cursor.getCount() <= 0) {
						cursor.close();
						cursor = null;
				}
				return cursor;
		}

		// location tag search(include date tag)
		public Cursor getLocationTags(Uri uri) {
				// Searches clips whose location text contains every location term and folds their
				// meta rows into one suggestion per clip, as getTextTags does but with no
				// handwriting check here, since that filter is applied in SQL. It must only be
				// called with at least one location parameter, as the query text is otherwise
				// null.
				Log.d("SCP","LocationTag Search start");

				String locWhereQuery = getLocationTagWhereQuery(uri); 
				Log.d("SCP", "loctagsql : " + locWhereQuery);

				Cursor tagCursor = sHelper.getReadableDatabase().rawQuery(locWhereQuery, null);

				MatrixCursor cursor = new MatrixCursor(COLUMNS);
				if (tagCursor != null) {
					int mCount = tagCursor.getCount();
					Log.e("[LKT]", "tagCursor count = " + mCount);
					Cursor itemCursor = null;
					int prevClip_id = -1;
					int clip_id = -1;
					String cropShapeValue = null;
					String scrapedTime = null;
					String title = null;
					String mimeType = null;
					String dataType = "android.intent.action.VIEW";
					String retImageUri = null;
					String imageUri = null;
					String plain_text = null;
					DateFormat sdf = new SimpleDateFormat("EEE, dd MMM yyyy");
					Date date = new Date(0);
					String key = null;
					String value = null;
					boolean isInvalidClipDataId = false;
					boolean bFirst = true;

					for (int cursorCount = 0; cursorCount < mCount+1; cursorCount++) {

						if (cursorCount != mCount) {
							tagCursor.moveToNext();
							clip_id = tagCursor.getInt(tagCursor.getColumnIndex("clipdata_id"));
							key = tagCursor.getString(tagCursor.getColumnIndex("meta_key"));
							value = tagCursor.getString(tagCursor.getColumnIndex("meta_value"));
						} else {
							clip_id = -1;
							key = null;
							value = null;
						}

						if( (prevClip_id != -1) && ( !bFirst && clip_id != prevClip_id || cursorCount == mCount)) {

							String text1 = title != null ? title : plain_text;
							String text2 = title != null ? plain_text : null;
							if( retImageUri == null) {
								retImageUri = SmartClipDB.ClipData.CLIPPED_DATA_URI.toString() + "/" + String.valueOf(prevClip_id);
							} else {
								imageUri = retImageUri;
							}

							if(!isInvalidClipDataId)
								cursor.addRow(new String[] { text1, text2, scrapedTime, imageUri, null, dataType, String.valueOf(prevClip_id), retImageUri, mimeType, null, cropShapeValue, imageUri != null ? imageUri : text1});

							title           = null;
							plain_text      = null;
							retImageUri     = null;
							cropShapeValue  = null;
							isInvalidClipDataId = false;
							scrapedTime     = null;
							imageUri        = null;

							if (cursorCount == mCount)
								break;
						}

						if (clip_id != prevClip_id) {
							SQLiteDatabase sqLiteDatabase = sHelper.getReadableDatabase();
							// This lookup has no deleted condition; soft-deleted clips are already
							// excluded by the location query.
							itemCursor = sqLiteDatabase.query("clipdata", null, "_id" + " =" + clip_id, null, null, null, null);
							if (itemCursor != null && itemCursor.getCount() > 0) {
								itemCursor.moveToNext();
								String cropImgUrl = itemCursor.getString(itemCursor.getColumnIndex("crop_image_path"));
								if (cropImgUrl != null) {
									retImageUri = Uri.parse("file://" + cropImgUrl).toString();
									mimeType = "image/*";
								} else {
									mimeType = "text/plain";
								}

								cropShapeValue = itemCursor.getString(itemCursor.getColumnIndex("crop_shape"));
								if (!("0".equalsIgnoreCase(cropShapeValue)))
									cropShapeValue = "1";

								long scrapedTimeLong = itemCursor.getLong(itemCursor.getColumnIndex("crop_time"));
								if (scrapedTimeLong > 0) {
									date.setTime(scrapedTimeLong);
									scrapedTime = sdf.format(date);
								} else {
									scrapedTime = null;
								}

							}
							else {
								Log.d("SCP", "Meta ID is exist, but there is not in clipData");
								isInvalidClipDataId =true;
							}
							if (itemCursor != null)
								itemCursor.close();
						}

						if ("title".equals(key))
							title = value;
						else if ("plain_text".equals(key))
							plain_text = value;
						else if ("file_path_drawing_memo".equals(key)) {
							if(retImageUri == null ) {
								if(value != null) {
									imageUri = Uri.parse("file://" + value).toString();
									mimeType = "image/*";
								}
							}
						}
						prevClip_id = clip_id;
						bFirst = false;
					}

					tagCursor.close();
				}

				if (cursor != null && cursor.getCount() <= 0) {
						cursor.close();
						cursor = null;
				}
				return cursor;
		}

		/**
		 * Builds the full text-tag query over tagged_meta_list: rows whose tag_value equals the
		 * quoted value, ordered by clipdata_id. With both stime and etime it also joins clipdata,
		 * keeps crop_time within the inclusive window and drops soft-deleted clips; otherwise no
		 * time or deleted condition applies.
		 */
		private String getTextTagQuery(String query, Uri uri)
		{
			String stime = uri.getQueryParameter(FINDER_SEARCH_QUERY_STIME);
			String etime = uri.getQueryParameter(FINDER_SEARCH_QUERY_ETIME);
			StringBuilder querySb = new StringBuilder();
			querySb.append("SELECT * FROM tagged_meta_list");

			if(stime != null && etime != null){
				querySb.append(" INNER JOIN clipdata" +
						" ON tagged_meta_list.clipdata_id" + 
						" = clipdata._id");
				// stime and etime go through toSqlInteger, so only parsed numbers reach the SQL
				// text.
				querySb.append(" WHERE " + "(" + "tag_value"+"="+"\""+query+"\"" + ")" 
						+" AND " + "(" + "clipdata.crop_time >= " 
						+ toSqlInteger(stime) + " AND " + "clipdata.crop_time <= "
						+ toSqlInteger(etime) + ")"
						+ " AND clipdata.deleted = 0");

				querySb.append(" ORDER BY clipdata_id ASC");
			}
			else{
				querySb.append(" WHERE tag_value" + "=\"" + query+"\"");
				querySb.append(" ORDER BY clipdata_id ASC");
		    }
			return querySb.toString();
		}

		/**
		 * Returns a complete SELECT of meta joined to clipdata and location, filtered by three
		 * parenthesized conditions (handwriting key, crop-time window, location terms), each
		 * replaced by "1" when not requested, plus deleted = 0. Returns null when the URI has no
		 * location parameter.
		 */
		private String getLocationTagWhereQuery(Uri uri)
		{
				StringBuilder querySb = null;               // return

				List<String> tags = uri.getQueryParameters(FINDER_SEARCH_QUERY_LOCATION);
				if(tags != null && tags.size() > 0){
					String stime = uri.getQueryParameter(FINDER_SEARCH_QUERY_STIME);
					String etime = uri.getQueryParameter(FINDER_SEARCH_QUERY_ETIME);

					boolean bTagCrop = stime != null;

					boolean bFilter = false;
					boolean bHandWritingSearch = false;
					String searchFilter = uri.getQueryParameter(FINDER_SEARCH_QUERY_FILTER);
					if(searchFilter != null) {
						bFilter = true;
						if(FINDER_SEARCH_QUERY_HANDWRITING.equalsIgnoreCase(searchFilter)) {
							bHandWritingSearch = true;
						}
					}

					querySb = new StringBuilder();

					querySb.append("SELECT * FROM meta");
					querySb.append(" INNER JOIN clipdata" +
							" ON meta.clipdata_id" + 
							" = clipdata._id");
					querySb.append(" INNER JOIN location" +
							" ON clipdata.location_id" + 
							" = location._id");
					querySb.append(" WHERE ");
					querySb.append("(");

					if(bFilter && bHandWritingSearch) // filter handwriting text
					{
						querySb.append("meta_key = 'dm_hand_write_text'" + ")");
					}
					else
						querySb.append("1)");

					querySb.append(" AND ");
					querySb.append("(");

					if(bTagCrop) // stime != null
						querySb.append("clipdata.crop_time >= "
								+toSqlInteger(stime) + " AND " + "clipdata.crop_time <= "
								+toSqlInteger(etime) + ")");
					else
						querySb.append("1)");

					querySb.append(" AND (");
						int queryCount = tags.size();

                        if(queryCount > 1 )
                            querySb.append("(");

                        // Every term must occur in location_info: terms "park" and "lake" append "
                        // AND ((location.location_info like '%park%') AND (location.location_info
                        // like '%lake%'))", with single quotes in terms doubled.
                        querySb.append("location.location_info" + " like" + " \'%" + tags.get(0).replace("'", "''") + "%\')");

                        if(queryCount > 1)
                        {
                            // i is advanced inside get(i++), one term per pass.
                            for(int i = 1; i < queryCount;)
                            {
                                querySb.append(" AND (");
                                querySb.append("location.location_info" + " like" + " \'%" + tags.get(i++).replace("'", "''") + "%\')");
                            }
                            querySb.append(")");
                        }

						querySb.append(" AND clipdata.deleted = 0");
					querySb.append(" ORDER BY clipdata_id ASC" );
				}
				return querySb == null ? null : querySb.toString();
		}

		/**
		 * Builds the WHERE text for the meta keyword search, starting with " WHERE ", from three
		 * parenthesized conditions: a meta_key restriction, the bracketed keyword terms from
		 * selectionArgs[0], and the crop-time window, each "1" when unused. Returns null for a
		 * null URI or when a tag search is requested without bracketed terms.
		 */
		private String getMetaWhereQuery(Uri uri, String[] selectionArgs,  boolean tagSearch)
		{
				StringBuilder mquerySb = null;
				String stime = null;
				String etime = null;

				if(uri != null) {
						QueryParser parser = new QueryParser();
					    String[] stitles = null;
					    boolean bRegex = false;

						if(selectionArgs != null){
								// Only selectionArgs[0] is parsed; it yields terms only when it
								// contains bracketed parts such as "[cat][&][dog]".
								stitles = parser.regexParser(selectionArgs[0]);
								if(stitles != null)
										bRegex = true;
						}

						if((bRegex || !tagSearch)) {
								mquerySb = new StringBuilder();

								boolean bFilter = false;
								boolean bHandWritingSearch = false;


								String searchFilter = uri.getQueryParameter(FINDER_SEARCH_QUERY_FILTER);
								if(searchFilter != null) {
										bFilter = true;

										if(FINDER_SEARCH_QUERY_HANDWRITING.equalsIgnoreCase(searchFilter)) {
												bHandWritingSearch = true;
										}
								}

								stime = uri.getQueryParameter(FINDER_SEARCH_QUERY_STIME);
								etime = uri.getQueryParameter(FINDER_SEARCH_QUERY_ETIME);

								boolean bTagCrop = stime != null;

								mquerySb.append(" WHERE ");
								mquerySb.append("(");

								// The handwriting filter wins over the keyword key set; otherwise
								// a keyword search looks only at title, plain_text and
								// dm_hand_write_text values.
								if(bFilter && bHandWritingSearch) { // filter handwriting text
										mquerySb.append("meta_key = 'dm_hand_write_text')");
								}
								else if(bRegex) { // regex search
									mquerySb.append("meta_key = 'title' OR meta_key = 'plain_text' OR ");
									mquerySb.append("meta_key = 'dm_hand_write_text')");
								}

								else										// default
									mquerySb.append("1)");

								mquerySb.append(" AND (");

								if(bRegex) {
									// Terms sit at even indexes and operators at odd ones: {"cat",
									// "AND", "dog"} gives "( meta_value LIKE '%%cat%%'AND
									// meta_value LIKE '%%dog%%')", the doubled % acting as one
									// wildcard. A non-operator at an odd index, as from
									// "[cat][dog]", makes toSqlOperator throw
									// IllegalArgumentException.
									for(int i = 0; i < stitles.length; i+=2) {
										if(stitles[i] != null)
											mquerySb.append(" meta_value LIKE '%%" + stitles[i].replace("'", "''") + "%%'");
										if(i+1 != stitles.length && stitles[i+1] != null)
											mquerySb.append(toSqlOperator(stitles[i+1]) + " ");
									}
									mquerySb.append(")");
								}
								else
									mquerySb.append("1)"); // default

								mquerySb.append(" AND ");
								mquerySb.append("(");

								// The window is inclusive at both ends and refers to clipdata,
								// which getSuggestions joins only when both stime and etime are
								// present.
								if(bTagCrop) // stime != null
									mquerySb.append("clipdata.crop_time >= "
													+ toSqlInteger(stime) + " AND " + "clipdata.crop_time <= "
													+ toSqlInteger(etime) + ")");
								else
									mquerySb.append("1)");

								if(mquerySb.length() <= 0){
									mquerySb = null;
								}
						}
				}
			return mquerySb == null ? null : mquerySb.toString();
		}

		/**
		 * Turns a numeric parameter into SQL text by parsing it as a long, so " 1700 " becomes
		 * "1700" and non-numeric text throws NumberFormatException; null becomes the literal null.
		 */
		private static String toSqlInteger(String value) {
			return value == null ? "null" : String.valueOf(Long.parseLong(value.trim()));
		}

		/**
		 * Only the exact words AND and OR, as produced by QueryParser from "&" and "|", may join
		 * keyword terms.
		 */
		private static String toSqlOperator(String operator) {
			if ("AND".equals(operator) || "OR".equals(operator))
				return operator;
			throw new IllegalArgumentException("Invalid search operator: " + operator);
		}

	  /**
	   * Splits a search string into its bracketed parts: "[cat][|][dog]" gives {"cat", "OR",
	   * "dog"}, and a string with no brackets gives null. resultList belongs to the instance and
	   * is never cleared, so each parse needs a new QueryParser, as getMetaWhereQuery creates.
	   */
	  public class QueryParser{
	        List<String> resultList = null;
	        public QueryParser()
	        {
	            resultList = new ArrayList<String>();
	        }
	        public String[] regexParser(String str)
	        {
	            // A part runs from "[" up to the "]" before the next "[", so it cannot contain
	            // "[".
	            Pattern p = Pattern.compile("\\[([^\\[]+)\\]");
	            Matcher m = p.matcher(str);

	            while (m.find()) {
	                String term = m.group(); //ex_search tag : [6778] , [&] // ex_album tag : [client_image] , [|]
	                Log.d("SearchQuery", "regexParser term : " + term);
	                // Strips only the leading "[" and trailing "]" of the match; inner characters
	                // stay.
	                term = term.replaceAll("^\\[|\\]$", ""); // delete [ and ]
	                if("&".equals(term)){
	                    resultList.add("AND");
	                }
	                else if("|".equals(term)){
	                    resultList.add("OR");
	                }
	                else{
	                    resultList.add(term);
	                }
	                Log.d("SearchQuery", "regexParser : " + term);
	            }

	            return resultList.isEmpty() ? null : resultList.toArray(new String[resultList.size()]);
	        }
	    }

        /**
         * Maps a URI to its matcher code for use as a Handler message type; null or unmatched URIs
         * give -1, which notifyCustomTrigger ignores.
         */
        private int getTriggerType(Uri uri) {
            int matchValue = -1;
            if (uri == null) {
                matchValue = -1;
            } else {
                matchValue = URI_MATCHER.match(uri);
            }
            return matchValue;
        }
        /**
         * Created with the no-argument Handler constructor, so it runs on the Looper of the thread
         * constructing the provider. Only codes 5, 6, 8 and 9 trigger the clip timestamp update;
         * messages for cliptag codes 10 and 11 arrive but match no case.
         */
        private Handler mTriggerHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                // meta and tag changes
                case 5:
                case 6:
                case 8:
                case 9:
                    Uri uri = null;
                    if (msg.obj != null) {
                        uri = (Uri)msg.obj;
                    }

                    updateClipdataTimestamp(uri);
                    break;
                }
          }
        };

        /**
         * Debounces per code: a pending message of the same type is removed before a new one is
         * posted 500 ms later, so three meta deletes within 500 ms produce one timestamp update,
         * carrying the last URI and its sync flag.
         */
        private void notifyCustomTrigger(Uri uri) {
            int type = getTriggerType(uri);
            if (type == -1) {
                return;
            }

            mTriggerHandler.removeMessages(type);

            Message msg = mTriggerHandler.obtainMessage(type, uri);
            mTriggerHandler.sendMessageDelayed(msg, 500);
        }

        /**
         * Stamps syncTime = now on clipdata rows whose syncTime is still 0, and dirty = 1 unless
         * the triggering URI came from the sync adapter. It goes through the resolver rather than
         * mDb so update() runs with the flag copied into the query, applying its dirty rule and
         * sending the clipdata notification.
         */
        private void updateClipdataTimestamp(Uri uri) {
            boolean caller_is_syncadapter = false;
            if (uri != null) {
                caller_is_syncadapter = isCallerSColudSyncAdapter(uri);
            }

            ContentValues cv = new ContentValues();
            cv.put("syncTime", System.currentTimeMillis());

            if (!caller_is_syncadapter) {
                cv.put("dirty", 1);
            }

            Uri clipdataUriTrigger = SmartClipDB.ClipData.CLIPPED_DATA_URI.buildUpon()
                    .appendQueryParameter("caller_is_syncadapter",
                            String.valueOf(caller_is_syncadapter)).build();
            getContext().getContentResolver().update(clipdataUriTrigger, cv, "syncTime" + " = 0", null);
        }

		/**
		 * Creates the static helper on first call and returns the same one afterwards for every
		 * provider instance.
		 */
		SmartClipDBOpenHelper getSmartClipDBHelper() {
	        if (sHelper == null)
	                sHelper = new SmartClipDBOpenHelper(getContext());
	        return sHelper;
	}
	    
	/**
	 * Both events send the same widget broadcast; they differ only in which relay method runs,
	 * sendSstreamItem for inserts and deleteSstream for deletes.
	 */
	private void notifyChangeDbState(int event) {
		switch (event) {
			case DB_EVENT_NEW_INSERT:
				if (mSStreamRelay != null) {
					mSStreamRelay.sendSstreamItem();
				}
				Intent updateWidgetIntent = new Intent(FAVORITEWIDGET_ACTION_DB_CHANGE);
				getContext().sendBroadcast(updateWidgetIntent);
				break;

			case DB_EVENT_DELETE:
				if (mSStreamRelay != null) {
					mSStreamRelay.deleteSstream();
				}
				Intent updateWidgetIntent2 = new Intent(FAVORITEWIDGET_ACTION_DB_CHANGE);
				getContext().sendBroadcast(updateWidgetIntent2);
				break;
			default:
				break;
		}
	}
	/**
	 * Query parameter names read by the search helpers: stime and etime bound crop_time,
	 * searchfilter selects handwriting-only results, and each location parameter is a location
	 * term.
	 */
	private final String FINDER_SEARCH_QUERY_STIME  = "stime";
	private final String FINDER_SEARCH_QUERY_ETIME  = "etime";
	private final String FINDER_SEARCH_QUERY_FILTER = "searchfilter";
	// searchfilter value(the only type can be used) : handwriting
	private final String FINDER_SEARCH_QUERY_HANDWRITING 	= "handwriting";
	private final String FINDER_SEARCH_QUERY_LOCATION 	= "location";

    private boolean mOnlyExistKeywordInMeta = false;
    /**
     * Action of the broadcast sent by notifyChangeDbState after clip inserts and deletes.
     */
    private final String FAVORITEWIDGET_ACTION_DB_CHANGE = "com.samsung.android.app.pinboard.favoritewidget.CHANGE_DB_NOTI";
}
