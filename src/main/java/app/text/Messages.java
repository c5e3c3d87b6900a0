package app.text;

/**
 * Texts of the exceptions thrown by the bit and file streams.
 */
public enum Messages {
    BitOutputStream_Error_ArrayFull("write to a closed bit stream"),
    PositionInputStream_mark("mark is not supported"),
    PositionInputStream_reset("reset is not supported"),
    PositionInputStream_seek("seek needs a CachedFileInputStream or BufferedFileInputStream");

    /**
     * The exception text; each constant's name tells which stream throws it.
     */
    public final String text;

    Messages(String text) {
        this.text = text;
    }
}
