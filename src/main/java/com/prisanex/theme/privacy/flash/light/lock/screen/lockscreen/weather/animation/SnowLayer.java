/*
 * Draws twelve snowflakes at fixed points, with no movement, in the static, preview and animated
 * modes alike. The constructor scales each point from the snowXs and snowYs tables to the screen
 * and converts each size from the snowSizes table with DensityUtils.dpToPx. drawSnowflakes then
 * stretches one bitmap into a square of that size at each point.
 */
package com.prisanex.theme.privacy.flash.light.lock.screen.lockscreen.weather.animation;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.Pair;

import com.prisanex.theme.privacy.flash.light.lock.screen.R;
import com.prisanex.theme.privacy.flash.light.lock.screen.lockscreen.weather.BitmapLoader;
import com.prisanex.theme.privacy.flash.light.lock.screen.lockscreen.weather.WeatherAnimView;
import com.prisanex.theme.privacy.flash.light.lock.screen.util.DensityUtils;

import java.util.ArrayList;
import java.util.List;

public class SnowLayer extends AnimLayer {
    /**
     * Coordinates are on a 1080x1920 reference layout, and the three arrays are read by the same
     * index, so they must keep equal lengths.
     */
    private static final int[] snowXs = new int[]{368, 444, 486, 533, 587, 715, 759, 766, 798, 892, 975, 1068};
    private static final int[] snowYs = new int[]{924, 332, 812, 666, 389, 563, 889, 729, 424, 487, 804, 654};
    private static final float[] snowSizes = new float[]{5.7f, 5.7f, 19f, 10.7f, 10.7f, 10.7f, 5.7f, 5.7f, 10.7f, 19f, 5.7f, 10.7f};

    Bitmap snowBitmap;
    /**
     * The capacity of 23 is only a hint; the constructor adds one entry per element of snowXs.
     */
    private List<Pair<Float, Float>> positions = new ArrayList<>(23);
    private List<Integer> flakeSizes = new ArrayList<>(23);

    Rect bounds = new Rect();

    public SnowLayer(WeatherAnimView view) {
        super(view);
        snowBitmap = BitmapLoader.loadBitmap(R.drawable.weather_detail_snow_bg_snow);

        for (int i = 0; i < snowXs.length; i++) {
            int x = snowXs[i];
            int y = snowYs[i];
            // Each axis is scaled on its own, so on a 720x1280 screen x 368 becomes about 245.3
            // and y 924 becomes 616.
            positions.add(new Pair<>(x * (screenSize.x / 1080f), y * (screenSize.y / 1920f)));
            flakeSizes.add(DensityUtils.dpToPx(view.getContext(), snowSizes[i]));
        }
    }

    @Override
    public void drawStatic(Canvas canvas) {
        drawSnowflakes(canvas);
    }

    @Override
    public void drawPreview(Canvas canvas) {
        drawSnowflakes(canvas);
    }

    @Override
    public void drawAnimated(Canvas canvas) {
        drawSnowflakes(canvas);
    }

    private void drawSnowflakes(Canvas canvas) {
        for (int i = 0; i < positions.size(); i++) {
            // Positions are stored as floats and rounded here, because Rect takes ints.
            int offsetX = Math.round(positions.get(i).first);
            int offsetY = Math.round(positions.get(i).second);
            // Width and height both come from the flake size, so each flake is drawn as a square
            // whose top-left corner is the scaled point.
            bounds.set(offsetX, offsetY, offsetX + flakeSizes.get(i), offsetY + flakeSizes.get(i));
            if (!snowBitmap.isRecycled()) canvas.drawBitmap(snowBitmap, null, bounds, paint);
        }
    }
}
