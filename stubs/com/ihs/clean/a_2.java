package com.ihs.clean;

/** Stand-in for the SDK's memory cleaner: only the instance is used. */
public class a_2 {

    private static final a_2 INSTANCE = new a_2();

    public static a_2 a() {
        return INSTANCE;
    }
}
