/*
 * Bitmap helpers for wallpapers and icons, sharing no state. createWallpaperBitmap centre-crops a
 * source into a new screen-sized ARGB_8888 bitmap. scaleAndRotate shrinks and turns a bitmap
 * through one Matrix. drawableToBitmap renders any Drawable into a bitmap. The screen size comes
 * from DensityUtils, read through the application context of HSApplication.
 */
package com.prisanex.theme.privacy.flash.light.lock.screen.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

public class BitmapUtils {

    /**
     * A new screen-sized bitmap: the source scaled to cover the screen and centred, the overflow
     * cropped. The source is left as it is.
     */
    public static Bitmap createWallpaperBitmap(Bitmap source) {
        int width = DensityUtils.getScreenWidth(com.ihs.app.framework.HSApplication.getContext());
        int height = DensityUtils.getScreenHeight(com.ihs.app.framework.HSApplication.getContext());
        // The larger of the two ratios makes the source cover both axes. For example, a 1080x1920
        // screen and a 540x540 source give max(2, 3.56) = 3.56, so the height fits exactly and the
        // width overflows.
        float scale = Math.max((float) width / source.getWidth(), (float) height / source.getHeight());
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        // This centres the scaled image. In that example x gets (1080 - 1920) / 2 = -420 and y
        // gets 0, so equal strips are cut from both sides.
        matrix.postTranslate((width - source.getWidth() * scale) / 2f, (height - source.getHeight() * scale) / 2f);
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // FILTER_BITMAP_FLAG smooths the scaled pixels. The Canvas draws only into result, so
        // source is read and never changed.
        new Canvas(result).drawBitmap(source, matrix, new Paint(Paint.FILTER_BITMAP_FLAG));
        return result;
    }

    /**
     * Rotates by the angle and shrinks to fit the requested size, keeping the aspect ratio. Returns
     * the same bitmap when there is nothing to do.
     */
    public static Bitmap scaleAndRotate(Bitmap bitmap, int reqWidth, int reqHeight, int angle) {
        // Any angle that is not a multiple of 180, such as 90 or 270, is treated as swapping width
        // and height. The fit test therefore compares the turned size against the request.
        boolean swap = angle % 180 != 0;
        int width = swap ? bitmap.getHeight() : bitmap.getWidth();
        int height = swap ? bitmap.getWidth() : bitmap.getHeight();
        // The scale is capped at 1, so this only ever shrinks. A 4000x3000 bitmap at angle 90
        // against 1080x1920 is compared as 3000x4000 and gets min(0.36, 0.48) = 0.36.
        float scale = Math.min(1f, Math.min((float) reqWidth / width, (float) reqHeight / height));
        if (scale == 1f && angle % 360 == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        matrix.postRotate(angle);
        // createBitmap applies the matrix to the whole source with filtering on. The output is
        // sized to the transformed bounds, so no translation is needed after the rotation.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        // A BitmapDrawable's own bitmap is returned as it is, so recycling the result also affects
        // the drawable.
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // Drawables with no intrinsic size report -1, as a colour does, or 0. They get a 1x1
        // bitmap, since createBitmap rejects a zero size.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, drawable.getIntrinsicWidth()),
                Math.max(1, drawable.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }
}
