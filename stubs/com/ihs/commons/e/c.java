package com.ihs.commons.e;

import com.ihs.commons.f.b_2;

/** Stand-in for the SDK's event observer (INotificationObserver): a = onReceive(name, bundle). */
public interface c {

    void a(String name, b_2 bundle);
}
