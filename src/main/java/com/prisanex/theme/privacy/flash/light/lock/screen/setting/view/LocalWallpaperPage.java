/*
 * Shows the user's local wallpapers in a three-column grid, with a placeholder "add" item at
 * position 0 ahead of the stored wallpapers. Tapping that item opens an image picker, tapping any
 * other item opens the wallpaper viewer, and a remove action deletes the wallpaper's file. The
 * single `wallpapers` list is cleared and refilled in place on every reload. Reloads come from
 * inflation, from `refresh`, and from the `WallpaperManager` listener while the page is attached.
 * `setActivity` must be called before the add or view actions are used, since both go through that
 * activity.
 */
package com.prisanex.theme.privacy.flash.light.lock.screen.setting.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.prisanex.theme.privacy.flash.light.lock.screen.R;
import com.prisanex.theme.privacy.flash.light.lock.screen.setting.ViewWallpaperActivity;
import com.prisanex.theme.privacy.flash.light.lock.screen.setting.WallpaperInfo;
import com.prisanex.theme.privacy.flash.light.lock.screen.setting.WallpaperManager;
import com.prisanex.theme.privacy.flash.light.lock.screen.util.ActivityUtils;
import com.prisanex.theme.privacy.flash.light.lock.screen.util.DensityUtils;
import com.prisanex.theme.privacy.flash.light.lock.screen.util.EventLogger;
import com.prisanex.theme.privacy.flash.light.lock.screen.util.EventTracker;
import com.prisanex.theme.privacy.flash.light.lock.screen.view.GridSpacingItemDecoration;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class LocalWallpaperPage extends RelativeLayout {
    private RecyclerView recyclerView;
    private WallpaperAdapter adapter;
    /**
     * Created on the first load and then reused, so reloads refill the same list object instead of
     * replacing it.
     */
    private List<WallpaperInfo> wallpapers = null;
    private Activity activity;
    /**
     * Built in the constructor but registered only in `onAttachedToWindow`.
     */
    private WallpaperManager.WallpaperListener changeListener;

    public LocalWallpaperPage(Context context) {
        this(context, null);
    }

    public LocalWallpaperPage(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Runs before inflation, so `adapter` is still null here; the listener that uses it can
        // only fire after the page is attached.
        loadWallpapers();
        changeListener = new WallpaperManager.WallpaperListener() {

            @Override
            public void onWallpaperSet(int result, String url) {
                loadWallpapers();
                // Relies on `adapter` from `onFinishInflate`, which has run by the time the page
                // is attached and the listener is registered.
                adapter.notifyDataSetChanged();
            }
        };
    }

    /**
     * The listener is held by the WallpaperManager singleton only while the page is in a window,
     * so a closed page is not kept or reloaded.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        WallpaperManager.getInstance().addListener(changeListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        WallpaperManager.getInstance().removeListener(changeListener);
    }

    private void loadWallpapers() {
        if (wallpapers == null) {
            wallpapers = new ArrayList<WallpaperInfo>();
        }
        // Clearing first keeps repeated loads from stacking duplicate entries.
        wallpapers.clear();
        List<WallpaperInfo> localWallpapers = WallpaperManager.getInstance().getLocalWallpapers();
        // placeholder entry at position 0 for the "add wallpaper" item
        WallpaperInfo addItem = new WallpaperInfo("", "");
        addItem.setType(1);
        // Inserts into the list returned by `getLocalWallpapers`, shifting every stored wallpaper
        // up by one position: stored wallpaper 0 appears at grid position 1.
        localWallpapers.add(0, addItem);
        wallpapers.addAll(localWallpapers);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        recyclerView = findViewById(R.id.wallpaper_list);
        adapter = new WallpaperAdapter(getContext());
        adapter.setDisplayOptions(getDisplayOptions());
        recyclerView.setAdapter(adapter);
        // The adapter also receives raw touch events from the grid.
        recyclerView.setOnTouchListener(adapter);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3));
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(DensityUtils.dpToPx(getContext(), 2.0F)));
        adapter.setActionListener(new ItemActionListener() {
            @Override
            public void onItemClick(int index, boolean remove) {
                if (remove) {
                    // Out-of-range indices are ignored, including the delete events.
                    if (index < wallpapers.size()) {
                        WallpaperInfo wallpaperInfo = wallpapers.get(index);
                        String path = WallpaperManager.getInstance().getLocalPath(wallpaperInfo);
                        File file = new File(path);
                        // The entry leaves the list only when the file existed and was actually
                        // deleted; the delete events below are logged either way.
                        if (file.exists() && file.delete()) {
                            wallpapers.remove(index);
                            adapter.notifyDataSetChanged();
                        }
                        EventTracker.logEvent("Wallpaper_Local_Deleted", null, null);

                        EventLogger.logEvent(235, "");
                    }
                } else if (index == 0) {
                    // The picked image is returned to the activity set through `setActivity` under
                    // request code 3021.
                    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                    // KitKat and later ask the media store for any image type; older versions ask
                    // for an openable JPEG.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                        activity.startActivityForResult(intent, 3021);
                    } else {
                        intent.addCategory(Intent.CATEGORY_OPENABLE);
                        intent.setType("image/jpeg");
                        activity.startActivityForResult(intent, 3021);
                    }
                    EventTracker.logEvent("Wallpaper_Local_Add_Clicked", null, null);

                    EventLogger.logEvent(258, "");
                } else {
                    Intent intent = new Intent(getContext(), ViewWallpaperActivity.class);
                    // Needed because the start goes through the view's context, which need not be
                    // an activity.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("from", 200);
                    // Subtracts one to skip the placeholder, so grid position 3 opens stored
                    // wallpaper 2.
                    intent.putExtra("index", index - 1);
                    ActivityUtils.startActivitySafely(getContext(), intent);
                    activity.overridePendingTransition(R.anim.slide_in_bottom, R.anim.nothing);
                }
            }

            @Override
            public boolean onItemLongClick(int index) {
                EventTracker.logEvent("Wallpaper_Local_LongPressed", null, null);

                EventLogger.logEvent(404, "");
                // Returning true consumes the long press, so no click follows it.
                return true;
            }
        });
        // Loads again now that the adapter exists, then hands it the shared list.
        loadWallpapers();
        adapter.setItems(wallpapers);
    }

    private DisplayImageOptions getDisplayOptions() {
        // Caches thumbnails in memory and on disk, applies EXIF orientation, scales exactly to the
        // target size, and decodes as `RGB_565`, which takes 2 bytes per pixel instead of 4.
        return new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true).considerExifParams(true).imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565).build();
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /**
     * Notifies the adapter only when the item count changed. For example, 4 items before and 3
     * after triggers a notify, while a same-size list with different content does not.
     */
    public void refresh() {
        int count = adapter.getItemCount();
        loadWallpapers();

        if (wallpapers != null && wallpapers.size() != count) {
            adapter.notifyDataSetChanged();
        }
        // Selection is cleared on every refresh, whether or not the data changed.
        adapter.clearSelection();
    }
}
