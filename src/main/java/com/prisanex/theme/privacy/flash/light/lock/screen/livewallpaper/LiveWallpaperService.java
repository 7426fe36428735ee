/*
 * Serves a live wallpaper by giving each engine a LiveWallpaperRenderer thread and passing the
 * engine's lifecycle on to it. Visibility changes pause or resume drawing, and surface size
 * changes go to setSurfaceSize. When the surface is destroyed, the thread is stopped and awaited.
 * Because a thread can start only once, onSurfaceCreated replaces a renderer that was already
 * started. Touch, offset and preference callbacks add nothing beyond the base class.
 */
package com.prisanex.theme.privacy.flash.light.lock.screen.livewallpaper;

import android.content.SharedPreferences;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

public class LiveWallpaperService extends WallpaperService {

    @Override
    public Engine onCreateEngine() {
        return new LiveEngine();
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Each engine owns one renderer thread, which is created here and started when the surface
     * appears; a surface created again gets a new thread.
     */
    public class LiveEngine extends Engine implements SharedPreferences.OnSharedPreferenceChangeListener {

        private LiveWallpaperRenderer renderer;

        LiveEngine() {
            // This first renderer starts paused and draws only after visibility is reported and a
            // nonzero size arrives.
            renderer = new LiveWallpaperRenderer(getSurfaceHolder(), getApplicationContext());
        }

        @Override
        public void onCreate(SurfaceHolder surfaceHolder) {
            super.onCreate(surfaceHolder);
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            renderer.stopRendering();
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            if (visible) {
                renderer.resumeRendering();
            } else {
                // Drawing waits until the next visible change.
                renderer.pause();
            }
        }

        @Override
        public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            super.onSurfaceChanged(holder, format, width, height);
            // A zero width or height keeps the thread waiting.
            renderer.setSurfaceSize(width, height);
        }

        @Override
        public void onSurfaceCreated(SurfaceHolder holder) {
            super.onSurfaceCreated(holder);
            // A Thread can be started only once, and a second start() throws
            // IllegalThreadStateException, so the one ended by onSurfaceDestroyed is replaced.
            if (renderer.getState() != Thread.State.NEW) {
                renderer = new LiveWallpaperRenderer(holder, getApplicationContext());
                // A fresh renderer starts paused, so an already visible engine would show nothing
                // until its next visibility change without this call.
                if (isVisible()) {
                    renderer.resumeRendering();
                }
            }
            renderer.start();
        }

        @Override
        public void onSurfaceDestroyed(SurfaceHolder holder) {
            super.onSurfaceDestroyed(holder);
            renderer.stopRendering();
            // join is retried after each interrupt, so this method returns only once the thread
            // has stopped using the holder.
            boolean retry = true;
            while (retry) {
                try {
                    renderer.join();
                    retry = false;
                } catch (InterruptedException ignored) {}
            }
        }

        @Override
        public void onTouchEvent(MotionEvent event) {
            super.onTouchEvent(event);
        }

        @Override
        public void onOffsetsChanged(float xOffset, float yOffset, float xOffsetStep, final float yOffsetStep, final int xPixelOffset, final int yPixelOffset) {
        }

        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        }

    }
}
