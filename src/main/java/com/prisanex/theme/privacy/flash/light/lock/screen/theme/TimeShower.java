/*
 * Shows the current hour, minute, AM/PM marker and date in child views. updateTime() refreshes
 * them after inflation, on attach and whenever a listener fires. registerListeners() hooks up a
 * time broadcast receiver and a system settings observer, both of which call updateTime().
 * unregisterListeners() releases them, and the registered flag makes a repeated call of either one
 * do nothing. Any child view may be missing, since text and size are set through null-checking
 * helpers.
 */
package com.prisanex.theme.privacy.flash.light.lock.screen.theme;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prisanex.theme.privacy.flash.light.lock.screen.R;
import com.prisanex.theme.privacy.flash.light.lock.screen.util.DensityUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class TimeShower extends RelativeLayout {

    public TextView hourView;
    public TextView minuteView;
    public TextView meridiemView;
    public TextView colonView;
    public TextView dateView;

    /**
     * Bound to the main looper, so the settings observer's callbacks, and the view updates they
     * make, run on the UI thread.
     */
    protected Handler handler = new Handler(Looper.getMainLooper());
    private BroadcastReceiver timeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateTime();
        }
    };
    private ContentObserver timeObserver = new ContentObserver(handler) {
        @Override
        public void onChange(boolean selfChange) {
            updateTime();
        }
    };
    private boolean registered = false;

    public TimeShower(Context context) {
        this(context, null);
    }

    public TimeShower(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        hourView = findViewById(R.id.time_hour);
        minuteView = findViewById(R.id.time_minute);
        colonView = findViewById(R.id.time_colon);
        meridiemView = findViewById(R.id.time_meri);
        dateView = findViewById(R.id.date);
        // Smaller clock text on narrow screens
        if (DensityUtils.getScreenWidth(getContext()) <= 540) {
            // setTextSize(float) interprets 60 as scaled pixels.
            setViewTextSize(hourView, 60f);
            setViewTextSize(minuteView, 60f);
            setViewTextSize(meridiemView, 60f);
            setViewTextSize(colonView, 60f);
        }
        updateTime();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        updateTime();
    }

    public void updateTime() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());

        // One formatter in the default locale is reused by switching patterns. The date pattern
        // gives text such as "Mon, Jan 05".
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat();
        simpleDateFormat.applyPattern("HH");
        setViewText(hourView, simpleDateFormat.format(calendar.getTime()));

        simpleDateFormat.applyPattern("mm");
        setViewText(minuteView, simpleDateFormat.format(calendar.getTime()));

        simpleDateFormat.applyPattern("EEE, LLL dd");
        setViewText(dateView, simpleDateFormat.format(calendar.getTime()));

        // The hour written above uses HH, and in 12-hour mode it is overwritten with hh. At 14:05
        // the 24-hour view shows 14 and 05 with the marker hidden, while the 12-hour view shows
        // 02, 05 and PM.
        if (DateFormat.is24HourFormat(getContext())) {
            simpleDateFormat.applyPattern("HH");
            if (meridiemView != null) {
                meridiemView.setVisibility(GONE);
            }
        } else {
            simpleDateFormat.applyPattern("hh");
            setViewText(hourView, simpleDateFormat.format(calendar.getTime()));

            simpleDateFormat.applyPattern("aa");
            String meridiem = simpleDateFormat.format(calendar.getTime());
            if (!TextUtils.isEmpty(meridiem)) {
                // Upper-cased so the marker shows in capitals whatever case the locale's format
                // returns.
                meridiem = meridiem.toUpperCase();
            }
            setViewText(meridiemView, meridiem);
            if (meridiemView != null) {
                meridiemView.setVisibility(VISIBLE);
            }
        }
    }

    public void setViewText(TextView textView, String text) {
        if (textView != null) {
            textView.setText(text);
        }
    }

    public void setViewTextSize(TextView textView, float size) {
        if (textView != null) {
            textView.setTextSize(size);
        }
    }

    public void registerListeners() {
        if (!registered) {
            IntentFilter filter = new IntentFilter();
            // TIME_TICK fires each minute, while TIME_CHANGED and TIMEZONE_CHANGED cover manual
            // changes to the clock and the time zone.
            filter.addAction(Intent.ACTION_TIME_TICK);
            filter.addAction(Intent.ACTION_TIME_CHANGED);
            filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
            getContext().registerReceiver(timeReceiver, filter);
            // Watching all of Settings.System, descendants included, means any system setting
            // change, such as the 12/24-hour choice, triggers a refresh.
            getContext().getContentResolver().registerContentObserver(Settings.System.CONTENT_URI, true, timeObserver);
            registered = true;
        }
    }

    public void unregisterListeners() {
        if (registered) {
            // Must follow a matching registerListeners(). The flag prevents unregistering a
            // receiver that was never registered, which would throw.
            getContext().unregisterReceiver(timeReceiver);
            getContext().getContentResolver().unregisterContentObserver(timeObserver);
            registered = false;
        }
    }
}
