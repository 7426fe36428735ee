/*
 * Shows recommended wallpapers in a three-column grid, where one item view type spans the full
 * row. The grid stays hidden until enough thumbnails have loaded. `loadThumbnails` starts image
 * loads and returns how many must finish. `pendingLoads` holds that count minus three and is
 * decremented by each completed load. When it reaches zero, or after a 30-second delay, the
 * handler's `LOAD_DONE` message shows the grid. With no network, a no-network view is shown
 * instead, and a connectivity receiver restarts the same sequence once a connection appears. Click
 * handling is supplied by the caller through `setOnImageClickListener`.
 */
package com.prisanex.theme.privacy.flash.light.lock.screen.setting.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Typeface;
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

import com.ihs.commons.utils.HSLog;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.prisanex.theme.privacy.flash.light.lock.screen.R;
import com.prisanex.theme.privacy.flash.light.lock.screen.setting.WallpaperGroup;
import com.prisanex.theme.privacy.flash.light.lock.screen.setting.WallpaperInfo;
import com.prisanex.theme.privacy.flash.light.lock.screen.setting.WallpaperManager;
import com.prisanex.theme.privacy.flash.light.lock.screen.util.ActivityUtils;
import com.prisanex.theme.privacy.flash.light.lock.screen.util.DensityUtils;
import com.prisanex.theme.privacy.flash.light.lock.screen.util.EventLogger;
import com.prisanex.theme.privacy.flash.light.lock.screen.util.EventTracker;
import com.prisanex.theme.privacy.flash.light.lock.screen.view.GridSpacingItemDecoration;

import java.util.ArrayList;
import java.util.List;

public class RecommendWallpaperPage extends RelativeLayout {
    /**
     * Each page has its own list; the two-argument constructor sets it to a new empty list.
     */
    private List<WallpaperInfo> recommendations;
    private RecyclerView recyclerView;
    private WallpaperAdapter adapter;

    private View noNetworkView;
    private View loadingView;
    /**
     * Assigned after the first `updateLoadingState` call, so the first thumbnail pass skips the
     * feature thumbnail; the receiver's later pass includes it.
     */
    private List<WallpaperGroup> featuredList;
    /**
     * Non-null only while registered and waiting for a connection.
     */
    private BroadcastReceiver networkReceiver;

    /**
     * Only completions count toward `pendingLoads`; failed or cancelled loads leave the grid
     * waiting for the 30-second timeout.
     */
    private ImageLoadingListener imageLoadingListener = new ImageLoadingListener() {

        @Override
        public void onLoadingStarted(String url, View view) {
        }

        @Override
        public void onLoadingFailed(String url, View view, FailReason failReason) {
        }

        @Override
        public void onLoadingComplete(String url, View view, Bitmap loadedImage) {
            HSLog.d("onLoadingComplete == " + hasNetwork + "  url == " + url + "  LOAD_DONE  last:" + pendingLoads);
            // Any completed load shows the network is reachable.
            if (!hasNetwork) {
                hasNetwork = true;
            }
            // Posts `LOAD_DONE` when the count reaches zero. Completions after that drive it below
            // zero and post nothing more.
            if (--pendingLoads == 0) {
                loadHandler.sendEmptyMessage(LOAD_DONE);
            }
        }

        @Override
        public void onLoadingCancelled(String url, View view) {
        }

    };

    public static final int LOAD_DONE = 1000;
    /**
     * Runs on the thread that created the view, so the visibility changes happen there.
     */
    private Handler loadHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == LOAD_DONE) {
                HSLog.d("LOAD_DONE");
                // Drops the pending 30-second timeout, so the reveal does not run a second time.
                removeMessages(LOAD_DONE);
                recyclerView.setVisibility(View.VISIBLE);
                loadingView.setVisibility(View.GONE);
                pendingLoads = 0;
            }
        }
    };
    /**
     * Loads still required before the grid is revealed; it can go negative, and `LOAD_DONE` resets
     * it to zero.
     */
    private int pendingLoads = 0;

    public RecommendWallpaperPage(Context context) {
        this(context, null);
    }

    public RecommendWallpaperPage(Context context, AttributeSet attrs) {
        super(context, attrs);
        recommendations = new ArrayList<WallpaperInfo>();
    }

    /**
     * Refills in place, so the adapter keeps working with the same list object.
     */
    private void reloadRecommendations() {
        recommendations.clear();
        recommendations.addAll(WallpaperManager.getInstance().getRecommendedWallpapers());
    }

    /**
     * Needs `adapter`, so it is only usable after `onFinishInflate`.
     */
    public void refresh() {
        reloadRecommendations();
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        recyclerView = findViewById(R.id.wallpaper_list);
        adapter = new WallpaperAdapter(getContext());
        recyclerView.setAdapter(adapter);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 3);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup()  {
            @Override
            public int getSpanSize(int position) {
                // View type 10000 fills all three columns as a full row; 10001 and any other type
                // take one column.
                int viewType = recyclerView.getAdapter().getItemViewType(position);
                switch (viewType) {
                    case 10000:
                        return 3;
                    case 10001:
                        return 1;
                }
                return 1;
            }
        });

        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(DensityUtils.dpToPx(getContext(), 2.0F)));
        noNetworkView = findViewById(R.id.no_network_info);
        loadingView = findViewById(R.id.loading);
        TextView noNetworkText = findViewById(R.id.no_network_text);
        Typeface typeface = ActivityUtils.getTypeface("fonts/AvenirNext-Light.ttf");
        noNetworkText.setTypeface(typeface);
        // The list must be filled before `updateLoadingState` counts its thumbnails.
        recommendations.addAll(WallpaperManager.getInstance().getRecommendedWallpapers());
        updateLoadingState();
        featuredList = WallpaperManager.getInstance().getFeatures();
        adapter.setFeatures(featuredList);
        adapter.setItems(recommendations);
        adapter.setLoadingListener(imageLoadingListener);
    }

    /**
     * Starts thumbnail loads and decides which view to show. For example, 5 uncached thumbnails
     * give 5 - 3 = 2, so the grid is hidden until two loads complete. With 3 or fewer uncached,
     * the grid is revealed at once while the loads continue.
     */
    public void updateLoadingState() {
        pendingLoads = loadThumbnails();
        pendingLoads -= 3;
        if (pendingLoads > 0) {
            recyclerView.setVisibility(View.GONE);
            if (ActivityUtils.isNetworkAvailable()) {
                hasNetwork = true;
                loadingView.setVisibility(View.VISIBLE);
                // Fallback that reveals the grid after 30 seconds even if not every load
                // completes.
                loadHandler.sendEmptyMessageDelayed(LOAD_DONE, 30000);
            } else {
                hasNetwork = false;
                noNetworkView.setVisibility(View.VISIBLE);
                // Hands recovery to a broadcast receiver that waits for a connection.
                registerNetworkReceiver();
            }
        } else {
            loadHandler.sendEmptyMessage(LOAD_DONE);
        }
    }

    /**
     * Tracks whether the network was last seen as reachable; set by `updateLoadingState`, the
     * receiver, and any completed load.
     */
    private boolean hasNetwork = true;

    private void registerNetworkReceiver() {
        networkReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Only mobile and Wi-Fi connections are checked; any other connection type counts
                // as offline here.
                ConnectivityManager connectivityManager = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo mobNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                NetworkInfo wifiNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                boolean mobNetConnected = false;
                boolean wifiNetConnected = false;
                if (mobNetInfo != null) {
                    mobNetConnected = mobNetInfo.isConnected();
                }
                if (wifiNetInfo != null) {
                    wifiNetConnected = wifiNetInfo.isConnected();
                }
                boolean isConnected = mobNetConnected || wifiNetConnected;
                if (isConnected) {
                    HSLog.d("onReceive net connect");
                    hasNetwork = true;
                    loadingView.setVisibility(View.VISIBLE);
                    noNetworkView.setVisibility(View.GONE);
                    // Repeats the `updateLoadingState` count and timeout, with the loading view
                    // already shown.
                    pendingLoads = loadThumbnails();
                    pendingLoads -= 3;
                    HSLog.d("LOAD_DONE  isLoading == " + pendingLoads);
                    if (pendingLoads > 0) {
                        loadHandler.sendEmptyMessageDelayed(LOAD_DONE, 30000);
                    } else {
                        loadHandler.sendEmptyMessage(LOAD_DONE);
                    }
                    // Unregisters on the first connected broadcast, so later connectivity changes
                    // are ignored.
                    if (networkReceiver != null) {
                        getContext().unregisterReceiver(networkReceiver);
                        networkReceiver = null;
                    }
                } else {
                    HSLog.d("onReceive net unConnect");
                }
            }
        };
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        getContext().registerReceiver(networkReceiver, intentFilter);
    }

    /**
     * The page leaves with its window, so a receiver still waiting for a connection goes too.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The null check matters because unregistering a receiver that is not registered throws
        // `IllegalArgumentException`.
        if (networkReceiver != null) getContext().unregisterReceiver(networkReceiver);
        networkReceiver = null;
    }

    /**
     * Checks at most the first six recommendations and counts only those whose thumbnail is not
     * cached, starting a load for each of them. The feature thumbnail is loaded but not counted,
     * yet its completion still decrements `pendingLoads`.
     */
    private int loadThumbnails() {
        if (recommendations == null) {
            reloadRecommendations();
        }
        // Caps the batch at six: a list of 4 checks 4, a list of 10 checks 6.
        final int maxDownload = recommendations.size() < 6 ? recommendations.size() : 6;
        int promised = maxDownload;
        for (int i = 0; i < maxDownload; i++) {
            final WallpaperInfo each = recommendations.get(i);
            if (WallpaperManager.getInstance().isCached(each.getThumb())) {
                promised--;
            } else { // load
                ImageLoader.getInstance().loadImage(each.getThumb(), WallpaperManager.getInstance().getDisplayOptions(),
                        imageLoadingListener);
            }
        }
        if (featuredList != null && featuredList.size() > 0) {
            ImageLoader.getInstance().loadImage(featuredList.get(0).getThumb(), WallpaperManager.getInstance().getDisplayOptions(),
                    imageLoadingListener);
        }
        return promised;
    }

    /**
     * Needs `adapter`, so call it after inflation.
     */
    public void setOnImageClickListener(ItemActionListener listener) {
        adapter.setActionListener(listener);
    }

    /**
     * `index` addresses `recommendations` directly, so it must be in range. The event parameters
     * are passed as alternating key and value strings.
     */
    public void reportRecommendClick(int index) {
        WallpaperInfo wallpaperInfo = recommendations.get(index);
        List<String> optional = new ArrayList<String>();
        optional.add("FROM");
        optional.add("Recommended");
        optional.add("Result");
        optional.add(wallpaperInfo.getFileName());
        EventTracker.logEvent("Wallpaper_Thumbnail_Clicked", optional);

        EventLogger.logEvent(401, optional);
    }
}
