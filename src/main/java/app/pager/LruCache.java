/*
 * Bounds a map to maxEntries through removeEldestEntry and lets callers evict the least recently
 * accessed entry early through evictOne when memory looks short.
 */
package app.pager;

import android.graphics.Bitmap;
import app.util.BitmapUtil;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Custom LRU cache implementation on a linked hash map.
 */
public class LruCache<K, V> extends LinkedHashMap<K, V> {

    private int maxEntries;
    private int capacity;

    public LruCache(int minimumCapacity, int maxEntries) {
        // Access order true makes iteration run from least to most recently accessed, so the first
        // key is always the eldest.
        super(minimumCapacity, 1.0f, true);
        capacity = minimumCapacity;
        this.maxEntries = maxEntries;
    }

    public K evictOne() {
        K r = null;
        // Below capacity nothing is evicted and null is returned.
        if(size() < capacity) { return r; }
        Object[] objs = keySet().toArray();
        // The eldest key is read as a Bitmap to estimate its size.
        Bitmap bitmap = (Bitmap) objs[0];
        int byteSize = BitmapUtil.getByteSize(bitmap);
        int freeMemoryKbytes = (int)((Runtime.getRuntime().maxMemory() - Runtime.getRuntime().totalMemory()) / 1024);
        if(size() < maxEntries) {
            // While under maxEntries, eviction is skipped when the free-heap estimate exceeds the
            // eldest bitmap's size times the slots left.
            if(freeMemoryKbytes > (byteSize * (maxEntries - size()))) {
                return r;
            }
        }
        r = (K) objs[0];
        // The value is read as a GridItem whose bitmap is cleared before removal.
        GridItem item = (GridItem) get(r);
        item.clearBitmap();
        remove(r);
        return r;
    }

    @Override
    protected boolean removeEldestEntry(Map.Entry eldest) {
        return size() > maxEntries;
    }

}
