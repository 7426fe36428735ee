/*
 * Shows a three-column grid of wallpapers from WallpaperManager, taken either from one feature
 * group or from a category, as the intent extras select. Tapping a thumbnail opens
 * ViewWallpaperActivity at that index with the same group or category and logs a click event. The
 * list is loaded in onCreate, again in initViews and on each LOAD_DONE message, always by
 * refilling the same list object given to the adapter, and the grid is redrawn whenever
 * WallpaperManager reports a wallpaper being set. Thumbnails of up to the first six items are
 * requested up front through ImageLoader, and each completed load counts down a shared pending
 * counter.
 */
package com.prisanex.theme.privacy.flash.light.lock.screen.setting;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.ihs.commons.utils.HSLog;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.prisanex.theme.privacy.flash.light.lock.screen.R;
import com.prisanex.theme.privacy.flash.light.lock.screen.setting.view.ItemActionListener;
import com.prisanex.theme.privacy.flash.light.lock.screen.setting.view.WallpaperAdapter;
import com.prisanex.theme.privacy.flash.light.lock.screen.util.ActivityUtils;
import com.prisanex.theme.privacy.flash.light.lock.screen.util.DensityUtils;
import com.prisanex.theme.privacy.flash.light.lock.screen.util.EventLogger;
import com.prisanex.theme.privacy.flash.light.lock.screen.util.EventTracker;
import com.prisanex.theme.privacy.flash.light.lock.screen.view.GridSpacingItemDecoration;

import java.util.ArrayList;
import java.util.List;

public class WallpaperFeatureActivity extends android.support.v7.app.AppCompatActivity {

    private RecyclerView wallpaperList;

    private WallpaperAdapter adapter;

    private View noNetworkInfo;

    private View loadingView;

    /**
     * Created once and after that only cleared and refilled, never replaced, so the object passed
     * to adapter.setItems keeps receiving each reload.
     */
    private List<WallpaperInfo> wallpapers;

    private BroadcastReceiver receiver;

    /**
     * Non-null only when the "feature" extra names a group WallpaperManager knows; it then decides
     * the title and the extras sent on a tap.
     */
    private WallpaperGroup feature;

    private WallpaperManager.WallpaperListener dataListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout_wallpaper_feature_activity);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // Must run before initViews, which reads feature and category to set the toolbar title
        // before its own reload.
        loadWallpapers();
        initViews();

        // Redraws the grid on any wallpaper change. Paired with removeListener in onDestroy().
        dataListener = new WallpaperManager.WallpaperListener() {
            @Override
            public void onWallpaperSet(int action, String id) {
                adapter.notifyDataSetChanged();
            }
        };
        WallpaperManager.getInstance().addListener(dataListener);
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();

        WallpaperManager.getInstance().removeListener(dataListener);
    }

    /**
     * Clears and refills the same list object rather than replacing it. A "feature" extra naming a
     * known group takes priority over "category". With neither, the list stays empty.
     */
    private void loadWallpapers() {
        Intent intent = getIntent();
        if (wallpapers == null) {
            wallpapers = new ArrayList<>();
        }
        wallpapers.clear();

        if (intent != null) {
            String featureName = intent.getStringExtra("feature");
            this.feature = WallpaperManager.getInstance().findFeatureByName(featureName);
            if (this.feature != null) {
                // source keeps the raw extra value, which is reported as FROM in the thumbnail
                // click event.
                source = featureName;
                wallpapers.addAll(WallpaperManager.getInstance().getWallpapers(this.feature));
            } else {
                category = intent.getStringExtra("category");
                if (category != null) {
                    source = category;
                    wallpapers.addAll(WallpaperManager.getInstance().getCategoryWallpapers(category));
                }
            }
        }
    }

    /**
     * Assigned only when no feature group matched, so with a feature present it stays null.
     */
    String category;

    /**
     * Reloads the list from WallpaperManager and redraws the grid; the LOAD_DONE handler calls it.
     */
    public void refresh() {
        loadWallpapers();
        adapter.notifyDataSetChanged();
    }

    protected void onStop() {
        super.onStop();

        if (receiver != null) {
            unregisterReceiver(receiver);
            receiver = null;
        }
    }

    protected void initViews() {
        if (feature != null) {
            getSupportActionBar().setTitle(feature.getTitle());
        } else if (category != null) {
            getSupportActionBar().setTitle(category);
        }
        wallpaperList = findViewById(R.id.wallpaper_list);

        // Three columns, with 2 dp of spacing converted to pixels for the device's density.
        adapter = new WallpaperAdapter(this);
        wallpaperList.setLayoutManager(new GridLayoutManager(this, 3));
        wallpaperList.addItemDecoration(new GridSpacingItemDecoration(DensityUtils.dpToPx(this, 2.0f)));
        wallpaperList.setAdapter(adapter);

        noNetworkInfo = findViewById(R.id.no_network_info);
        loadingView = findViewById(R.id.loading);

        // The list was already filled in onCreate; because it is refilled in place, setItems
        // receives that same object.
        loadWallpapers();
        adapter.setItems(wallpapers);

        TextView noNetworkText = findViewById(R.id.no_network_text);
        noNetworkText.setTypeface(ActivityUtils.getTypeface("fonts/AvenirNext-Light.ttf"));

        // The adapter gets the same listener object that preloadThumbnails passes to ImageLoader.
        adapter.setLoadingListener(imageLoadingListener);

        adapter.setActionListener(new ItemActionListener() {

            @Override
            public void onItemClick(int position, boolean selectionMode) {
                Intent intent = new Intent(WallpaperFeatureActivity.this, ViewWallpaperActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                if (feature != null) {
                    // from is 100 for a feature group, sent with the group name, and 3 for a
                    // category, sent with the category; index is the tapped position.
                    intent.putExtra("from", 100);
                    intent.putExtra("feature", feature.getGroupName());
                } else {
                    intent.putExtra("from", 3);
                    intent.putExtra("category", category);
                }
                intent.putExtra("index", position);

                ActivityUtils.startActivitySafely(WallpaperFeatureActivity.this, intent);
                overridePendingTransition(R.anim.slide_in_bottom, R.anim.nothing);
                
                // The event list alternates names and values: FROM with source, and Result with
                // the part of the item's url after its last slash.
                WallpaperInfo wallpaperInfo = wallpapers.get(position);
                List<String> value = new ArrayList<>();
                value.add("FROM");
                value.add(source);
                value.add("Result");
                value.add(wallpaperInfo.getFileName());
                EventTracker.logEvent("Wallpaper_Thumbnail_Clicked", value);
                EventLogger.logEvent(401, value);
            }

            @Override
            public boolean onItemLongClick(int position) {
                return false;
            }
        });

        startLoading();
    }

    String source;
    private ImageLoadingListener imageLoadingListener = new ImageLoadingListener() {
        public void onLoadingStarted(String imageUri, View view) {
        }

        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        }

        // Counts pendingLoads down, and sends LOAD_DONE only when the count reaches exactly 0.
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            HSLog.d("onLoadingComplete == " + hasLoaded + "  url == " + imageUri
                    + "  LOAD_DONE  last:" + pendingLoads);
            if (!hasLoaded) {
                hasLoaded = true;
            }

            pendingLoads--;
            if (pendingLoads == 0) {
                loadHandler.sendEmptyMessage(LOAD_DONE);
            }
        }

        public void onLoadingCancelled(String imageUri, View view) {
        }
    };

    private static final int LOAD_DONE = 1000;

    /**
     * Created without a Looper, so it runs on the thread that builds the activity, the main
     * thread, which lets handleMessage change views. LOAD_DONE drops any duplicate LOAD_DONE
     * messages still queued, shows the grid, hides the loading view, reloads the list and sets
     * pendingLoads to 0.
     */
    private Handler loadHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case LOAD_DONE:
                    HSLog.d("LOAD_DONE");
                    removeMessages(LOAD_DONE);

                    wallpaperList.setVisibility(View.VISIBLE);
                    loadingView.setVisibility(View.GONE);
                    refresh();
                    pendingLoads = 0;
                    break;
            }
        };
    };

    private int pendingLoads = 0;

    private boolean hasLoaded = true;

    /**
     * LOAD_DONE is sent at once rather than after the thumbnails arrive, so the grid appears right
     * away; six items with two cached set pendingLoads to 4 until the handler runs and resets it
     * to 0.
     */
    private void startLoading() {
        pendingLoads = preloadThumbnails();
        loadHandler.sendEmptyMessage(LOAD_DONE);
    }

    // Starts loading up to the first six thumbnails and returns how many are not cached yet
    private int preloadThumbnails() {
        // With four wallpapers count becomes 4, and if one thumbnail is cached only three loads
        // start and 3 is returned; an empty list returns 0 and starts nothing.
        int count = 6;
        int uncached = 6;
        if (wallpapers.size() < count) {
            count = wallpapers.size();
        }
        uncached = count;
        for (int i = 0; i < count; i++) {
            WallpaperInfo info = wallpapers.get(i);
            if (WallpaperManager.getInstance().isCached(info.getThumb())) {
                HSLog.d("LOAD_DONE  has ");
                uncached--;
                continue;
            }
            HSLog.d("LOAD_DONE  load ");
            ImageLoader.getInstance().loadImage(info.getThumb(), imageLoadingListener);
        }
        return uncached;
    }
}
