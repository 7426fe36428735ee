package com.prisanex.theme.privacy.flash.light.lock.screen.livewallpaper;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Canvas;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class LiveWallpaperServiceTest {

    @Test
    public void engineDrawsTheWallpaperImageOnItsSurface() throws Exception {
        WallpaperService.Engine engine = Robolectric.setupService(LiveWallpaperService.class).onCreateEngine();
        SurfaceHolder holder = engine.getSurfaceHolder();
        // The window system allows drawing once the engine's surface exists.
        Field drawingAllowed = WallpaperService.Engine.class.getDeclaredField("mDrawingAllowed");
        drawingAllowed.setAccessible(true);
        drawingAllowed.setBoolean(engine, true);
        // The order the system uses: surface created, then sized, then shown.
        engine.onSurfaceCreated(holder);
        engine.onSurfaceChanged(holder, 0, 1080, 1080);
        engine.onVisibilityChanged(true);
        String drawn = "";
        for (int i = 0; i < 100 && drawn.isEmpty(); i++) {
            Thread.sleep(20);
            Canvas canvas = holder.lockCanvas();
            drawn = shadowOf(canvas).getDescription();
            holder.unlockCanvasAndPost(canvas);
        }
        engine.onSurfaceDestroyed(holder);
        // The 180x320 image, centre-cropped to the square surface.
        assertTrue(drawn, drawn.startsWith("Bitmap for resource:com.prisanex.theme.privacy.flash.light.lock.screen:drawable/setting_wallpaper_background"));
        assertTrue(drawn, drawn.endsWith("taken from Rect(0, 70 - 180, 250)"));
    }
}
