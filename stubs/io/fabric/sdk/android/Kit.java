package io.fabric.sdk.android;

/** Stand-in for a crash-reporting kit (the type Fabric.with takes): records nothing. */
public class Kit {
}
