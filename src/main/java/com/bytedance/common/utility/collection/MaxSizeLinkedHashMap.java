package com.bytedance.common.utility.collection;

import java.util.LinkedHashMap;
import java.util.Map;

public class MaxSizeLinkedHashMap<K, V> extends LinkedHashMap<K, V> {
    private static final long serialVersionUID = 3805937866184666407L;
    final int mMaxSize;

    public MaxSizeLinkedHashMap(int maxSize, int capacity) {
        this(maxSize, capacity, false);
    }

    public MaxSizeLinkedHashMap(int maxSize, int capacity, boolean isOrdered) {
        // isOrdered true gives access order: get() and put() move an entry to the end, so the eldest
        // entry is always the least recently used one. Otherwise entries keep their insertion order.
        super(capacity, 0.75f, isOrdered);
        this.mMaxSize = maxSize;
        if(maxSize <= 0) {
            throw new IllegalArgumentException("maxSize <= 0");
        }

    }

    @Override
    protected boolean removeEldestEntry(Map.Entry<K, V> entry) {
        boolean isAboveMax;
        // Checked after each insert. For example, with maxSize 2, put a, put b, get a, put c
        // evicts b in access order and a in insertion order.
        if(this.size() > this.mMaxSize) {
            isAboveMax = true;
        }
        else {
            isAboveMax = false;
        }

        return isAboveMax;
    }
}
