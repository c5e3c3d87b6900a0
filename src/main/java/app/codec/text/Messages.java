package app.codec.text;

import app.codec.core.Diagnostic;

/**
 * Turns codec diagnostics into exception messages.
 */
public final class Messages {
    public static String describe(Diagnostic diagnostic) {
        // String.valueOf gives "null" for a null diagnostic instead of throwing.
        return String.valueOf(diagnostic);
    }
}
