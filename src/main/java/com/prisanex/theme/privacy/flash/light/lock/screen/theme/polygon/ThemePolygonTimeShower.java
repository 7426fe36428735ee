/*
 * Writes the polygon theme's date view as two lines after TimeShower's own update: short month and
 * day above the abbreviated weekday, with the weekday drawn slightly smaller.
 */
package com.prisanex.theme.privacy.flash.light.lock.screen.theme.polygon;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.util.AttributeSet;

import com.prisanex.theme.privacy.flash.light.lock.screen.theme.TimeShower;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class ThemePolygonTimeShower extends TimeShower {
    public ThemePolygonTimeShower(Context context) {
        this(context, null);
    }

    public ThemePolygonTimeShower(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void updateTime() {
        super.updateTime();

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());

        SimpleDateFormat formatter = new SimpleDateFormat();
        formatter.applyPattern("LLL dd\nEEE");
        SpannableString string = new SpannableString(formatter.format(calendar.getTime()));
        // For 'Mar 05\nMon' the span starts at length − 3 and covers 'Mon', drawing it at 85%
        // size. The exclusive flags keep the span from growing over text inserted at its edges.
        string.setSpan(new RelativeSizeSpan(0.85f), string.length() - 3, string.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        dateView.setText(string);
    }
}
