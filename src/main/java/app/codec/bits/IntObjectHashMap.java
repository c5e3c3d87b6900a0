/*
 * Uses the same slot layout, growth and probing as the int-to-long map, but holds generic values
 * in an Object array. A lookup follows the probe chain from the key's home slot until it finds the
 * key or an unused slot, so an unused slot ends every search. remove2 keeps that rule by
 * reinserting the entries after a freed slot. The iterators and array views walk slots in index
 * order and use count to know when to stop.
 */
package app.codec.bits;

/**
 * Open addressing map from int to object.
 */
public final class IntObjectHashMap<E> implements java.io.Serializable {
    private int probeStep;
    private int threshold;
    private int count;

    private boolean[] used;
    private int[] keys;
    private E[] values;

    private int capacity;

    /**
     * Constructs an empty map with an initial size of ten.
     */
    public IntObjectHashMap() {
        this(10);
    }

    /**
     * Constructs an empty map with the specified initial size.
     *
     * @param size the initial size of the map
     */
    public IntObjectHashMap(int size) {
        allocate(size);
    }

    private void allocate(int size) {
        this.capacity = HashSizes.capacity(size);
        probeStep = Math.max(1, HashSizes.step(size / 3));
        threshold = (int) ((double) this.capacity * 0.75);
        clear();
        keys = new int[capacity];
        // A generic array cannot be created directly, so an Object array is cast; values leave as
        // E only through the accessors, and toValueArray returns Object[].
        values = (E[]) new Object[capacity];
    }

    private void rehash(int size) {
        int cnt = this.count;
        boolean[] u = this.used;
        int[] k = this.keys;
        E[] v = this.values;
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
     * Returns the replaced value, or null for a new key; stored values may be null, so null alone
     * does not show that the key was absent.
     */
    public E put(int key, E value) {
        if (count == threshold) {
            rehash(capacity << 1);
        }
        int pos = (key & 0x7FFFFFFF) % capacity;
        while (used[pos]) {
            if (keys[pos] == key) {
                E r = values[pos];
                values[pos] = value;
                return r;
            }
            pos = (pos + probeStep) % capacity;
        }
        used[pos] = true;
        keys[pos] = key;
        values[pos] = value;
        ++count;
        return null;
    }

    /**
     * Returns null both when the key is absent and when null was stored under it; containsKey
     * tells the two apart.
     */
    public E get(int key) {
        int pos = (key & 0x7FFFFFFF) % capacity;
        while (used[pos]) {
            if (keys[pos] == key) {
                return values[pos];
            }
            pos = (pos + probeStep) % capacity;
        }
        return null;
    }

    /**
     * Returns the removed value, or null if the key is absent. Without the reinsertion, an entry
     * that had probed past the freed slot would become unreachable, because searches stop there.
     * Each following used slot in the step chain is cleared and its entry reinserted from its home
     * slot, which may land it in the freed slot or back where it was. The walk ends at the first
     * unused slot.
     */
    public E remove2(int key) {
        int pos = (key & 0x7FFFFFFF) % capacity;
        while (used[pos]) {
            if (keys[pos] == key) {
                E old = values[pos];
                used[pos] = false;
                --count;
                // re-insert the entries following the removed slot in its probe chain
                int newIx = (pos + probeStep) % capacity;
                while (used[newIx]) {
                    int rkey = keys[newIx];
                    used[newIx] = false;
                    pos = (rkey & 0x7FFFFFFF) % capacity;
                    while (used[pos]) {
                        pos = (pos + probeStep) % capacity;
                    }
                    used[pos] = true;
                    keys[pos] = rkey;
                    values[pos] = values[newIx];
                    newIx = (newIx + probeStep) % capacity;
                }
                return old;
            }
            pos = (pos + probeStep) % capacity;
        }
        return null;
    }

    public boolean containsKey(int key) {
        int pos = (key & 0x7FFFFFFF) % capacity;
        while (used[pos]) {
            if (keys[pos] == key) {
                return true;
            }
            pos = (pos + probeStep) % capacity;
        }
        return false;
    }

    public void clear() {
        count = 0;
        used = new boolean[capacity];
    }

    public boolean isEmpty() {
        return getCount() == 0;
    }

    public int getCount() {
        return count;
    }

    /**
     * next scans forward from the last slot it returned to the next used one, and hasNext stops
     * once count entries have come out; the two agree only while the map is unchanged.
     */
    public java.util.Iterator<E> iterator() {
        return new java.util.Iterator<E>() {
            int returned = 0;
            int cursor = -1;

            @Override
            public boolean hasNext() {
                return returned < count;
            }

            @Override
            public E next() throws java.util.NoSuchElementException {
                while (++cursor < used.length) {
                    if (used[cursor]) {
                        ++returned;
                        return values[cursor];
                    }
                }
                throw new java.util.NoSuchElementException();
            }

            @Override
            public void remove() throws UnsupportedOperationException {
                throw new UnsupportedOperationException();
            }
        };
    }

    /**
     * Key counterpart of iterator, with the same slot scan and count check, returning primitive
     * ints.
     */
    public IntIterator keyIterator() {
        return new IntIterator() {
            int returned = 0;
            int cursor = -1;

            @Override
            public boolean hasNext() {
                return returned < count;
            }

            @Override
            public int next() throws java.util.NoSuchElementException {
                while (++cursor < used.length) {
                    if (used[cursor]) {
                        ++returned;
                        return keys[cursor];
                    }
                }
                throw new java.util.NoSuchElementException();
            }
        };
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

    /**
     * Values come out in slot order, the same order as toKeyArray, so r[i] pairs with the i-th key
     * while the map is unchanged.
     */
    public Object[] toValueArray() {
        Object[] r = new Object[count];
        int i = 0;
        for (int j = 0; j < used.length; j++) {
            if (used[j] == false)
                continue;
            r[i++] = values[j];
        }
        return r;
    }
}
