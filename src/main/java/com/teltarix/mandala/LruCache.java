/*
 * Keeps at most maxSize entries, dropping the least recently accessed one when an insert pushes
 * the size past that limit.
 */
package com.teltarix.mandala;

import java.util.LinkedHashMap;
import java.util.Map;

public class LruCache<K, V> extends LinkedHashMap<K, V> {
    private final int maxSize;

    public LruCache(final int maxSize) {
        // Access order is on, so each get moves its entry to the end and the head stays least
        // recently used.
        super(maxSize + 1, 1.1f, true);
        this.maxSize = maxSize;
    }

    public V valueAt(int index) {
        // Copies all values into a new array on each call; index 0 is the least recently used
        // entry.
        return (V) values().toArray()[index];
    }

    @Override
    protected boolean removeEldestEntry(final Map.Entry<K, V> eldest) {
        // With maxSize 3, adding a fourth key evicts the entry accessed longest ago.
        return size() > maxSize;
    }
}
