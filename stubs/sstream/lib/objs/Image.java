/*
 * Stand-in for the story-stream library: the image of a story item, a file path and its size.
 */
package sstream.lib.objs;

public class Image {

    private final String path;
    private final int width;
    private final int height;
    private final String description;

    public Image(String path, int width, int height, String description) {
        this.path = path;
        this.width = width;
        this.height = height;
        this.description = description;
    }

    public String getPath() {
        return path;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
