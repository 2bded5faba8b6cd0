/*
 * Stand-in for the story-stream library: hands story items to the stream app, package
 * sstream.app, as broadcasts addressed to that package, and asks it to clear the items of a
 * package and category.
 */
package sstream.lib;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import sstream.lib.objs.StoryItem;

public class SStreamContentManager {

    public static final String STREAM_PACKAGE_NAME = "sstream.app";
    public static final String ACTION_SEND_STORY_ITEM = "sstream.lib.action.SEND_STORY_ITEM";
    public static final String ACTION_DELETE_ALL_STORY_ITEMS = "sstream.lib.action.DELETE_ALL_STORY_ITEMS";

    public static final String EXTRA_ID = "id";
    public static final String EXTRA_IMAGE_PATH = "image_path";
    public static final String EXTRA_IMAGE_WIDTH = "image_width";
    public static final String EXTRA_IMAGE_HEIGHT = "image_height";
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_BODY = "body";
    public static final String EXTRA_TIME = "time";
    public static final String EXTRA_PACKAGE_NAME = "package_name";
    public static final String EXTRA_CATEGORY = "category";

    public static void sendStoryItem(Context context, StoryItem item) throws InvalidStoryItemException {
        if (TextUtils.isEmpty(item.getId())) {
            throw new InvalidStoryItemException("story item without an id");
        }
        Intent intent = new Intent(ACTION_SEND_STORY_ITEM).setPackage(STREAM_PACKAGE_NAME);
        intent.putExtra(EXTRA_ID, item.getId());
        if (item.getImage() != null) {
            intent.putExtra(EXTRA_IMAGE_PATH, item.getImage().getPath());
            intent.putExtra(EXTRA_IMAGE_WIDTH, item.getImage().getWidth());
            intent.putExtra(EXTRA_IMAGE_HEIGHT, item.getImage().getHeight());
        }
        intent.putExtra(EXTRA_TITLE, item.getTitle());
        intent.putExtra(EXTRA_BODY, item.getBody());
        intent.putExtra(EXTRA_TIME, item.getTime());
        context.sendBroadcast(intent);
    }

    public static void deleteAllStoryItemsFromStream(Context context, String packageName, String category) {
        Intent intent = new Intent(ACTION_DELETE_ALL_STORY_ITEMS).setPackage(STREAM_PACKAGE_NAME);
        intent.putExtra(EXTRA_PACKAGE_NAME, packageName);
        intent.putExtra(EXTRA_CATEGORY, category);
        context.sendBroadcast(intent);
    }
}
