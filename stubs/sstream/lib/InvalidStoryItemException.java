/*
 * Stand-in for the story-stream library: the checked exception that SStreamContentManager throws
 * for a story item that the stream cannot take.
 */
package sstream.lib;

public class InvalidStoryItemException extends Exception {

    public InvalidStoryItemException(String message) {
        super(message);
    }
}
