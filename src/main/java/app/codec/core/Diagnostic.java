package app.codec.core;

/**
 * A problem found while coding; its toString() is the text that the CodecException carries.
 */
public interface Diagnostic {
}
