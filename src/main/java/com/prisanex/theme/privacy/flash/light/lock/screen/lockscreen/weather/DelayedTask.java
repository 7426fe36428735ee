/*
 * Runs a listener once, on a Handler, after a delay measured against the wall clock, with at most
 * one post in the queue. When a post is already pending, schedule() only moves dueTime, and run()
 * reposts itself until that time has passed. cancel() zeroes dueTime rather than removing the
 * post, so the pending run() does nothing.
 */
package com.prisanex.theme.privacy.flash.light.lock.screen.lockscreen.weather;

import android.os.Handler;
import android.os.Looper;

public class DelayedTask implements Runnable {

    private Handler handler;

    private long dueTime;

    private TimerCallback listener;

    private boolean active = false;

    private boolean scheduled;

    public DelayedTask() {
        // A plain new Handler() needs a Looper on the calling thread, so threads without one fall
        // back to the main looper.
        if(Looper.myLooper() == null) {
            handler = new Handler(Looper.getMainLooper());
        } else {
            handler = new Handler();
        }
    }

    public void setListener(TimerCallback listener) {
        this.listener = listener;
    }


    public void schedule(long delay) {
        long now = System.currentTimeMillis();
        active = true;
        dueTime = now + delay;
        if (!scheduled) {
            handler.postDelayed(this, dueTime - now);
            scheduled = true;
        }
    }

    public void cancel() {
        dueTime = 0;
        active = false;
    }

    @Override
    public void run() {
        scheduled = false;
        // a zero due time means the task was cancelled
        if (dueTime != 0) {
            long now = System.currentTimeMillis();
            if (dueTime > now) {
                // rescheduled to a later time while waiting
                handler.postDelayed(this, Math.max(0, dueTime - now));
                scheduled = true;
            } else {
                active = false;
                if (listener != null) {
                    listener.onTimerFinished(this);
                }
            }
        }
    }

    public boolean isActive() {
        return active;
    }
}
