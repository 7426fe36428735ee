package com.ihs.app.alerts;

/** Stand-in for the SDK's alert manager (rate/update prompts at session start): shows nothing. */
public class a_2 {

    public static void a() {
    }
}
