/*
 * Splits the date across separate day, month and weekday views for the scenery theme. They are
 * refilled from the current moment on each updateTime, after TimeShower's own update. The three
 * views are looked up once after inflation and filled right away, and in 12-hour mode the AM/PM
 * marker is also written and shown.
 */
package com.prisanex.theme.privacy.flash.light.lock.screen.theme.scenery;

import android.content.Context;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.prisanex.theme.privacy.flash.light.lock.screen.R;
import com.prisanex.theme.privacy.flash.light.lock.screen.theme.TimeShower;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class ThemeSceneryTimeShower extends TimeShower {

    private TextView dayView;
    private TextView monthView;
    private TextView weekView;

    public ThemeSceneryTimeShower(Context context) {
        this(context, null);
    }

    public ThemeSceneryTimeShower(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
                dayView = findViewById(R.id.date_day);
                monthView = findViewById(R.id.date_month);
                weekView = findViewById(R.id.week);
                updateTime();
    }

    @Override
     public void updateTime() {
        super.updateTime();

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());

        SimpleDateFormat formatter = new SimpleDateFormat();
        formatter.applyPattern("dd");
        setViewText(dayView, formatter.format(calendar.getTime()));

        formatter.applyPattern("LLL");
        // Uppercased standalone month abbreviation, e.g. 'MAR'. The day comes from 'dd' as '05'
        // and the weekday from 'EEE' as 'Mon'.
        setViewText(monthView, formatter.format(calendar.getTime()).toUpperCase());

        formatter.applyPattern("EEE");
        setViewText(weekView, formatter.format(calendar.getTime()));

        // Follows the device's 12/24-hour setting. Only 12-hour mode sets the meridiem text, e.g.
        // 'PM', and makes the view visible; in 24-hour mode it is left untouched.
        boolean use24 = DateFormat.is24HourFormat(getContext());
        if (!use24) {
            formatter.applyPattern("aa");
            setViewText(meridiemView, formatter.format(calendar.getTime()));
            if (meridiemView != null) {
                meridiemView.setVisibility(View.VISIBLE);
            }
        }
    }
}
