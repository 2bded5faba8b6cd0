/*
 * Mirrors the newest clip from the clip-data provider into a story stream through
 * SStreamContentManager, keeping one story item for PINBOARD_PACKAGE_NAME. The constructor checks
 * once whether SSTREAM_PACKAGE_NAME is installed; if it is not, both public entry points return
 * false and do nothing. sendSstreamItem() sends the newest clip and records its _ID in
 * sStreamLatestId, and deleteSstream() clears the stream once that row is gone. Each send deletes
 * earlier items first.
 */
package com.samsung.android.provider.smartclip;

import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;

import sstream.lib.InvalidStoryItemException;
import sstream.lib.SStreamContentManager;
import sstream.lib.objs.Author;
import sstream.lib.objs.Image;
import sstream.lib.objs.StoryItem;

/**
 * Relays the most recent clip to S Stream.
 */
public class SStreamRelay {

    private final String PINBOARD_PACKAGE_NAME = "com.samsung.android.app.pinboard";
    private final String SSTREAM_PACKAGE_NAME = "sstream.app";

    /**
     * Holds the _ID of the last clip sent; -1 means none, so deleteSstream() then finds no
     * matching row and clears the stream.
     */
    private long sStreamLatestId = -1;
    
    /**
     * Fixed at construction, so a later install or removal is not seen by this instance.
     */
    private boolean bSStreamEnabled = false;

    private Context mContext = null;

    /**
     * SStreamRelay Constructor
     *
     * @param context
     *
     */
    SStreamRelay(Context context) {
        mContext = context;

        // check whether sstream is installed
        PackageManager pm = mContext.getPackageManager();
        // getPackageInfo throws NameNotFoundException for a missing package, and that exception is
        // the only signal used here.
        try {
            pm.getPackageInfo(SSTREAM_PACKAGE_NAME,
                    PackageManager.GET_META_DATA);
            // sstream is installed.
            bSStreamEnabled = true;
        } catch (PackageManager.NameNotFoundException e) {
            // sstream is not installed
            bSStreamEnabled = false;
        }
    }

    /**
     * sendSstreamItem
     *
     * @return boolean
     */
    boolean sendSstreamItem() {

        if (bSStreamEnabled == false) {
            return false;
        }

        String[] projection = new String[] {
                SmartClipDB.ClipData._ID,
                "crop_image_path"
        };

        long recentId = -1;
        String filePath = null;
        Cursor cursor = mContext.getContentResolver().query(SmartClipDB.ClipData.CLIPPED_DATA_URI,
                projection, null, null, "crop_time" + " DESC");

        // When the cursor is null or empty, nothing is sent, yet the method still returns true.
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            recentId = cursor.getLong(cursor.getColumnIndex(SmartClipDB.ClipData._ID));
            filePath = cursor
                    .getString(cursor.getColumnIndex("crop_image_path"));
            Log.d("SCP","recentId , sStreamLatestId ="+recentId+", "+sStreamLatestId);
            // Returns false when the newest clip is the one already sent, e.g. recentId 7 with
            // sStreamLatestId 7, or when it has no cropped image path.
            if (sStreamLatestId == recentId || filePath == null) {
                // no item to send
                cursor.close();
                return false;
            }
            // The id is recorded before sending, so a send that fails is not retried for the same
            // clip.
            sStreamLatestId = recentId;
            // send item to s stream
            sendSstreamItem(sStreamLatestId, filePath);
        }
        if (cursor != null) {
            cursor.close();
        }

        return true;
    }

    /**
     * delete recently add sstream item
     *
     * @return boolean
     */
    boolean deleteSstream() {

        if (bSStreamEnabled == false) {
            return false;
        }

        //
        // check whether sStreamLatestId is delete by user
        //
        String selection = SmartClipDB.ClipData._ID + " = " + String.valueOf(sStreamLatestId);
        String[] projection = new String[] {
                SmartClipDB.ClipData._ID
        };

        // Selects the row whose _ID equals sStreamLatestId; no row means the clip was removed from
        // the provider, so all stream items are deleted and the id resets to -1.
        Cursor cursor = null;
        try {
            cursor = mContext.getContentResolver().query(SmartClipDB.ClipData.CLIPPED_DATA_URI,
                    projection, selection, null, SmartClipDB.ClipData._ID + " ASC");

            if (cursor != null && cursor.getCount() > 0) {
                Log.d("SCP","there is not sStreamLatestId in delete query, "+sStreamLatestId);
                // user does not delete sstream item
            } else {
                // user delete sstream item directly
                Log.d("SCP","sStreamLatestId shold be deleted now. id = "+sStreamLatestId);
                deleteAllSstreamItems();
                sStreamLatestId = -1;
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return true;
    }

    /**
     * send clip item to s stream
     *
     * @param postfixID
     *            postfix for the story item id
     * @param srcFilePath
     *            file path to show in s stream
     *
     * @return boolean
     */
    boolean sendSstreamItem(long postfixID, String srcFilePath) {

        int defaultSize = mContext.getResources().getInteger(R.integer.sstream_default_image_size);

        // Math.random() lies in [0,1), so each side falls between defaultSize and 2*defaultSize-1;
        // with 100 that is 100 to 199.
        int width = (int) (Math.random() * defaultSize) + defaultSize;
        int height = (int) (Math.random() * defaultSize) + defaultSize;

        Image image = new Image(srcFilePath, width, height, null);

        String sAuthorID = "Scrapbook";
        Author author = new Author(sAuthorID, null);

        String sTitle = "";
        String sBody = "body test";

        // remove previous story items first
        deleteAllSstreamItems();

        // The story id is "Pinboard_" plus the clip id, e.g. Pinboard_7, and the time passed is
        // the current epoch time in whole seconds.
        StoryItem storyItem = new StoryItem("Pinboard_" + String.valueOf(postfixID),
                "samsung.personal",
                PINBOARD_PACKAGE_NAME, sTitle, sBody,
                null, author, image, System.currentTimeMillis() / 1000, 0, null);

        // send story item to s stream
        try {
            // InvalidStoryItemException is only printed, so the method returns true whether or not
            // the item was accepted.
            SStreamContentManager.sendStoryItem(mContext, storyItem);
        } catch (InvalidStoryItemException e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * remove sstream item from sstream
     *
     * @return boolean
     */
    boolean deleteAllSstreamItems() {

        // Only NullPointerException is caught; the method returns true on every path that
        // completes.
        try {
            // delete all story items of this package from s stream
            SStreamContentManager.deleteAllStoryItemsFromStream(mContext, PINBOARD_PACKAGE_NAME,
                    "samsung.personal");
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return true;
    }

}
