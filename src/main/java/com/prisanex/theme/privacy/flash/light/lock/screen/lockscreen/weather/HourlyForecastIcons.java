/*
 * Draws one 55dp column per forecast hour, up to 24, using the same width and column-centre
 * formula as HourlyForecastCurve. Each column gets a weather icon scaled into a band at the top, a
 * marker on a horizontal axis near the bottom, and an hour label above the axis. The first column
 * gets a distinct marker and label colour. Icons are picked from each item's condition and hour
 * plus the condition passed to setData, and decoded bitmaps are cached by resource id.
 */
package com.prisanex.theme.privacy.flash.light.lock.screen.lockscreen.weather;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.prisanex.theme.privacy.flash.light.lock.screen.R;
import com.prisanex.theme.privacy.flash.light.lock.screen.util.DensityUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Description：24小时天气图标刻度线
 */

public class HourlyForecastIcons extends View {

    private List<com.ihs.d.HourlyForecast> items = new ArrayList<>();
    /**
     * Decoded icons keyed by resource id, so repeated draws and repeated conditions decode each
     * drawable only once.
     */
    private HashMap<Integer, Bitmap> bitmapCache = new HashMap<>();
    private Paint iconPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
    private Paint temperaturePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint hourPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint axisPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private RectF bounds = new RectF();
    private RectF iconRect = new RectF();
    private Bitmap nowIconBitmap;

    /**
     * Passed in with the data and used only to choose the icon variant for every hour.
     */
    private CityEntry.WeatherCondition condition;

    public HourlyForecastIcons(Context context) {
        this(context, null);
    }

    public HourlyForecastIcons(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (isInEditMode()) {
            return;
        }
        temperaturePaint.setTextSize(DensityUtils.dpToPx(context, 12.0f));
        temperaturePaint.setTextAlign(Paint.Align.CENTER);
        temperaturePaint.setColor(ContextCompat.getColor(getContext(), R.color.weather_primary));

        hourPaint.setTextSize(DensityUtils.dpToPx(context, 12.0f));
        hourPaint.setTextAlign(Paint.Align.CENTER);
        hourPaint.setColor(ContextCompat.getColor(getContext(), R.color.weather_secondary));

        axisPaint.setStyle(Paint.Style.STROKE);
        axisPaint.setColor(ContextCompat.getColor(getContext(), R.color.weather_primary));

        dotPaint.setStyle(Paint.Style.FILL);
        dotPaint.setColor(ContextCompat.getColor(getContext(), R.color.weather_primary));

        nowIconBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.weather_detail_time_now);
    }

    /**
     * Keeps at most the first 24 forecasts, and requests layout because the measured width is 55dp
     * per item. An empty list is accepted: the view then measures to zero width and no columns are
     * drawn.
     */
    public void setData(List<com.ihs.d.HourlyForecast> data, CityEntry.WeatherCondition condition) {
        this.condition = condition;
        items.clear();
        for (int i = 0, size = data.size(); i < size && i < 24.0F; i++) {
            com.ihs.d.HourlyForecast forecast = data.get(i);
            items.add(forecast);
        }
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(DensityUtils.dpToPx(getContext(), 55.0f) * items.size(), height);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        int pad = DensityUtils.dpToPx(getContext(), 0.0f);
        bounds.set(pad, 0, getWidth() - pad, getHeight());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Same half-column spacing as the curve view, so column i is centred at (2i + 1) ×
        // startOffsets from the left edge.
        float startOffsets = bounds.width() / (items.size() * 2f);
        // Layout from the bottom up: the axis is 10dp above the bottom, the hour baseline is 16dp
        // above the axis, and the icon band ends 18dp above that baseline and starts 6dp from the
        // top. A 120dp tall view gives an axis at 110dp, text at 94dp and icons from 6dp to 76dp.
        float hourBottom = getHeight() - DensityUtils.dpToPx(getContext(), 10.0f);
        float textY = hourBottom - DensityUtils.dpToPx(getContext(), 16.0f);
        float dotSize = DensityUtils.dpToPx(getContext(), 2.5f);
        float iconTop = DensityUtils.dpToPx(getContext(), 6.0f);
        float iconBottom = textY - DensityUtils.dpToPx(getContext(), 12.0f) - DensityUtils.dpToPx(getContext(), 6.0f);
        // draw axis line
        canvas.drawLine(0, hourBottom, getWidth(), hourBottom, axisPaint);
        for (int i = 0, size = items.size(); i < size; i++) {
            com.ihs.d.HourlyForecast item = items.get(i);
            Bitmap iconBitmap = loadIcon(item.getCondition(), item.getHour());
            // Half the width that keeps the bitmap's aspect ratio at the band height. A 70dp band
            // and a 100×80 bitmap give 70 × 100 / 160 = 43.75, so the icon is drawn 87.5dp wide
            // and centred on x.
            float halfIconWidth = (iconBottom - iconTop) * iconBitmap.getWidth() / (iconBitmap.getHeight() * 2f);
            float x = bounds.left + (i * 2 + 1) * startOffsets;

            iconRect.set(x - halfIconWidth, iconTop, halfIconWidth + x, iconBottom);
            canvas.drawBitmap(iconBitmap, null, iconRect, iconPaint);
            // hourPaint is shared, so its colour is set on both branches for every item; otherwise
            // the first column's colour would carry over to the rest.
            if (i == 0) {
                //代表现在的标示
                canvas.drawBitmap(nowIconBitmap, x - nowIconBitmap.getWidth() * .5f,
                        hourBottom - nowIconBitmap.getHeight() * .5f, iconPaint);
                hourPaint.setColor(ContextCompat.getColor(getContext(), R.color.weather_primary));
            } else {
                canvas.drawCircle(x, hourBottom, dotSize, dotPaint);
                hourPaint.setColor(ContextCompat.getColor(getContext(), R.color.weather_secondary));
            }
            //小时数
            String cellText = String.format(Locale.getDefault(), "%02d:00", item.getHour());
            canvas.drawText(cellText, x, textY, hourPaint);
        }
    }

    /**
     * The resource id comes from the item's own condition plus a variant chosen from the view-wide
     * condition and the hour; on a cache miss the bitmap is decoded and stored.
     */
    private Bitmap loadIcon(com.ihs.d.WeatherResult.Condition type, int hour) {
        int resId = BitmapLoader.getIconResId(type, BitmapLoader.getIconVariant(condition, hour, 0));
        Bitmap bitmap = bitmapCache.get(resId);
        return (bitmap != null) ? bitmap : loadFromResource(resId);
    }

    private Bitmap loadFromResource(int resId) {
        Bitmap bitmap = BitmapFactory.decodeResource(getContext().getResources(), resId);
        bitmapCache.put(resId, bitmap);
        return bitmap;
    }

    /**
     * Returns the live list, so a later setData call changes what callers hold.
     */
    public List<com.ihs.d.HourlyForecast> getItems() {
        return items;
    }

    /**
     * Returns the live RectF, which onSizeChanged overwrites in place.
     */
    public RectF getBounds() {
        return bounds;
    }
}
