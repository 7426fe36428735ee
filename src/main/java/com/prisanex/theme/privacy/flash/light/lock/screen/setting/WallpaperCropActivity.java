/*
 * Shows a local image in a zoomable view over the current theme's frame layout so the user can
 * choose the visible part, then saves that part as a JPEG and applies it through WallpaperManager.
 * onCreate decodes the image from the intent's data Uri into the bitmap field, which the set task
 * and saveCroppedBitmap later read and recycleBitmap frees. The set button runs the task at once
 * when the locker is enabled and otherwise hands it to a locker-enable dialog. Cancel and each
 * outcome of the set task finish the activity and free the bitmap.
 */
package com.prisanex.theme.privacy.flash.light.lock.screen.setting;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ihs.commons.utils.HSLog;
import com.prisanex.theme.privacy.flash.light.lock.screen.DataSyncer;
import com.prisanex.theme.privacy.flash.light.lock.screen.R;
import com.prisanex.theme.privacy.flash.light.lock.screen.setting.view.ImageSettable;
import it.sephiroth.android.library.imagezoom.ImageViewTouch;
import it.sephiroth.android.library.imagezoom.ImageViewTouchBase;
import it.sephiroth.android.library.imagezoom.ImageViewTouchBase.OnDrawableChangeListener;
import it.sephiroth.android.library.imagezoom.ImageViewTouchBase.OnLayoutChangeListener;
import com.prisanex.theme.privacy.flash.light.lock.screen.setting.view.LockerEnableDialogs;
import com.prisanex.theme.privacy.flash.light.lock.screen.setting.view.image.BitmapLoader;
import com.prisanex.theme.privacy.flash.light.lock.screen.theme.SyncThemeManager;
import com.prisanex.theme.privacy.flash.light.lock.screen.theme.ThemeInfo;
import com.prisanex.theme.privacy.flash.light.lock.screen.theme.ThemeUtils;
import com.prisanex.theme.privacy.flash.light.lock.screen.util.ActivityUtils;
import com.prisanex.theme.privacy.flash.light.lock.screen.util.AppSettings;
import com.prisanex.theme.privacy.flash.light.lock.screen.util.EventLogger;
import com.prisanex.theme.privacy.flash.light.lock.screen.util.EventTracker;
import com.prisanex.theme.privacy.flash.light.lock.screen.util.FileUtils;
import com.prisanex.theme.privacy.flash.light.lock.screen.view.ToastHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class WallpaperCropActivity extends Activity {

    /**
     * Its scale, base scale and bitmap rect at the moment of saving decide which region
     * saveCroppedBitmap cuts out.
     */
    private ImageViewTouch imageView;
    /**
     * Set in onCreate and read by the set task and saveCroppedBitmap; recycleBitmap recycles it
     * and sets it to null, and the set task treats null as a load failure.
     */
    private Bitmap bitmap;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.layout_crop_wallpaper_activity);
        imageView = findViewById(R.id.image);
        imageView.setDisplayType(ImageViewTouchBase.DisplayType.NONE);

        // The theme is looked up again by the current theme's name; a theme of type 2 has its
        // frame inflated from its own package, while any other type, or a name that is not found,
        // uses the layout id DataSyncer gives.
        if (SyncThemeManager.getInstance().getCurrentThemeOrDefault() != null) {
            ThemeInfo themeInfo = SyncThemeManager.getInstance()
                    .findThemeByName(SyncThemeManager.getInstance().getCurrentThemeOrDefault().getName());
            RelativeLayout timeWeatherLayout = findViewById(R.id.time_weather_layout);
            if (themeInfo != null && themeInfo.getType() == 2) {
                // The layout name is "frame_theme_" plus the theme name, so a theme named neon
                // gives "frame_theme_neon"; a null result adds nothing to the container.
                View frameViewFromPackage = ThemeUtils.inflatePackageLayout(themeInfo.getPackageName(), "frame_theme_" + themeInfo.getName(), timeWeatherLayout);
                if (frameViewFromPackage != null) {
                    timeWeatherLayout.addView(frameViewFromPackage);
                }
            } else {
                try {
                    View themeView = getLayoutInflater().inflate(DataSyncer.getInstance().getCurrentThemeLayoutId(), timeWeatherLayout, false);
                    timeWeatherLayout.addView(themeView);
                } catch (Resources.NotFoundException localNotFound) {
                    View themeView = getLayoutInflater().inflate(R.layout.frame_theme_universal, timeWeatherLayout, false);
                    timeWeatherLayout.addView(themeView);
                }
            }
        }
        TextView btn = findViewById(R.id.wallpaper_set);
        btn.setTypeface(ActivityUtils.getTypeface("fonts/AvenirNext-Light.ttf"));
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the locker is disabled the task is not run here; it is passed to the
                // locker-enable dialog.
                if (AppSettings.isLockerEnabled()) {
                    setWallpaperTask.run();
                } else {
                    LockerEnableDialogs.createLockerEnableDialog(WallpaperCropActivity.this, setWallpaperTask, false)
                            .show();
                }
            }
        });
        btn = findViewById(R.id.wallpaper_cancel);
        btn.setTypeface(ActivityUtils.getTypeface("fonts/AvenirNext-Light.ttf"));
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The bitmap is freed right away instead of waiting for onDestroy; the event list
                // alternates names and values, here Result with Cancel.
                finish();
                recycleBitmap();
                List<String> value = new ArrayList<>();
                value.add("Result");
                value.add("Cancel");
                EventTracker.logEvent("Wallpaper_Local_AddWallpaper", value);
                EventLogger.logEvent(234, value);
            }
        });
        Intent intent = getIntent();
        // path is only logged; the image itself is read from the intent's data Uri.
        String path = intent.getStringExtra("path");
        Uri uri = intent.getData();
        HSLog.d("path == " + path + "  uri == " + uri);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Requests a decode of the shorter screen side divided by 0.55, about 1.8 times that side,
        // which leaves room to zoom and pan: a 1080x1920 screen gives 1080 / 0.55, truncated to
        // 1963, each way.
        int decodeSize = (int)(Math.min(dm.widthPixels, dm.heightPixels) / 0.55);
        bitmap = BitmapLoader.loadScaledBitmap(this, uri, decodeSize, decodeSize);
        if (bitmap != null) {
            HSLog.i("screen size: " + dm.widthPixels + "x" + dm.heightPixels);
            HSLog.i("bitmap size: " + bitmap.getWidth() + "x" + bitmap.getHeight());
            // fillScale is the scale that fills the screen and fitScale the one that fits inside
            // it, so minZoom is at least 1. For example, a 1080x1920 screen and a 2000x2000 bitmap
            // give 0.96 / 0.54, about 1.78.
            float fillScale = Math.max(dm.widthPixels * 1.0f / bitmap.getWidth(), dm.heightPixels
                    * 1.0f / bitmap.getHeight());
            float fitScale = Math.min(dm.widthPixels * 1.0f / bitmap.getWidth(), dm.heightPixels
                    * 1.0f / bitmap.getHeight());
            float minZoom = fillScale / fitScale;

            HSLog.d("bscale == " + fitScale + "  minScale == " + fillScale + "  setScale == " + minZoom);

            // ImageSettable views get the bitmap without these zoom limits. The other path
            // uses minZoom as the minimum zoom and twice it as the maximum.
            if (imageView instanceof ImageSettable) {
                ((ImageSettable)imageView).setBitmap(bitmap, null);
            } else {
                imageView.setImageBitmap(bitmap, null, minZoom, minZoom * 2);
            }
            // Both listeners only log scale and layout values and change no state.
            imageView.setOnDrawableChangedListener(new OnDrawableChangeListener() {
                @Override
                public void onDrawableChanged(Drawable drawable) {
                    HSLog.v("image scale: " + imageView.getScale() + "/" + imageView.getMinScale());
                    HSLog.v("scale type: " + imageView.getDisplayType() + "/" + imageView.getScaleType());
                }
            });
            imageView.setOnLayoutChangeListener(new OnLayoutChangeListener() {
                @Override
                public void onLayoutChanged(boolean changed, int left, int top, int right, int bottom) {
                    HSLog.d("onLayout changed == " + changed + "  left == " + left + "  top == " + top
                            + "  right == " + right + "  bottom == " + bottom);
                }
            });
        } else {
            // A null result from the loader shows the loading-failed toast and closes the activity
            // before the set button can be used.
            Toast.makeText(this, R.string.wallpaper_toast_loading_failed, Toast.LENGTH_SHORT).show();
            this.finish();
        }
    }
    
    /**
     * A second call does nothing, because the first one leaves the field null.
     */
    private void recycleBitmap() {
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
    }

    /**
     * Saves the crop, registers it as a local wallpaper of type 200 and applies it. A crop that
     * could not be saved, and OutOfMemoryError, show the failure toast. In every case the activity
     * finishes and the bitmap is freed.
     */
    private Runnable setWallpaperTask = new Runnable() {
        @Override
        public void run() {
            // Null here means recycleBitmap has already run or the bitmap was never loaded; that
            // case shows the loading-failed toast instead.
            if (bitmap != null) {
                try {
                    String filepath = saveCroppedBitmap();
                    // saveCroppedBitmap reports failure as an empty string, never null, so isEmpty
                    // is the check; on failure WallpaperManager is not called at all.
                    if (filepath.isEmpty()) {
                        Toast.makeText(WallpaperCropActivity.this, R.string.wallpaper_toast_set_lockscreen_failed, Toast.LENGTH_SHORT).show();
                        finish();
                        recycleBitmap();
                        return;
                    }
                    // The type is changed to 200 after the local wallpaper is created and before
                    // setWallpaper, so the item that gets applied carries type 200.
                    WallpaperInfo wallpaperInfo = WallpaperManager.getInstance().createLocalWallpaper(filepath);
                    wallpaperInfo.setType(200);
                    WallpaperManager.getInstance().setWallpaper(wallpaperInfo, false);

                    ToastHelper.makeToast(WallpaperCropActivity.this,
                            getString(R.string.wallpaper_toast_lockscreen)).show();
                    
                    List<String> value = new ArrayList<>();
                    value.add("Result");
                    value.add("Success");
                    EventTracker.logEvent("Wallpaper_Local_AddWallpaper", value);
                    EventLogger.logEvent(234, value);
                    
                } catch (OutOfMemoryError e) {
                    System.gc();
                    Toast.makeText(WallpaperCropActivity.this, R.string.wallpaper_toast_set_lockscreen_failed, Toast.LENGTH_SHORT).show();
                }

                // Reached after success or an OutOfMemoryError; the early-return path above does
                // its own finish and recycle.
                finish();
                recycleBitmap();
            } else {
                Toast.makeText(WallpaperCropActivity.this, R.string.wallpaper_toast_loading_failed, Toast.LENGTH_SHORT).show();
                finish();
            }
        }
    };

    /**
     * Cuts the on-screen part out of the bitmap and writes it as a JPEG under the root directory's
     * "local" folder. Returns "" when the root directory is not found or writing fails; a
     * partly written file is removed.
     */
    private String saveCroppedBitmap() {
        HSLog.d("scale == " + imageView.getScale() + "  bscale == " + imageView.getBaseScale() + "  rect == "
                + imageView.getBitmapRect());
        HSLog.d("scale Matrix == " + imageView.getImageViewMatrix());
        RectF rect = imageView.getBitmapRect();
        // The product of the zoom level and the base scale is used as the factor between bitmap
        // pixels and screen pixels in every conversion below.
        float scale = imageView.getScale() * imageView.getBaseScale();
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Map the visible screen area back into bitmap coordinates, clamped to the bitmap bounds
        RectF source = new RectF();
        // Each offset is a screen distance divided by the factor: with scale 2 and rect.left at
        // -400 the crop starts at bitmap x 200 and spans 1080 / 2 = 540 pixels on a 1080-wide
        // screen, cut back to the bitmap width if that is exceeded.
        source.left = Math.abs(rect.left) / scale;
        source.right = source.left + dm.widthPixels / scale;
        if (source.right > bitmap.getWidth())
            source.right = bitmap.getWidth();
        source.top = Math.abs(rect.top) / scale;
        source.bottom = source.top + dm.heightPixels / scale;
        if (source.bottom > bitmap.getHeight())
            source.bottom = bitmap.getHeight();
        // Bitmap.createBitmap scales the cut region by the same factor, so the saved image is
        // about screen size: 540x960 bitmap pixels at scale 2 become 1080x1920.
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        Bitmap newBitmap = Bitmap.createBitmap(this.bitmap, (int)source.left, (int)source.top,
                (int)(source.right - source.left), (int)(source.bottom - source.top), matrix, false);

        String filepath = null;
        File file = null;
        try {
            // A FileNotFoundException from getRootDir ends the save with "" before any file is
            // written.
            file = FileUtils.getRootDir();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return "";
        }
        File localDir = new File(file.getAbsolutePath() + "/local/");
        filepath = localDir.getAbsolutePath();
        Log.e("Main", "ori path == " + filepath);
        if (!localDir.exists()) {
            boolean created = localDir.mkdirs();
            Log.e("Main", "ori mkdir == " + created);
            // 如果该文件夹不存在，则进行创建
        }
        // The file name is the current time in milliseconds plus ".jpg", placed in the root
        // directory's local folder.
        filepath += "/" + System.currentTimeMillis() + ".jpg";
        Log.e("Main", "ori path == " + filepath);
        file = new File(filepath);
        // 将要保存图片的路径
        if (!file.exists()) {
            try {
                // A failed creation is only logged; the FileOutputStream below creates the file
                // itself or throws, which leads to the delete-and-return path.
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        try {
            final FileOutputStream out = new FileOutputStream(file);
            // Quality 100 is the highest JPEG quality; only the cropped copy is recycled here, and
            // the full bitmap is left for the caller to free.
            newBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();

            HSLog.d("init current write");
            newBitmap.recycle();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            file.delete();
            return "";
        } catch (IOException e) {
            e.printStackTrace();
            file.delete();
            return "";
        }
        // On success the absolute path of the written JPEG is returned, and the set task turns it
        // into a local wallpaper.
        return filepath;
    }
}
