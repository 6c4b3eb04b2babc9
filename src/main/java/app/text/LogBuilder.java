package app.text;

/**
 * Starts a string that callers append to.
 */
public class LogBuilder {

    public static StringBuilder start(String text) {
        return new StringBuilder(text);
    }
}
