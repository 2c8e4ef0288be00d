package com.obvaren.emicall.cache.contact;

import com.obvaren.emicall.models.ContactItem;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * LRU cache in which every entry counts PER_SIZE (1024) units whatever its content. maxSize / 1024
 * is therefore the entry limit; the 4 MB fallback allows 4096 entries.
 */
public final class LruContactCache implements ContactStore {

    private final LinkedHashMap<String, ContactItem> map;
    /**
     * Size of this cache in units.
     */
    private int currentSize;
    private final int PER_SIZE = 1024;

    /**
     * Maximum size of this cache in units.
     */
    private final int maxSize;

    /**
     * @param maxSize the maximum sum of the sizes of the entries in this cache;
     *                values &lt;= 0 fall back to 4 MB.
     */
    public LruContactCache(int maxSize) {
        if (maxSize <= 0) {
            maxSize = 1024 * 1024 * 4;
        }

        this.maxSize = maxSize;
        // Access order is on, so the map's iterator starts at the least recently used entry, which
        // trimToSize evicts first.
        this.map = new LinkedHashMap<String, ContactItem>(0, 0.75f, true);
    }

    /**
     * Returns the value for {@code key} if it exists in the cache. If a value
     * was returned, it is moved to the head of the queue. This returns null if
     * a value is not cached.
     */
    @Override
    public final ContactItem get(String key) {

        if (key == null) {
            throw new NullPointerException("key == null");
        }

        ContactItem mapValue;
        synchronized (this) {
            mapValue = map.get(key);
            if (mapValue != null) {
                return mapValue;
            }
        }

        return mapValue;
    }


    /**
     * Caches {@code value} for {@code key}. The value is moved to the head of
     * the queue.
     *
     * @return always true.
     */
    @Override
    public final boolean put(String key, ContactItem value) {
        if (key == null || value == null) {
            throw new NullPointerException("key == null || value == null");
        }

        ContactItem previous;
        synchronized (this) {
            // Size is added before the put and taken back on a replace, so re-putting an existing
            // key leaves the size unchanged.
            currentSize += PER_SIZE;
            previous = map.put(key, value);
            if (previous != null) {
                currentSize -= PER_SIZE;
            }
        }

        //执行清除的过程
        trimToSize(maxSize);

        return true;
    }

    /**
     * Remove the eldest entries until the total of remaining entries is at or
     * below the requested size.
     *
     * @param maxSize the maximum size of the cache before returning. May be -1
     *                to evict even 0-sized elements.
     */
    private void trimToSize(int maxSize) {
        while (true) {
            String key;
            ContactItem value;
            synchronized (this) {
                // A negative size, or leftover size on an empty map, is reset to 0 rather than
                // looping.
                if (currentSize < 0 || (map.isEmpty() && currentSize != 0)) {
                    currentSize = 0;
                    break;
                }

                if (currentSize <= maxSize || map.isEmpty()) {
                    break;
                }

                Map.Entry<String, ContactItem> toEvict = map.entrySet().iterator().next();
                if (toEvict == null) {
                    break;
                }

                key = toEvict.getKey();
                value = toEvict.getValue();
                map.remove(key);
                //TODO 应增加真实的key-value所占用的字节数
                currentSize -= PER_SIZE;
            }
        }
    }

    /**
     * Removes the entry for {@code key} if it exists.
     *
     * @return the previous value mapped by {@code key}.
     */
    @Override
    public final ContactItem remove(String key) {
        if (key == null) {
            throw new NullPointerException("key == null");
        }

        ContactItem previous;
        synchronized (this) {
            previous = map.remove(key);
            if (previous != null) {
                currentSize -= PER_SIZE;
            }
        }

        return previous;
    }


    /**
     * Clear the cache.
     */
    @Override
    public final void evictAll() {
        // With -1 every entry exceeds the limit, so the loop removes entries until the map is
        // empty.
        trimToSize(-1);
    }

    @Override
    public synchronized final String toString() {
        return String.format("ContactCache[maxSize=%d]", maxSize);
    }

}
