package com.ihs.app.alerts;

/** Stand-in for the SDK's alert manager (rate/update prompts at session start): shows nothing. */
public class Alerts {

    public static void showAlerts() {
    }
}
