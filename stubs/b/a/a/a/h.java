package b.a.a.a;

/** Stand-in for a crash-reporting kit (the type Fabric.with takes): records nothing. */
public class h {
}
