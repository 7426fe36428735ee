package com.ihs.commons.utils;

import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;

/** Stand-in for the SDK's listener list: iterated with for-each from any thread. */
public class ListenerList<T> implements Iterable<T> {

    private final CopyOnWriteArrayList<T> listeners = new CopyOnWriteArrayList<>();

    public void add(T listener) {
        listeners.addIfAbsent(listener);
    }

    @Override
    public Iterator<T> iterator() {
        return listeners.iterator();
    }
}
