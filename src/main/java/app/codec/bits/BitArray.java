/*
 * Fixed-size bit set over an int array: index >>> 5 picks the word and index & 31 the bit, so bit
 * 37 is bit 5 of word 1.
 */
package app.codec.bits;

public final class BitArray implements java.io.Serializable {
    private int[] bits;

    public BitArray(int size) {
        // Example: size 33 gives (32>>5)+1 = 2 words.
        bits = new int[(((size - 1) >> 5) + 1)];  // (size-1)/32+1
    }

    public final boolean get(int index) {
        return (bits[index >>> 5] & (1 << (index & 31))) != 0;
    }

    public final void set(int index) {
        bits[index >>> 5] |= (1 << (index & 31));
    }
}
