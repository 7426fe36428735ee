/*
 * Shows wallpaper categories in a two-column grid. The grid stays hidden behind a loading or
 * no-network view until enough of the first thumbnails are ready. After inflation the page gets
 * the categories from the WallpaperManager singleton, requests the uncached thumbnails among the
 * first six, and the shared image listener counts completions down in pendingLoads. When the count
 * reaches zero, or after a 30-second timeout, a LOAD_DONE message on loadHandler reveals the grid.
 * Offline, a connectivity receiver waits for mobile or Wi-Fi and restarts the same count. Tapping
 * a category opens WallpaperFeatureActivity for it.
 */
package com.prisanex.theme.privacy.flash.light.lock.screen.setting.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.prisanex.theme.privacy.flash.light.lock.screen.R;
import com.prisanex.theme.privacy.flash.light.lock.screen.util.ActivityUtils;
import com.prisanex.theme.privacy.flash.light.lock.screen.util.DensityUtils;
import com.prisanex.theme.privacy.flash.light.lock.screen.util.EventLogger;
import com.prisanex.theme.privacy.flash.light.lock.screen.util.EventTracker;
import com.prisanex.theme.privacy.flash.light.lock.screen.setting.WallpaperFeatureActivity;
import com.prisanex.theme.privacy.flash.light.lock.screen.setting.WallpaperGroup;
import com.prisanex.theme.privacy.flash.light.lock.screen.setting.WallpaperInfo;
import com.prisanex.theme.privacy.flash.light.lock.screen.setting.WallpaperManager;
import com.prisanex.theme.privacy.flash.light.lock.screen.view.GridSpacingItemDecoration;

import java.util.ArrayList;
import java.util.List;

public class CategoryWallpaperPage extends RelativeLayout {

    private RecyclerView recyclerView;
    private WallpaperAdapter adapter;
    private List<WallpaperGroup> categories;
    private View noNetworkInfo;
    private View loadingView;
    /**
     * Non-null only while the connectivity receiver is registered; the receiver itself and
     * onDetachedFromWindow each unregister through it and then clear it.
     */
    private BroadcastReceiver networkReceiver;

    /**
     * Shared by the adapter and by the thumbnail requests in countPendingImages; only completed
     * loads lower pendingLoads, so failed or cancelled thumbnails leave the grid hidden until the
     * 30-second timeout.
     */
    private ImageLoadingListener imageLoadingListener = new ImageLoadingListener() {
        @Override
        public void onLoadingStarted (String url, View view) {
        }

        @Override
        public void onLoadingFailed (String url, View view, FailReason failReason) {
        }

        @Override
        public void onLoadingCancelled (String url, View view) {
        }

        @Override
        public void onLoadingComplete (String url, View view, Bitmap bitmap) {
            if (!hasNetwork) {
                hasNetwork = true;
            }
            // Pre-decrement: with pendingLoads at 2, the second completion brings it to 0 and
            // posts LOAD_DONE once; later completions drive it below zero and post nothing.
            if (--pendingLoads == 0) {
                loadHandler.sendEmptyMessage(LOAD_DONE);
            }
        }
    };

    /**
     * Bound to the thread that builds the view, so handleMessage changes the views there whether
     * the message came from a load callback or a delayed timeout.
     */
    private Handler loadHandler = new Handler() {

        @Override
        public void handleMessage (Message msg) {
            if (msg.what == LOAD_DONE) {
                // Drops any other queued LOAD_DONE, such as the 30-second timeout, so the reveal
                // runs once.
                removeMessages(LOAD_DONE);
                recyclerView.setVisibility(View.VISIBLE);
                loadingView.setVisibility(View.GONE);
                pendingLoads = 0;
            }
        }
    };

    public CategoryWallpaperPage (Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CategoryWallpaperPage (Context context) {
        this(context, null);
    }

    @Override
    protected void onFinishInflate () {
        super.onFinishInflate();
        noNetworkInfo = findViewById(R.id.no_network_info);
        loadingView = findViewById(R.id.loading);
        recyclerView = findViewById(R.id.category_wallpaper_list);
        adapter = new WallpaperAdapter(getContext());
        adapter.setScaleNum(0.67f);

        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(DensityUtils.dpToPx(getContext(), 4f)));
        recyclerView.setAdapter(adapter);
        recyclerView.setHasFixedSize(true);
        // Categories must be loaded before checkLoadState counts their thumbnails; the requests it
        // starts pass imageLoadingListener themselves, so they report back even though the adapter
        // gets the listener afterwards.
        loadWallpapers();
        checkLoadState();

        adapter.setItems(categories);
        adapter.setLoadingListener(imageLoadingListener);
        adapter.setActionListener(new ItemActionListener() {
            @Override
            public boolean onItemLongClick (int position) {
                return false;
            }

            @Override
            public void onItemClick (int position, boolean selectionMode) {
                Intent intent = new Intent(getContext(), WallpaperFeatureActivity.class);
                // A view's context need not be an Activity, and starting an activity from a
                // non-Activity context needs a new task.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // position is used as an index into categories, the list handed to the adapter.
                intent.putExtra("category", categories.get(position).getGroupName());
                List<String> list = new ArrayList<>();
                list.add("Result");
                list.add(categories.get(position).getGroupName());
                // The logged list pairs the key Result with the tapped category's name.
                EventTracker.logEvent("Wallpaper_Category_Type_Clicked", list);
                EventLogger.logEvent(400, list);
                ActivityUtils.startActivitySafely(getContext(), intent);

            }
        });

        ((TextView) findViewById(R.id.no_network_text)).setTypeface(ActivityUtils.getTypeface("fonts/AvenirNext-Light.ttf"));
    }

    /**
     * The only message code loadHandler acts on.
     */
    private static final int LOAD_DONE = 1000;
    /**
     * Thumbnail loads still to finish before the grid is shown: set by checkLoadState and the
     * receiver, lowered by the image listener, zeroed by LOAD_DONE.
     */
    private int pendingLoads = 0;
    /**
     * False only when the page starts offline; a connection or any completed load sets it back to
     * true.
     */
    private boolean hasNetwork = true;

    private void loadWallpapers () {
        categories = WallpaperManager.getInstance().getCategories();
    }

    private void checkLoadState () {
        // the first three thumbnails may still be loading when the list is shown
        pendingLoads = countPendingImages() - 3;

        // Example: six categories with one cached thumbnail give 5 - 3 = 2, so the grid waits for
        // two loads or 30 seconds; three or fewer uncached thumbnails reveal it at once.
        if (pendingLoads > 0) {
            recyclerView.setVisibility(View.GONE);
            if (ActivityUtils.isNetworkAvailable()) {
                hasNetwork = true;
                loadingView.setVisibility(View.VISIBLE);
                // Fallback so the grid appears even if some thumbnails never finish.
                loadHandler.sendEmptyMessageDelayed(LOAD_DONE, 30000L);
            } else {
                hasNetwork = false;
                noNetworkInfo.setVisibility(View.VISIBLE);
                // The grid stays hidden; the receiver restarts the count once mobile or Wi-Fi
                // connects.
                registerNetworkReceiver();
            }

        } else {
            loadHandler.sendEmptyMessage(LOAD_DONE);
        }
    }

    /**
     * registered on the view's context and unregistered after a mobile or Wi-Fi connection is seen,
     * or when the page is detached
     */
    private void registerNetworkReceiver () {
        networkReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive (Context context, Intent intent) {
                // Each broadcast rechecks both mobile and Wi-Fi; either one connected is enough,
                // and broadcasts while disconnected change nothing.
                ConnectivityManager cm = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);

                NetworkInfo mobileInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                NetworkInfo wifiInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

                boolean isConnect = false;
                if (mobileInfo != null && mobileInfo.isConnected()) {
                    isConnect = true;
                }
                if (wifiInfo != null && wifiInfo.isConnected()) {
                    isConnect = true;
                }

                if (isConnect) {
                    hasNetwork = true;
                    loadingView.setVisibility(View.VISIBLE);
                    noNetworkInfo.setVisibility(View.GONE);

                    // Recounting also requests again every uncached thumbnail among the first six,
                    // so loads that could not run offline are retried.
                    pendingLoads = countPendingImages() - 3;
                    if (pendingLoads > 0) {
                        loadHandler.sendEmptyMessageDelayed(LOAD_DONE, 30000L);
                    } else {
                        loadHandler.sendEmptyMessage(LOAD_DONE);
                    }

                    // Unregisters after the first connection, so later network changes do not
                    // restart loading.
                    if (networkReceiver != null) {
                        getContext().unregisterReceiver(networkReceiver);
                        networkReceiver = null;
                    }
                }
            }
        };
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        getContext().registerReceiver(networkReceiver, intentFilter);
    }

    /**
     * the page leaves with its window, so a receiver still waiting for a connection goes too
     */
    @Override
    protected void onDetachedFromWindow () {
        super.onDetachedFromWindow();
        if (networkReceiver != null) getContext().unregisterReceiver(networkReceiver);
        networkReceiver = null;
    }

    /**
     * Returns how many of the first six items, or all if fewer, lack a cached thumbnail, and
     * starts a load for each of those. Example: four categories with two cached return 2, which
     * checkLoadState turns into -1 and an immediate reveal.
     */
    private int countPendingImages () {
        if (categories == null) {
            loadWallpapers();
        }
        int totalCount = (categories.size() < 6) ? categories.size() : 6;
        int pendingCount = totalCount;
        for (int i = 0; i < totalCount; i++) {
            WallpaperInfo wallpaperInfo = categories.get(i);
            if (WallpaperManager.getInstance().isCached(wallpaperInfo.getThumb())) {
                pendingCount--;
            } else {
                ImageLoader.getInstance().loadImage(wallpaperInfo.getThumb(), WallpaperManager.getInstance().getDisplayOptions(), imageLoadingListener);
            }
        }
        return pendingCount;
    }
}
