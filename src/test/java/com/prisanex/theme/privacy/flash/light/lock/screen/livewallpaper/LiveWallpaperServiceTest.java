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
        set(engine, "mDrawingAllowed");
        // The order the system uses: surface created, then sized, then shown.
        engine.onSurfaceCreated(holder);
        engine.onSurfaceChanged(holder, 0, 1080, 1080);
        engine.onVisibilityChanged(true);
        String drawn = nextFrame(holder);
        engine.onSurfaceDestroyed(holder);
        // The 180x320 image, centre-cropped to the square surface.
        assertTrue(drawn, drawn.startsWith("Bitmap for resource:com.prisanex.theme.privacy.flash.light.lock.screen:drawable/setting_wallpaper_background"));
        assertTrue(drawn, drawn.endsWith("taken from Rect(0, 70 - 180, 250)"));
    }

    @Test
    public void engineDrawsOnceAllowedAfterEachResizeAndOnANewSurface() throws Exception {
        WallpaperService.Engine engine = Robolectric.setupService(LiveWallpaperService.class).onCreateEngine();
        SurfaceHolder holder = engine.getSurfaceHolder();
        // Shown before the window system allows drawing: no canvas to draw on yet.
        engine.onSurfaceCreated(holder);
        engine.onSurfaceChanged(holder, 0, 1080, 1080);
        set(engine, "mReportedVisible");
        engine.onVisibilityChanged(true);
        Thread.sleep(300);
        set(engine, "mDrawingAllowed");
        assertTrue(nextFrame(holder).endsWith("taken from Rect(0, 70 - 180, 250)"));
        // A taller surface shows the whole image.
        engine.onSurfaceChanged(holder, 0, 1080, 1920);
        assertTrue(nextFrame(holder).endsWith("taken from Rect(0, 0 - 180, 320)"));
        // The surface is recreated for the same, still visible engine.
        engine.onSurfaceDestroyed(holder);
        engine.onSurfaceCreated(holder);
        engine.onSurfaceChanged(holder, 0, 1080, 1080);
        String drawn = nextFrame(holder);
        engine.onSurfaceDestroyed(holder);
        assertTrue(drawn, drawn.endsWith("taken from Rect(0, 70 - 180, 250)"));
    }

    /** Sets a flag the window system keeps on the engine. */
    private static void set(WallpaperService.Engine engine, String name) throws Exception {
        Field field = WallpaperService.Engine.class.getDeclaredField(name);
        field.setAccessible(true);
        field.setBoolean(engine, true);
    }

    /** What the engine draws on its surface from now on, waited for up to 2 s. */
    private static String nextFrame(SurfaceHolder holder) throws InterruptedException {
        Canvas canvas = holder.lockCanvas();
        shadowOf(canvas).resetCanvasHistory();
        holder.unlockCanvasAndPost(canvas);
        String drawn = "";
        for (int i = 0; i < 100 && drawn.isEmpty(); i++) {
            Thread.sleep(20);
            canvas = holder.lockCanvas();
            drawn = shadowOf(canvas).getDescription();
            holder.unlockCanvasAndPost(canvas);
        }
        return drawn;
    }
}
