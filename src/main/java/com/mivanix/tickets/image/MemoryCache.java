/*
 * Holds bitmaps by URL string in a synchronized, access-ordered map that ImageLoader reads and
 * empties on out-of-memory.
 */
package com.mivanix.tickets.image;

import android.graphics.Bitmap;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class MemoryCache {
    /**
     * The true flag orders entries by access, least recently used first. The synchronized wrapper
     * lets pool threads and the caller's thread share the map.
     */
    private Map<String, Bitmap> cache = Collections.synchronizedMap(new LinkedHashMap<>(10, 1.5f, true));

    public MemoryCache() {
        // Passes a quarter of the maximum heap, in bytes.
        setMaxSize(Runtime.getRuntime().maxMemory() / 4);
    }

    // The size limit is not enforced
    public void setMaxSize(long j) {
    }

    public Bitmap get(String str) {

        Bitmap bitmap = null;
        try {

            // containsKey and get are separate locked calls; an absent key returns null.
            if (this.cache.containsKey(str)) {
                bitmap = this.cache.get(str);
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    public void clear() {
        try {
            this.cache.clear();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }
}
