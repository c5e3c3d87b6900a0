package app.codec.bits;

/**
 * Iterator over primitive ints, without boxing.
 */
public interface IntIterator {
    boolean hasNext();

    /**
     * Gives the value as a primitive int; hasNext() tells whether another one follows.
     */
    int next();
}
