package com.ihs.commons.notificationcenter;

import com.ihs.commons.utils.HSBundle;

/** Stand-in for the SDK's event observer (INotificationObserver). */
public interface INotificationObserver {

    void onReceive(String name, HSBundle bundle);
}
