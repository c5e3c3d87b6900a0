/*
 * Open-addressing map from int keys to long values in parallel arrays, with a used flag per slot.
 * A key's home slot is its sign-cleared value modulo capacity, and collisions step forward by
 * probeStep; both sizes come from HashSizes. Once count reaches the 75% threshold, put rehashes
 * with a requested size of twice the capacity. There is no removal, and get2 throws instead of
 * returning a sentinel.
 */
package app.codec.bits;

public final class IntLongHashMap implements java.io.Serializable {
    /**
     * One instance, built when the class loads, is thrown by every failed get2.
     */
    private static java.util.NoSuchElementException NOT_FOUND = new java.util.NoSuchElementException("This is static exception, there is no stack trace available. It is thrown by get() method.");
    private int probeStep;
    private int threshold;
    private int count;

    private boolean[] used;
    private int[] keys;
    private long[] values;

    private int capacity;

    /**
     * Constructs an empty map with an initial size of ten.
     */
    public IntLongHashMap() {
        this(10);
    }

    /**
     * Constructs an empty map with the specified initial size.
     *
     * @param size the initial size of the map
     */
    public IntLongHashMap(int size) {
        allocate(size);
    }

    private void allocate(int size) {
        this.capacity = HashSizes.capacity(size);
        probeStep = Math.max(1, HashSizes.step(size / 3));
        threshold = (int) ((double) this.capacity * 0.75);
        // clear must run after capacity is set, because it sizes the used array from it; it also
        // zeroes count.
        clear();
        keys = new int[capacity];
        values = new long[capacity];
    }

    /**
     * The old arrays are set aside and fresh ones allocated. Each used entry is reinserted without
     * a duplicate check, since its key is already unique, and count is restored because allocate
     * reset it.
     */
    private void rehash(int size) {
        int cnt = this.count;
        boolean[] u = this.used;
        int[] k = this.keys;
        long[] v = this.values;
        allocate(size);
        for (int i = 0; i < u.length; i++) {
            if (u[i] == false)
                continue;
            int key = k[i];
            int pos = (key & 0x7FFFFFFF) % capacity;
            while (used[pos]) {
                pos = (pos + probeStep) % capacity;
            }
            used[pos] = true;
            keys[pos] = key;
            values[pos] = v[i];
        }
        this.count = cnt;
    }

    /**
     * Returns true when the key existed and its value was replaced, false when a new slot was
     * filled. Key -1 starts its probe at 0x7FFFFFFF % capacity.
     */
    public boolean put(int key, long value) {
        if (count == threshold) {
            rehash(capacity << 1);
        }
        int pos = (key & 0x7FFFFFFF) % capacity;
        while (used[pos]) {
            if (keys[pos] == key) {
                values[pos] = value;
                return true;
            }
            pos = (pos + probeStep) % capacity;
        }
        used[pos] = true;
        keys[pos] = key;
        values[pos] = value;
        ++count;
        return false;
    }

    public long get2(int key) {
        int pos = (key & 0x7FFFFFFF) % capacity;
        while (used[pos]) {
            if (keys[pos] == key) {
                return values[pos];
            }
            pos = (pos + probeStep) % capacity;
        }
        throw NOT_FOUND;
    }

    public void clear() {
        count = 0;
        used = new boolean[capacity];
    }

    /**
     * @return array copy of keys in the collection
     */
    public int[] toKeyArray() {
        int[] r = new int[count];
        int i = 0;
        for (int j = 0; j < used.length; j++) {
            if (used[j] == false)
                continue;
            r[i++] = keys[j];
        }
        return r;
    }
}
