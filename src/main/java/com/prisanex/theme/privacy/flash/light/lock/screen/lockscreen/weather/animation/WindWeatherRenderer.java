/*
 * Draws one wind bitmap stretched to the screen width, 80 dp from the top, and uses that same
 * picture for animated, static and preview drawing.
 */
package com.prisanex.theme.privacy.flash.light.lock.screen.lockscreen.weather.animation;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

import com.prisanex.theme.privacy.flash.light.lock.screen.R;
import com.prisanex.theme.privacy.flash.light.lock.screen.lockscreen.weather.BitmapLoader;
import com.prisanex.theme.privacy.flash.light.lock.screen.lockscreen.weather.WeatherAnimView;
import com.prisanex.theme.privacy.flash.light.lock.screen.util.DensityUtils;

public class WindWeatherRenderer extends AnimLayer {

    private Bitmap windBitmap;
    private Rect windRect = new Rect();
    private int windTop;


    public WindWeatherRenderer(WeatherAnimView view) {
        super(view);

        windTop = DensityUtils.dpToPx(view.getContext(), 80);
        windBitmap = BitmapLoader.loadBitmap(R.drawable.weather_detail_wind_bg);
    }


    @Override
    public void drawAnimated(Canvas canvas) {
        drawWind(canvas);
    }

    @Override
    public void drawStatic(Canvas canvas) {
        drawWind(canvas);
    }

    @Override
    public void drawPreview(Canvas canvas) {
        drawWind(canvas);
    }

    private void drawWind(Canvas canvas) {
        // The rect keeps the bitmap's aspect ratio: a 1000×400 bitmap on a 720 px wide screen
        // gives a 288 px tall rect. The bitmap is drawn only while it is not recycled.
        windRect.set(0, windTop, screenSize.x, windTop + (int) (screenSize.x * ((float) windBitmap.getHeight() / windBitmap.getWidth())));
        if (!windBitmap.isRecycled()) {
            canvas.drawBitmap(windBitmap, null, windRect, paint);
        }
    }
}
