/*
 * Checks that clip inserts and deletes are relayed to the stream app as broadcasts. sentToStream
 * gathers every broadcast Robolectric recorded for the application, keeps those addressed to
 * package sstream.app and renders each as one line. The tests can then compare the whole ordered
 * sequence with equals.
 */
package com.samsung.android.provider.smartclip;

import static com.samsung.android.provider.smartclip.Clips.insertClip;
import static com.samsung.android.provider.smartclip.Clips.resolver;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentUris;
import android.content.Intent;
import android.content.pm.PackageInfo;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SStreamRelayTest {

    /** What was broadcast to the stream app: the story item's id, or "clear" for a clear. */
    private static List<String> sentToStream() {
        List<String> sent = new ArrayList<>();
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if ("sstream.app".equals(intent.getPackage())) {
                // A clear broadcast carries package_name but no id, so a null id marks it as a
                // clear.
                String id = intent.getStringExtra("id");
                sent.add(id == null ? "clear " + intent.getStringExtra("package_name")
                        : id + " " + intent.getStringExtra("image_path"));
            }
        }
        return sent;
    }

    @Test
    public void newestClipIsSentToTheInstalledStreamAndClearedOnDelete() {
        PackageInfo stream = new PackageInfo();
        stream.packageName = "sstream.app";
        // Registering sstream.app with the shadow package manager makes the stream app appear
        // installed. nothingIsSentWithoutTheStreamApp relies on it being absent.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(stream);

        long clip = insertClip("/clips/story.png", System.currentTimeMillis(), null);
        List<String> expected = new ArrayList<>();
        // One insert yields two broadcasts: first a clear for the pinboard package, then the item
        // with id "Pinboard_" plus the clip id and its image path.
        expected.add("clear com.samsung.android.app.pinboard");
        expected.add("Pinboard_" + clip + " /clips/story.png");
        assertEquals(expected, sentToStream());

        resolver().delete(ContentUris.withAppendedId(SmartClipDB.ClipData.CLIPPED_DATA_URI, clip), null, null);
        // Deleting the clip adds one more clear and no item.
        expected.add("clear com.samsung.android.app.pinboard");
        assertEquals(expected, sentToStream());
    }

    @Test
    public void nothingIsSentWithoutTheStreamApp() {
        insertClip("/clips/unsent.png", System.currentTimeMillis(), null);
        assertEquals(new ArrayList<String>(), sentToStream());
    }
}
