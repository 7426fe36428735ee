package com.ihs.commons.notificationcenter;

import android.os.Handler;
import android.os.Looper;

import com.ihs.commons.utils.HSBundle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the SDK's event bus (HSGlobalNotificationCenter): observers by event name; a post
 * reaches a snapshot of the observers, so an observer may remove itself while it is called.
 */
public class HSGlobalNotificationCenter {

    private static final Map<String, List<INotificationObserver>> observers = new HashMap<>();

    public static synchronized void addObserver(String name, INotificationObserver observer) {
        List<INotificationObserver> list = observers.get(name);
        if (list == null) {
            list = new ArrayList<>();
            observers.put(name, list);
        }
        if (!list.contains(observer)) {
            list.add(observer);
        }
    }

    /** Removes the observer from every name. */
    public static synchronized void removeObserver(INotificationObserver observer) {
        for (List<INotificationObserver> list : observers.values()) {
            list.remove(observer);
        }
    }

    /** Posts on the caller's thread. */
    public static void sendNotification(String name) {
        sendNotification(name, (HSBundle) null);
    }

    /** Posts with a bundle on the caller's thread. */
    public static void sendNotification(String name, HSBundle bundle) {
        List<INotificationObserver> snapshot;
        synchronized (HSGlobalNotificationCenter.class) {
            List<INotificationObserver> list = observers.get(name);
            if (list == null) {
                return;
            }
            snapshot = new ArrayList<>(list);
        }
        for (INotificationObserver observer : snapshot) {
            observer.onReceive(name, bundle);
        }
    }

    /** Posts on the main thread. */
    public static void sendNotificationOnMainThread(final String name) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                sendNotification(name);
            }
        });
    }
}
