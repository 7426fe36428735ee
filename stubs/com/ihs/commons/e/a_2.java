package com.ihs.commons.e;

import android.os.Handler;
import android.os.Looper;

import com.ihs.commons.f.b_2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the SDK's event bus (HSGlobalNotificationCenter): observers by event name; a post
 * reaches a snapshot of the observers, so an observer may remove itself while it is called.
 */
public class a_2 {

    private static final Map<String, List<c>> observers = new HashMap<>();

    /** addObserver */
    public static synchronized void a(String name, c observer) {
        List<c> list = observers.get(name);
        if (list == null) {
            list = new ArrayList<>();
            observers.put(name, list);
        }
        if (!list.contains(observer)) {
            list.add(observer);
        }
    }

    /** Removes the observer from every name. */
    public static synchronized void a(c observer) {
        for (List<c> list : observers.values()) {
            list.remove(observer);
        }
    }

    /** Posts on the caller's thread. */
    public static void a(String name) {
        a(name, (b_2) null);
    }

    /** Posts with a bundle on the caller's thread. */
    public static void a(String name, b_2 bundle) {
        List<c> snapshot;
        synchronized (a_2.class) {
            List<c> list = observers.get(name);
            if (list == null) {
                return;
            }
            snapshot = new ArrayList<>(list);
        }
        for (c observer : snapshot) {
            observer.a(name, bundle);
        }
    }

    /** Posts on the main thread. */
    public static void b(final String name) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                a(name);
            }
        });
    }
}
