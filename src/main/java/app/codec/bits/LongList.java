package app.codec.bits;

import java.util.Arrays;

/**
 * Growable list of primitive longs; only the first size slots are valid.
 */
public final class LongList {
    long[] t;
    int size;

    /**
     * Constructs an empty list with an initial capacity of ten.
     */
    public LongList() {
        this(10);
    }

    /**
     * Constructs an empty list with the specified initial capacity.
     *
     * @param size the initial capacity of the list
     */
    public LongList(int size) {
        t = new long[size];
        this.size = 0;
    }

    /**
     * Increases the capacity of the <tt>LongList</tt> instance, if necessary,
     * to ensure that it can hold at least the number of elements specified by the minimum capacity argument.
     *
     * @param capacity the desired minimum capacity
     */
    private void ensureCapacity(int capacity) {
        int oldCapacity = t.length;
        if (capacity > oldCapacity) {
            long[] o = t;
            // Grows by half plus one, e.g. 10 becomes 16, or straight to the requested capacity if
            // that is larger.
            int newCapacity = (oldCapacity * 3) / 2 + 1;
            if (newCapacity < capacity) {
                newCapacity = capacity;
            }
            t = new long[newCapacity];
            // Copies only the live elements.
            System.arraycopy(o, 0, t, 0, size);
        }
    }

    public void add(long newElement) {
        ensureCapacity(this.size + 1);
        t[this.size++] = newElement;
    }

    public long get(int index) {
        if (index < 0 || index >= this.size) {
            throw new ArrayIndexOutOfBoundsException(index);
        }
        return t[index];
    }

    /**
     * @return first element whoch was added to the list.
     */
    public long first() {
        if (this.size == 0) {
            throw new ArrayIndexOutOfBoundsException();
        }
        return t[0];
    }

    public long last() {
        // No bounds check here; on an empty list this throws for index -1.
        return t[this.size - 1];
    }

    public int getSize() {
        return size;
    }

    public void sort() {
        // Sorts only the live part, so unused slots do not enter the order.
        Arrays.sort(t, 0, size);
    }

    /**
     * Returns a new array trimmed to size.
     */
    public long[] toArray() {
        long[] result = new long[size];
        System.arraycopy(this.t, 0, result, 0, size);
        return result;
    }
}
