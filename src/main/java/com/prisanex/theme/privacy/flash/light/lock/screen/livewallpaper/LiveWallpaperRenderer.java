package com.prisanex.theme.privacy.flash.light.lock.screen.livewallpaper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.SurfaceHolder;

import com.prisanex.theme.privacy.flash.light.lock.screen.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws the wallpaper background on its own thread. Callers change flags and then notify on this
 * object's monitor.
 */
public class LiveWallpaperRenderer extends Thread {

    // Set before the thread starts, so a stopRendering that comes first is not undone by run().
    private boolean running = true;
    private boolean paused;
    private int surfaceWidth;
    private int surfaceHeight;
    private SurfaceHolder holder;

    private Context context;
    private List<Object> items;
    private long lastFrameTime;
    private Bitmap background;

    public LiveWallpaperRenderer(SurfaceHolder holder, Context context) {
        this.holder = holder;
        this.context = context;
        // Starts paused, so the thread draws nothing until it is resumed.
        paused = true;
        items = new ArrayList<>();
        background = BitmapFactory.decodeResource(context.getResources(), R.drawable.setting_wallpaper_background);
    }

    public void pause() {
        paused = true;
        // notify() requires holding this monitor. The flag is set first so the woken thread sees
        // the new value.
        synchronized (this) {
            notify();
        }
    }

    public void resumeRendering() {
        paused = false;
        synchronized (this) {
            notify();
        }
    }

    public void stopRendering() {
        running = false;
        synchronized (this) {
            notify();
        }
    }

    @Override
    public void run() {
        // Draws frame after frame until stopRendering.
        while (running) {
            synchronized (this) {
                // The frame needs a surface size and a visible engine; until both are there,
                // wait for resumeRendering or setSurfaceSize; stopRendering ends the thread.
                while (running && (paused || surfaceWidth == 0 || surfaceHeight == 0)) {
                    try {
                        wait();
                    } catch (Exception e) {}
                }
            }
            if (!running) {
                return;
            }
            Canvas canvas = null;
            try {
                canvas = holder.lockCanvas(null);
                // lockCanvas can return null when the surface is unavailable, and then there is
                // nothing to draw or post.
                if (canvas != null) {
                    synchronized (holder) {
                        drawFrame(canvas);
                    }
                }
            } finally {
                if (canvas != null) {
                    holder.unlockCanvasAndPost(canvas);
                }
            }
            synchronized (this) {
                // Waits only while paused. pause, resumeRendering, stopRendering or setSurfaceSize
                // each wake it.
                if (paused) {
                    try {
                        wait();
                    } catch (Exception e) {}
                }
            }
        }
    }

    public void setSurfaceSize(int width, int height) {
        surfaceWidth = width;
        surfaceHeight = height;
        synchronized (this) {
            notify();
        }
    }

    // Draws the background cropped around its centre to the surface's aspect ratio
    private void drawFrame(Canvas canvas) {
        final long time = System.currentTimeMillis();

        RectF rect = new RectF(0, 0, canvas.getWidth(), canvas.getHeight());
        final int bitmapWidth = background.getWidth();
        final int bitmapHeight = background.getHeight();
        // Needs a non-zero surface size. For example, 1080x1920 gives 0.5625, so a 2000x2000
        // bitmap crops to 1125x2000 starting at x=437.
        final float wallpaperScale = ((float) surfaceWidth) / surfaceHeight;


        final int imageHeight;
        final int imageWidth;
        if ((float) bitmapWidth / bitmapHeight > wallpaperScale) {
            imageWidth = (int) (bitmapHeight * wallpaperScale);
            imageHeight = bitmapHeight;
        } else {
            imageWidth = bitmapWidth;
            imageHeight = (int) (bitmapWidth / wallpaperScale);
        }
        final int startX = (bitmapWidth - imageWidth) / 2;
        final int startY = (bitmapHeight - imageHeight) / 2;
        // Right and bottom mirror the start offsets, so an odd leftover widens the crop by one
        // pixel: 437 to 1563.
        final Rect rectBitmap = new Rect(startX, startY, bitmapWidth - startX, bitmapHeight - startY);
        canvas.drawBitmap(background, rectBitmap, rect, null);
        lastFrameTime = time;
    }

}
