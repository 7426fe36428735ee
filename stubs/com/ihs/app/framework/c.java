package com.ihs.app.framework;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the SDK's GDPR consent state: b() = is a GDPR user (false here), c() = the state,
 * a(boolean) = grant or refuse consent (tells the listeners of a change), a(d) = add a listener.
 */
public class c {

    public enum b_2 {
        TO_BE_CONFIRMED, ACCEPTED, DECLINED
    }

    public interface d {
        void a(b_2 oldState, b_2 newState);
    }

    private static b_2 state = b_2.TO_BE_CONFIRMED;
    private static final List<d> listeners = new CopyOnWriteArrayList<>();

    public static boolean b() {
        return false;
    }

    public static b_2 c() {
        return state;
    }

    public static void a(boolean granted) {
        b_2 old = state;
        state = granted ? b_2.ACCEPTED : b_2.DECLINED;
        if (old != state) {
            for (d listener : listeners) {
                listener.a(old, state);
            }
        }
    }

    public static void a(d listener) {
        listeners.add(listener);
    }
}
