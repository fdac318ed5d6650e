package com.talvetra.molive.kuso.gui.edit.player;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A map of at most maxSize entries that evicts the least recently used one.
 */
public class LruCache<K, V> extends LinkedHashMap<K, V> {

    private final int maxSize;

    public LruCache(int maxSize) {
        super(16, 0.75f, true);
        this.maxSize = maxSize;
    }

    public synchronized void evictAll() {
        clear();
    }

    @Override
    protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
        return size() > maxSize;
    }
}
