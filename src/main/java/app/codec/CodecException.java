/*
 * Checked exception for the codec layer, created from a message, a cause, or a Diagnostic whose
 * text comes from Messages.describe; wrap turns any throwable into one.
 */
package app.codec;

import app.codec.core.Diagnostic;
import app.codec.text.Messages;

public class CodecException extends java.lang.Exception {
    public CodecException() {
    }

    /**
     * A RuntimeException whose cause is a CodecException yields that cause, and any other
     * RuntimeException is rethrown unchanged. A CodecException is returned as is, and anything
     * else becomes the cause of a new one.
     */
    public static final CodecException wrap(final Throwable t) {
        if (t instanceof RuntimeException) {
            RuntimeException re = (RuntimeException) t;
            if (re.getCause() instanceof CodecException) {
                return (CodecException) re.getCause();
            } else {
                throw re;
            }
        } else if (t instanceof CodecException) {
            return (CodecException) t;
        } else {
            return new CodecException(t);
        }
    }

    public CodecException(final java.lang.String message) {
        super(message);
    }

    public CodecException(final java.lang.Throwable cause) {
        super(cause);
    }

    public CodecException(final Diagnostic source) {
        super(Messages.describe(source));
    }
}
