/*
 * Holds elements as WeakHashMap keys, so each one drops out once nothing else references it
 * strongly; add and remove lock on a private object.
 */
package com.bytedance.common.utility.collection;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.WeakHashMap;

public class WeakSet<E> implements Iterable<E> {
    private final WeakHashMap<E, Object> map;
    private final Object lock;

    public WeakSet() {
        super();
        this.map = new WeakHashMap<>();
        this.lock = new Object();
    }

    public boolean add(E e) {
        synchronized(this.lock) {
            // put returns the previous value, which is TRUE for any present key, so null means the
            // element is new.
            return this.map.put(e, Boolean.TRUE) == null;
        }
    }

    public boolean remove(Object o) {
        synchronized(this.lock) {
            return this.map.remove(o) != null;
        }
    }

    public boolean isEmpty() {
        return this.map.isEmpty();
    }

    public int size() {
        return this.map.size();
    }

    @Override
    public Iterator<E> iterator() {
        // The copy holds strong references, so elements can't be collected in the middle of
        // iteration.
        ArrayList<E> snapshot = new ArrayList<E>(this.map.size());
        Iterator<E> keyIterator = this.map.keySet().iterator();
        while(keyIterator.hasNext()) {
            E e = keyIterator.next();
            if(e == null) {
                continue;
            }

            snapshot.add(e);
        }

        return snapshot.iterator();
    }
}
