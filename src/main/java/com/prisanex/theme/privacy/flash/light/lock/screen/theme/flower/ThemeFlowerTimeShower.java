/*
 * Extends the base clock by also writing the current date into dateView each time the time is
 * updated.
 */
package com.prisanex.theme.privacy.flash.light.lock.screen.theme.flower;

import android.content.Context;
import android.util.AttributeSet;

import com.prisanex.theme.privacy.flash.light.lock.screen.theme.TimeShower;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class ThemeFlowerTimeShower extends TimeShower {

    public ThemeFlowerTimeShower(Context context) {
        this(context, null);
    }

    public ThemeFlowerTimeShower(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void updateTime() {
        super.updateTime();

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        SimpleDateFormat sdf = new SimpleDateFormat();
        // Short weekday, stand-alone short month and two-digit day, so the fifth prints as 05;
        // names come from the default locale.
        sdf.applyPattern("EEE, LLL dd");
        dateView.setText(sdf.format(calendar.getTime()));
    }
}
