/*
 * Shows the industry theme's date and weekday alongside the clock that TimeShower updates. After
 * inflation it finds the extra weekday view and fills it at once. Each updateTime call then
 * reformats both views from the current moment.
 */
package com.prisanex.theme.privacy.flash.light.lock.screen.theme.industry;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.prisanex.theme.privacy.flash.light.lock.screen.R;
import com.prisanex.theme.privacy.flash.light.lock.screen.theme.TimeShower;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class ThemeIndustryTimeShower extends TimeShower {

    private TextView weekView;

    public ThemeIndustryTimeShower(Context context) {
        this(context, null);
    }

    public ThemeIndustryTimeShower(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
                // weekView must be found before updateTime runs, because updateTime writes the
                // weekday into it.
                weekView = findViewById(R.id.week);
                updateTime();
    }

    @Override
    public void updateTime() {
        super.updateTime();

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());

        SimpleDateFormat formatter = new SimpleDateFormat();
        // 'LLL dd' gives the standalone short month and the two-digit day in the default locale,
        // e.g. 'Mar 05' in English.
        formatter.applyPattern("LLL dd");
        setViewText(dateView, formatter.format(calendar.getTime()));

        // The same formatter is reused for the full weekday name, which is uppercased, e.g.
        // 'MONDAY'.
        formatter.applyPattern("EEEE");
        setViewText(weekView, formatter.format(calendar.getTime()).toUpperCase());
    }

}
