/*
 * Gathers the content URIs of the clip provider, all under one authority string, each parsed once
 * when its nested class is initialised. Every nested class implements BaseColumns, so _ID is
 * available as a column name, as SStreamRelay relies on with ClipData.
 */
package com.samsung.android.provider.smartclip;

import android.net.Uri;
import android.provider.BaseColumns;

public class SmartClipDB {


    public static final class ClipData implements BaseColumns {
        /**
         * SStreamRelay queries this URI with the columns _ID, crop_image_path and crop_time; the
         * last two are written as plain strings there, not constants here.
         */
        public static final Uri CLIPPED_DATA_URI = Uri.parse("content://"
                + "com.samsung.android.SmartClip" + "/clipdata");
    }

    public static final class Category implements BaseColumns {
        public static final Uri CATEGORY_URI = Uri.parse("content://"
                + "com.samsung.android.SmartClip" + "/category");
    }

    public static final class Meta implements BaseColumns {
        public static final Uri META_URI = Uri.parse("content://"
                + "com.samsung.android.SmartClip" + "/meta");
    }

    public static final class Tag implements BaseColumns {
        public static final Uri TAG_URI =
                Uri.parse("content://" + "com.samsung.android.SmartClip" + "/tag");
    }

    public static final class ClipTag implements BaseColumns {
        public static final Uri CLIP_TAG_URI =
                Uri.parse("content://" + "com.samsung.android.SmartClip" + "/cliptag");
    }

    public static final class Location implements BaseColumns {
        public static final Uri LOCATION_URI = Uri
                .parse("content://" + "com.samsung.android.SmartClip" + "/location");

    }

    /**
     * Extras keeps several URIs side by side in one class, so Extras._ID is only the inherited
     * BaseColumns name and not tied to any one path.
     */
    public static final class Extras implements BaseColumns {
        public static final Uri LOCATION_CLIPDATA_URI = Uri
                .parse("content://" + "com.samsung.android.SmartClip" + "/location_clipdata");

        /**
         * Each URI differs only in its last path segment, and the authority is repeated as a
         * literal in every field, so changing it means editing each one.
         */
        public static final Uri LOCATION_CHANGED_URI = Uri.parse("content://"
                + "com.samsung.android.SmartClip" + "/location_changed");
        
        public static final Uri TAG_CHANGED_URI = Uri.parse("content://"
                + "com.samsung.android.SmartClip" + "/tag_changed");


        public static final Uri PROVIDER_INFO_URI = Uri.parse("content://"
                + "com.samsung.android.SmartClip" + "/providerinfo");

        public static final Uri TAGGED_META_LIST_URI = Uri.parse("content://"
                + "com.samsung.android.SmartClip" + "/tagged_meta_list");

        public static final Uri TAGGED_CONTENTS_LIST_URI = Uri.parse("content://"
                + "com.samsung.android.SmartClip" + "/tagged_contents_list");
        
        public static final Uri FAVORITE_CONTENTS_LIST_URI = Uri.parse("content://"
                + "com.samsung.android.SmartClip" + "/favorite_contents_list");
        
        public static final Uri TAG_LIST_URI = Uri.parse("content://"
                + "com.samsung.android.SmartClip" + "/tag_list");

                
    }
}
