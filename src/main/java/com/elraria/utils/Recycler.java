package com.elraria.utils;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;

/**
 * A pool of values kept apart by key, so a value is only handed back for the key it was
 * recycled under.
 */
public class Recycler<K, V> {
    private final Map<K, Deque<V>> pools = new HashMap<K, Deque<V>>();

    /**
     * Puts value in the pool of key, to be taken back later by reuse(key).
     */
    public void recycle(K key, V value) {
        Deque<V> pool = pools.get(key);
        if (pool == null) {
            pool = new ArrayDeque<V>();
            pools.put(key, pool);
        }
        pool.push(value);
    }

    /**
     * Takes one value out of the pool of key, the last one recycled first, or null when that pool
     * is empty.
     */
    public V reuse(K key) {
        Deque<V> pool = pools.get(key);
        return pool == null ? null : pool.poll();
    }
}
