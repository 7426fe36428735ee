package com.ihs.commons.f;

import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;

/** Stand-in for the SDK's listener list: a = add; iterated with for-each from any thread. */
public class j<T> implements Iterable<T> {

    private final CopyOnWriteArrayList<T> listeners = new CopyOnWriteArrayList<>();

    public void a(T listener) {
        listeners.addIfAbsent(listener);
    }

    @Override
    public Iterator<T> iterator() {
        return listeners.iterator();
    }
}
