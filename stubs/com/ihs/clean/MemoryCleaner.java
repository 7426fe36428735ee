package com.ihs.clean;

/** Stand-in for the SDK's memory cleaner: only the instance is used. */
public class MemoryCleaner {

    private static final MemoryCleaner INSTANCE = new MemoryCleaner();

    public static MemoryCleaner getInstance() {
        return INSTANCE;
    }
}
