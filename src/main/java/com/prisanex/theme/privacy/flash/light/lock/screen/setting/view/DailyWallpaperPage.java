/*
 * Shows the daily wallpapers in a two-column grid, with an optional full-width header that offers
 * to turn on the daily wallpaper changer. Loading works as on the category page:
 * countPendingImages requests the uncached thumbnails among the first six, the shared image
 * listener counts completions down in pendingLoads, and a LOAD_DONE message, posted at zero or
 * after 30 seconds, swaps the loading view for the grid. Offline, a connectivity receiver waits
 * for mobile or Wi-Fi and restarts the count. Each completed thumbnail also tints a sibling
 * item_daily view. Thumbnail clicks are handled by a listener passed to setOnImageClickListener.
 */
package com.prisanex.theme.privacy.flash.light.lock.screen.setting.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ihs.commons.utils.HSLog;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.prisanex.theme.privacy.flash.light.lock.screen.R;
import com.prisanex.theme.privacy.flash.light.lock.screen.util.ActivityUtils;
import com.prisanex.theme.privacy.flash.light.lock.screen.util.AppSettings;
import com.prisanex.theme.privacy.flash.light.lock.screen.util.Analytics;
import com.prisanex.theme.privacy.flash.light.lock.screen.util.DensityUtils;
import com.prisanex.theme.privacy.flash.light.lock.screen.util.EventLogger;
import com.prisanex.theme.privacy.flash.light.lock.screen.util.EventTracker;
import com.prisanex.theme.privacy.flash.light.lock.screen.lockscreen.DailyWallpaperReceiver;
import com.prisanex.theme.privacy.flash.light.lock.screen.setting.PressHighlightListener;
import com.prisanex.theme.privacy.flash.light.lock.screen.setting.WallpaperInfo;
import com.prisanex.theme.privacy.flash.light.lock.screen.setting.WallpaperManager;
import com.prisanex.theme.privacy.flash.light.lock.screen.view.GridSpacingItemDecoration;

import java.util.ArrayList;
import java.util.List;

public class DailyWallpaperPage extends RelativeLayout {

    private RecyclerView recyclerView;
    private WallpaperAdapter adapter;
    private View header;
    private View noNetworkInfo;
    private View loadingView;
    /**
     * Non-null only while the connectivity receiver is registered.
     */
    private BroadcastReceiver networkReceiver;

    /**
     * Used by the adapter and by the requests from countPendingImages; only completed loads lower
     * pendingLoads.
     */
    private ImageLoadingListener imageLoadingListener = new ImageLoadingListener() {
        @Override
        public void onLoadingStarted(String url, View view) {
        }

        @Override
        public void onLoadingFailed(String url, View view, FailReason failReason) {
        }

        @Override
        public void onLoadingCancelled(String url, View view) {
        }

        @Override
        public void onLoadingComplete(String url, View view, Bitmap bitmap) {
            HSLog.d("onLoadingComplete == " + hasNetwork + "  url == " + url + "  LOAD_DONE  last:" + pendingLoads);
            if (!hasNetwork) {
                hasNetwork = true;
            }
            // Errors while tinting are caught so the countdown below still runs for this load.
            try {
                // Tinting needs the loaded view's parent to hold an item_daily view; otherwise
                // only a log line is written.
                if (view != null && view.getParent() != null) {
                    View daily = ((ViewGroup) view.getParent()).findViewById(R.id.item_daily);
                    if (daily != null) {
                        daily.setVisibility(VISIBLE);
                        // tint the item with the average color of the loaded image
                        daily.setBackgroundColor
                                (Bitmap.createScaledBitmap(bitmap, 1, 1, true).getPixel(0, 0));
                    } else {
                        HSLog.e("daily == null");
                    }
                } else {
                    HSLog.e("getParent == null");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Pre-decrement: the completion that brings pendingLoads from 1 to 0 posts LOAD_DONE;
            // later ones go negative and post nothing.
            if (--pendingLoads == 0) {
                loadHandler.sendEmptyMessage(LOAD_DONE);
            }
        }
    };

    /**
     * Bound to the thread that builds the view, so the reveal runs there for both load callbacks
     * and the delayed timeout.
     */
    private Handler loadHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == LOAD_DONE) {
                HSLog.d("LOAD_DONE");
                // Drops any other queued LOAD_DONE, such as the timeout, so the reveal runs once.
                removeMessages(LOAD_DONE);
                recyclerView.setVisibility(View.VISIBLE);
                loadingView.setVisibility(View.GONE);
                pendingLoads = 0;
            }
        }
    };

    public DailyWallpaperPage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DailyWallpaperPage(Context context) {
        this(context, null);
    }

    private static final int LOAD_DONE = 1000;
    private int pendingLoads = 0;
    private boolean hasNetwork = true;
    /**
     * Filled in place and never replaced; it is the list given to the adapter and indexed by
     * reportThumbnailClick.
     */
    private List<WallpaperInfo> wallpapers = new ArrayList<>();

    private void loadWallpapers() {
        // Cleared first so a refresh replaces the items instead of appending duplicates.
        wallpapers.clear();
        wallpapers.addAll(WallpaperManager.getInstance().getDailyWallpapers());
    }

    /**
     * Only valid after onFinishInflate, which creates the adapter.
     */
    public void refresh() {
        loadWallpapers();
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        recyclerView = findViewById(R.id.wallpaper_list);
        adapter = new WallpaperAdapter(getContext());
        recyclerView.setAdapter(adapter);
        GridLayoutManager gridLayoutManager =
                new GridLayoutManager(getContext(), 2);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // the header item spans both columns
                switch (recyclerView.getAdapter().getItemViewType(position)) {
                    case 10000:
                        return 2;
                    // 10001 and any other type fill one of the two columns.
                    case 10001:
                        return 1;
                    default:
                        return 1;
                }
            }
        });
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(DensityUtils.dpToPx(getContext(), 4f)));
        wallpapers.addAll(WallpaperManager.getInstance().getDailyWallpapers());
        adapter.setItems(wallpapers);
        // Only builds the header; updateHeaderVisibility later decides whether the adapter shows
        // it.
        createHeader();

        // Must be found before checkLoadState, which toggles these views.
        noNetworkInfo = findViewById(R.id.no_network_info);
        loadingView = findViewById(R.id.loading);

        ((TextView) findViewById(R.id.no_network_text)).setTypeface(ActivityUtils.getTypeface("fonts/AvenirNext-Light.ttf"));

        checkLoadState();

        adapter.setLoadingListener(imageLoadingListener);
    }

    public void updateHeaderVisibility() {
        // Shows the header only while the daily state is 2, it was never dismissed, it has been
        // shown fewer than three times and the adapter lacks it. Example: a show count of 2 allows
        // one more showing and raises it to 3, after which it no longer appears.
        if (AppSettings.getDailyWallpaperState() == 2 && !AppSettings.isDailyHeaderDismissed() && AppSettings.getDailyHeaderShowCount() < 3 && !adapter.hasHeaderView()) {
            AppSettings.increaseDailyHeaderShowCount();
            Analytics.logEvent(516, "", true);

            adapter.setHeaderView(header);
            // Scrolls to the top so the newly added header is visible.
            recyclerView.scrollToPosition(0);
        } else if (adapter.hasHeaderView() && AppSettings.getDailyWallpaperState() != 2) {
            adapter.removeHeaderView();
            AppSettings.setDailyHeaderDismissed();
        }
    }

    private void createHeader() {
        // Inflated with this page as parent only for layout parameters, not attached; the adapter
        // places it.
        header = LayoutInflater.from(getContext()).inflate(R.layout.layout_dailywallpaper_header, this, false);

        View cover = header.findViewById(R.id.item_cover);
        header.setOnTouchListener(new PressHighlightListener(cover, getContext().getResources().getColor(R.color.wallpaper_item_cover),
                getContext().getResources().getColor(R.color.wallpaper_item_cover_dark)));

        final SwitchCompat dailySwitch = header.findViewById(R.id.enable_daily_wallpaper_button);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            dailySwitch.setBackgroundDrawable(null);
        }
        dailySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Runs on any change of the switch, on or off: it stores state 1, schedules the
                // daily alarm, marks the header dismissed and removes it.
                AppSettings.setDailyWallpaperState(1);

                DailyWallpaperReceiver.scheduleDailyAlarm(-2L);
                AppSettings.setDailyHeaderDismissed();

                adapter.removeHeaderView();

                List<String> list = new ArrayList<>();
                list.add("From");
                list.add("WallpaperDaily");
                list.add("Result");
                list.add("daily_wallpaper_type_wifi_only");
                EventTracker.logEvent("Setting_Wallpaper_DailyChanger_Clicked", list);
                EventLogger.logEvent(311, list);
            }
        });
        // The switch gets the same press highlight as the header, so touching either one darkens
        // the cover.
        dailySwitch.setOnTouchListener(new PressHighlightListener(cover, getContext().getResources().getColor(R.color.wallpaper_item_cover),
                getContext().getResources().getColor(R.color.wallpaper_item_cover_dark)));
        header.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click anywhere on the header flips the switch, which fires the change listener
                // above.
                boolean checked = !dailySwitch.isChecked();
                dailySwitch.setChecked(checked);
            }
        });
    }

    private void checkLoadState() {
        // the first three thumbnails may still be loading when the list is shown
        pendingLoads = countPendingImages() - 3;
        // Example: six wallpapers with none cached give 6 - 3 = 3 loads to wait for; three or
        // fewer uncached thumbnails reveal the grid at once.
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
                // The grid stays hidden until the receiver sees mobile or Wi-Fi connect.
                registerNetworkReceiver();
            }

        } else {
            loadHandler.sendEmptyMessage(LOAD_DONE);
        }
    }

    private void registerNetworkReceiver() {
        networkReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Each broadcast rechecks both mobile and Wi-Fi; either one connected is enough.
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
                    HSLog.d("onReceive net connect");
                    hasNetwork = true;
                    loadingView.setVisibility(View.VISIBLE);
                    noNetworkInfo.setVisibility(View.GONE);

                    // Recounting also requests the still-uncached thumbnails again, retrying loads
                    // that could not run offline.
                    pendingLoads = countPendingImages() - 3;
                    HSLog.d("LOAD_DONE  isLoading == " + pendingLoads);
                    if (pendingLoads > 0) {
                        loadHandler.sendEmptyMessageDelayed(LOAD_DONE, 30000L);
                    } else {
                        loadHandler.sendEmptyMessage(LOAD_DONE);
                    }

                    // The field is cleared even if unregistering throws, so onDetachedFromWindow
                    // does not unregister again.
                    if (networkReceiver != null) {
                        try {
                            getContext().unregisterReceiver(networkReceiver);
                        } catch (Exception e) {
                        }
                        networkReceiver = null;
                    }
                } else {
                    // While disconnected the receiver stays registered and the no-network view
                    // stays up.
                    HSLog.d("onReceive net unConnect");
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
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (networkReceiver != null) getContext().unregisterReceiver(networkReceiver);
        networkReceiver = null;
    }

    /**
     * Returns how many of the first six wallpapers, or all if fewer, lack a cached thumbnail, and
     * starts a load for each of them; two uncached out of four returns 2.
     */
    private int countPendingImages() {
        if (wallpapers == null) {
            loadWallpapers();
        }
        int totalCount = (wallpapers.size() < 6) ? wallpapers.size() : 6;
        int pendingCount = totalCount;
        for (int i = 0; i < totalCount; i++) {
            WallpaperInfo wallpaperInfo = wallpapers.get(i);
            if (WallpaperManager.getInstance().isCached(wallpaperInfo.getThumb())) {
                pendingCount--;
            } else {
                ImageLoader.getInstance().loadImage(wallpaperInfo.getThumb(), WallpaperManager.getInstance().getDisplayOptions(), imageLoadingListener);
            }
        }
        return pendingCount;
    }

    /**
     * Only valid after onFinishInflate; the page has no thumbnail click handling of its own.
     */
    public void setOnImageClickListener(ItemActionListener itemActionListener) {
        adapter.setActionListener(itemActionListener);
    }

    public void reportThumbnailClick(int position) {
        // position is an index into wallpapers; that wallpaper's file name is logged under Result.
        WallpaperInfo wallpaperInfo = wallpapers.get(position);
        List<String> list = new ArrayList<>();
        list.add("FROM");
        list.add("Daily");
        list.add("Result");
        list.add(wallpaperInfo.getFileName());
        EventTracker.logEvent("Wallpaper_Thumbnail_Clicked", list);
        EventLogger.logEvent(401, list);
    }
}
