/*
 * Draws a single overcast background image across the full screen width. It uses the same drawing
 * for the static, preview and animated modes, so nothing moves.
 */
package com.prisanex.theme.privacy.flash.light.lock.screen.lockscreen.weather.animation;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

import com.prisanex.theme.privacy.flash.light.lock.screen.R;
import com.prisanex.theme.privacy.flash.light.lock.screen.lockscreen.weather.BitmapLoader;
import com.prisanex.theme.privacy.flash.light.lock.screen.lockscreen.weather.WeatherAnimView;

public class OvercastLayer extends AnimLayer {
    private Bitmap background;
    private Rect bounds = new Rect();

    public OvercastLayer(WeatherAnimView view) {
        super(view);
        background = BitmapLoader.loadBitmap(R.drawable.weather_detail_overcast_bg);
    }

    @Override
    public void drawStatic(Canvas canvas) {
        drawFullBitmap(canvas);
    }

    @Override
    public void drawPreview(Canvas canvas) {
        drawFullBitmap(canvas);
    }

    @Override
    public void drawAnimated(Canvas canvas) {
        drawFullBitmap(canvas);
    }

    private void drawFullBitmap(Canvas canvas) {
        // The height keeps the bitmap's aspect ratio at full screen width; for example, a 720x1280
        // image on a 1080-wide screen gets bounds 1080x1920. Reusing one Rect means no allocation
        // per frame.
        bounds.set(0, 0, screenSize.x, (int) (screenSize.x * ((float) background.getHeight() / (float) background.getWidth())));
        // With a null source rect, the whole bitmap is scaled into bounds.
        if (!background.isRecycled()) canvas.drawBitmap(background, null, bounds, paint);
    }
}
