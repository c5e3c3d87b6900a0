package app.codec.bits;

import java.util.HashMap;

/**
 * Map keyed by a primitive long; get() gives null for a key that was never put.
 */
public class LongMap<V> {
    private final HashMap<Long, V> map = new HashMap<Long, V>();

    public V get(long key) {
        // The long key is boxed to a Long on every get and put.
        return map.get(key);
    }

    public V put(long key, V value) {
        return map.put(key, value);
    }
}
