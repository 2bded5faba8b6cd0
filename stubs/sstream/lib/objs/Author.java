/*
 * Stand-in for the story-stream library: the author of a story item.
 */
package sstream.lib.objs;

public class Author {

    private final String id;
    private final String name;

    public Author(String id, String name) {
        this.id = id;
        this.name = name;
    }
}
