/*
 * Wraps a posted system notification as a lock-screen item, keyed by its post time. The
 * constructor records package, tag and id and copies timestamp, count and an optional dialer
 * component from the notification. extractTitleAndText then pulls title and text from the
 * notification's extras into a given wrapper, and equals uses those along with the package to tell
 * items apart.
 */
package com.prisanex.theme.privacy.flash.light.lock.screen.lockscreen.notification;

import android.annotation.TargetApi;
import android.app.Notification;
import android.content.ComponentName;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.prisanex.theme.privacy.flash.light.lock.screen.lockscreen.UnlockRecorder;

public class NotificationInfo extends AbstractNotification {

    public String tag;
    public String packageName;
    public String title;
    public String text;
    public String key;
    public int id;
    public int count;
    public Notification notification;
    public ComponentName component;

    public NotificationInfo(String packageName, String tag, int id, Notification notification) {
        this.tag = tag;
        this.id = id;
        setNotification(packageName, notification);
    }

    /**
     * notification must not be null, since its when and number fields are read directly.
     */
    protected void setNotification(String packageName, Notification notification) {
        this.type = NotificationType.TYPE_NOTIFICATION;
        this.timestamp = notification.when;
        this.packageName = packageName;
        this.notification = notification;
        // Only packages listed in UnlockRecorder.dialerPackages get the contacts dialer component.
        // For any other package the component stays as it was, which is null after construction.
        if (UnlockRecorder.dialerPackages.contains(packageName)) {
            this.component = new ComponentName("com.android.contacts", "com.android.contacts.activities.DialtactsActivity");
        }
        // A number of 0 is treated as a single notification; any other value, such as 5, is copied
        // as is.
        if (notification.number == 0) {
            this.count = 1;
        } else {
            this.count = notification.number;
        }
        this.timestamp = notification.when;
    }

    @Override
    public String toString() {
        // Gives only the package name, so different items from one app print the same.
        return packageName;
    }

    @Override
    public boolean equals(Object obj) {
        // The base check only compares the low 32 bits of the timestamps. Two infos are equal only
        // if those match and the package, title and text also match.
        boolean result = super.equals(obj);
        if (result) {
            if (obj instanceof NotificationInfo) {
                NotificationInfo another = (NotificationInfo) obj;
                result &= TextUtils.equals(another.packageName, packageName) && TextUtils.equals(another.title, title) && TextUtils.equals(another.text, text);
            } else {
                result = false;
            }
        }
        return result;
    }

    /**
     * Fills the wrapper passed in, not this object; if the extras cannot be read, the wrapper's
     * title and text are left untouched. Empty text falls back to the ticker text.
     */
    public void extractTitleAndText(Notification nf, NotificationInfo wrapper) {
        Bundle extras = getExtras(nf);
        if (extras != null) {
            wrapper.title = getTitle(extras);
            wrapper.text = getText(extras);
            if (TextUtils.isEmpty(wrapper.text) && !TextUtils.isEmpty(nf.tickerText)) {
                wrapper.text = nf.tickerText.toString();
            }
        }
    }

    // Reads the "extras" field by reflection.
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private Bundle getExtras(Notification nf) {
        // Any failure is printed and turned into null, which extractTitleAndText treats as nothing
        // to read.
        try {
            return (Bundle) nf.getClass().getField("extras").get(nf);
        } catch (IllegalAccessException | NoSuchFieldException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The big title wins whenever it is non-empty; otherwise the plain title is used, and an empty
     * string rather than null when both are empty.
     */
    private String getTitle(Bundle extras) {
        CharSequence title = extras.getCharSequence(Notification.EXTRA_TITLE);
        CharSequence bigTitle = extras.getCharSequence(Notification.EXTRA_TITLE_BIG);
        if (!TextUtils.isEmpty(title)) {
            if (!TextUtils.isEmpty(bigTitle)) {
                return String.valueOf(bigTitle);
            } else {
                return String.valueOf(title);
            }
        } else {
            if (!TextUtils.isEmpty(bigTitle)) {
                return String.valueOf(bigTitle);
            } else {
                return "";
            }
        }
    }

    /**
     * Tries the main text, then all text lines joined by newlines, then the sub text, and returns
     * null when all are empty, unlike getTitle.
     */
    private String getText(Bundle extras) {
        CharSequence text = extras.getCharSequence(Notification.EXTRA_TEXT);
        CharSequence[] lines = extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES);
        CharSequence textLines = lines == null ? null : TextUtils.join("\n", lines);
        CharSequence subText = extras.getCharSequence(Notification.EXTRA_SUB_TEXT);
        if (!TextUtils.isEmpty(text)) {
            return text.toString();
        } else if (!TextUtils.isEmpty(textLines)) {
            return textLines.toString();
        } else if (!TextUtils.isEmpty(subText)) {
            return subText.toString();
        } else {
            return null;
        }
    }

}
