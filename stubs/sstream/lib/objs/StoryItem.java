/*
 * Stand-in for the story-stream library: one item of a story stream, as SStreamContentManager
 * sends it to the stream app.
 */
package sstream.lib.objs;

/**
 * Holds the eleven values passed to its constructor for one story item; only the id, title, body,
 * image and time can be read back.
 */
public class StoryItem {

    private final String id;
    private final String category;
    private final String packageName;
    private final String title;
    private final String body;
    private final String link;
    private final Author author;
    private final Image image;
    private final long time;
    private final int priority;
    private final String extra;

    public StoryItem(String id, String category, String packageName, String title, String body,
            String link, Author author, Image image, long time, int priority, String extra) {
        this.id = id;
        this.category = category;
        this.packageName = packageName;
        this.title = title;
        this.body = body;
        this.link = link;
        this.author = author;
        this.image = image;
        this.time = time;
        this.priority = priority;
        this.extra = extra;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getBody() {
        return body;
    }

    public Image getImage() {
        return image;
    }

    public long getTime() {
        return time;
    }
}
