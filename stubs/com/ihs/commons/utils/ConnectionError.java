package com.ihs.commons.utils;

/** Stand-in for the SDK's error value of a failed HTTP connection: the reason, as toString(). */
public class ConnectionError {

    private final String message;

    public ConnectionError(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return message;
    }
}
