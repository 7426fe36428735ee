package com.ihs.commons.f;

/** Stand-in for the SDK's error value of a failed HTTP connection: the reason, as toString(). */
public class d {

    private final String message;

    public d(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return message;
    }
}
