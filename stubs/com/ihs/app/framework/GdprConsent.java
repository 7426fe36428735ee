package com.ihs.app.framework;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the SDK's GDPR consent state: isGDPRUser() is false here; setGDPRConsentGranted
 * grants or refuses consent and tells the listeners of a change.
 */
public class GdprConsent {

    public enum GDPRState {
        TO_BE_CONFIRMED, ACCEPTED, DECLINED
    }

    public interface GDPRStateListener {
        void onGDPRStateChanged(GDPRState oldState, GDPRState newState);
    }

    private static GDPRState state = GDPRState.TO_BE_CONFIRMED;
    private static final List<GDPRStateListener> listeners = new CopyOnWriteArrayList<>();

    public static boolean isGDPRUser() {
        return false;
    }

    public static GDPRState getGDPRState() {
        return state;
    }

    public static void setGDPRConsentGranted(boolean granted) {
        GDPRState old = state;
        state = granted ? GDPRState.ACCEPTED : GDPRState.DECLINED;
        if (old != state) {
            for (GDPRStateListener listener : listeners) {
                listener.onGDPRStateChanged(old, state);
            }
        }
    }

    public static void addGDPRStateListener(GDPRStateListener listener) {
        listeners.add(listener);
    }
}
