/*
 * Displays the theme catalogue as a two-column grid and tells a listener which ThemeInfo the user
 * tapped. All setup happens in onFinishInflate: themes are loaded from SyncThemeManager into a
 * list handed to the adapter. When no network is available, the grid is hidden behind a no-network
 * view until a connectivity broadcast reports mobile or Wi-Fi connected. The image-loading and
 * scroll listeners only report analytics: whether a thumbnail fetch succeeded, and which way a
 * scroll gesture ended. If no connection arrives, the receiver stays registered until
 * unregisterNetworkReceiver is called.
 */
package com.prisanex.theme.privacy.flash.light.lock.screen.setting.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.prisanex.theme.privacy.flash.light.lock.screen.R;
import com.prisanex.theme.privacy.flash.light.lock.screen.theme.SyncThemeManager;
import com.prisanex.theme.privacy.flash.light.lock.screen.theme.ThemeInfo;
import com.prisanex.theme.privacy.flash.light.lock.screen.util.ActivityUtils;
import com.prisanex.theme.privacy.flash.light.lock.screen.util.DensityUtils;
import com.prisanex.theme.privacy.flash.light.lock.screen.util.EventLogger;
import com.prisanex.theme.privacy.flash.light.lock.screen.util.EventTracker;
import com.prisanex.theme.privacy.flash.light.lock.screen.util.FileUtils;
import com.prisanex.theme.privacy.flash.light.lock.screen.view.GridSpacingItemDecoration;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ThemeFrame extends LinearLayout {
	public static int REQUEST_CODE = 501;

	private View noNetworkView;
	private BroadcastReceiver networkReceiver;

	private WallpaperAdapter themeAdapter;
	private RecyclerView themeList;

	/**
	 * Filled in onFinishInflate and read by the click handler, which uses an adapter position
	 * directly as an index into this list.
	 */
	private List<ThemeInfo> themes = new ArrayList<>();
	private ThemeClickListener themeClickListener;
	/**
	 * URLs whose thumbnail was missing from the disk cache when loading started. The list is
	 * created in onFinishInflate before the listener is handed to the adapter.
	 */
	private List<String> loadingUrls;
	private ImageLoadingListener imageLoadingListener = new ImageLoadingListener() {
		@Override public void onLoadingStarted(String url, View view) {
			File file = ImageLoader.getInstance().getDiscCache().get(url);
			// Only uncached URLs are tracked, each at most once, so the result events below count
			// real fetches rather than cache hits or repeated binds.
			if (!FileUtils.exists(file) && !loadingUrls.contains(url)) {
				loadingUrls.add(url);
			}
		}

		@Override public void onLoadingFailed(String url, View view, FailReason failReason) {
			// The contains check logs one result event per tracked URL. A URL that came from the
			// cache or has already been reported logs nothing.
			if (loadingUrls.contains(url)) {
				loadingUrls.remove(url);
				List<String> data = new ArrayList<String>();
				data.add("Result");
				data.add("Fail");
				EventTracker.logEvent("Theme_List_LoadResult", data);
				EventLogger.logEvent(318, data);
			}
		}

		@Override public void onLoadingComplete(String url, View view, Bitmap bitmap) {
			if (loadingUrls.contains(url)) {
				loadingUrls.remove(url);
				List<String> data = new ArrayList<String>();
				data.add("Result");
				data.add("Success");
				EventTracker.logEvent("Theme_List_LoadResult", data);
				EventLogger.logEvent(318, data);
			}
		}

		@Override public void onLoadingCancelled(String url, View view) {
		}
	};

	public ThemeFrame(Context context) {
		super(context);
	}

	public ThemeFrame(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		loadingUrls = new ArrayList<>();
		// Clearing first makes the list hold exactly what loadThemeInfos returns.
		themes.clear();
		themes.addAll(SyncThemeManager.getInstance().loadThemeInfos());

		themeList = findViewById(R.id.theme_list);
		themeAdapter = new WallpaperAdapter(getContext());
		themeAdapter.setScaleNum(1.7777778F);
		themeAdapter.setItems(themes);
		themeList.addItemDecoration(new GridSpacingItemDecoration(DensityUtils.dpToPx(getContext(), 4.0F)));
		themeList.setLayoutManager(new GridLayoutManager(getContext(), 2));
		themeList.setAdapter(themeAdapter);

		noNetworkView = findViewById(R.id.no_network_info);
		// If offline at inflate time, the grid is hidden and the receiver waits for a connection.
		// If online, no receiver is registered at all.
		if (!ActivityUtils.isNetworkAvailable()) {
			noNetworkView.setVisibility(View.VISIBLE);
			themeList.setVisibility(View.GONE);
			registerNetworkReceiver();
		}

		themeAdapter.setActionListener(new ItemActionListener() {
			@Override
			public void onItemClick(int pos, boolean isEdit) {
				if (themeClickListener != null) {
					// pos comes from the adapter and is used unchanged as an index into themes.
					themeClickListener.onThemeClick(themes.get(pos));
				}
			}

			@Override
			public boolean onItemLongClick(int pos) {
				// Returning false leaves long presses unhandled.
				return false;
			}
		});
		themeAdapter.setLoadingListener(imageLoadingListener);

		// scroll state 0 is idle
		themeList.addOnScrollListener(new RecyclerView.OnScrollListener() {
			private int				lastScrollState = RecyclerView.SCROLL_STATE_IDLE;
			private int				lastFirstPosition = -1;
			private int				lastFirstTop = 0;

			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int scrollState) {
				super.onScrollStateChanged(recyclerView, scrollState);
				GridLayoutManager mgr = (GridLayoutManager) recyclerView.getLayoutManager();
				// A gesture starts when the state leaves idle, and the first visible position and
				// the top of child 0 are recorded at that moment. Switches between dragging and
				// settling change nothing, because lastScrollState is already non-idle.
				if (scrollState != RecyclerView.SCROLL_STATE_IDLE && lastScrollState == RecyclerView.SCROLL_STATE_IDLE) {
					lastFirstPosition = mgr.findFirstVisibleItemPosition();
					lastFirstTop = mgr.getChildAt(0).getTop();
					lastScrollState = scrollState;
				} else if (scrollState == RecyclerView.SCROLL_STATE_IDLE && lastScrollState != RecyclerView.SCROLL_STATE_IDLE) {
					// "Up" when the first visible position is below the recorded value, or equal to it
					// with child 0's top not above the recorded top. Anything else is "Down".
					if (mgr.findFirstVisibleItemPosition() <= lastFirstPosition
							&& (mgr.findFirstVisibleItemPosition() != lastFirstPosition || mgr.getChildAt(0).getTop() >= lastFirstTop)) {
						// Example: say position 4 with top -10 was recorded. Ending at position 2
						// logs Up, and so does ending at position 4 with top 0. Ending at position
						// 4 with top -30, or at position 6, logs Down.
						List<String> data = new ArrayList<String>();
						data.add("Result");
						data.add("Up");
						EventTracker.logEvent("Theme_List_Slide", data);
						EventLogger.logEvent(317, data);
					} else {
						List<String> data = new ArrayList<String>();
						data.add("Result");
						data.add("Down");
						EventTracker.logEvent("Theme_List_Slide", data);
						EventLogger.logEvent(317, data);
					}
					lastFirstPosition = mgr.findFirstVisibleItemPosition();
					lastFirstTop = mgr.getChildAt(0).getTop();
					lastScrollState = scrollState;
				}
			}
		});
	}

	public void refresh() {
		// Redraws with the current themes list. Themes are not reloaded from SyncThemeManager
		// here.
		themeAdapter.notifyDataSetChanged();
	}

	public void setThemeClickListener(ThemeClickListener listener) {
		this.themeClickListener = listener;
	}

	private void registerNetworkReceiver() {
		// Only mobile and Wi-Fi are checked, so any other network type leaves the no-network view
		// in place.
		networkReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				boolean isConnect = false;
				ConnectivityManager connectivityManager = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo gprs = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
				if (gprs != null && gprs.isConnected()) {
					isConnect = true;
				}

				NetworkInfo wifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
				if (wifi != null && wifi.isConnected()) {
					isConnect = true;
				}

				if (!isConnect) {
					com.ihs.commons.utils.HSLog.d("onReceive net unConnect");
				} else {
					com.ihs.commons.utils.HSLog.d("onReceive net connect");
					// On connection the grid is shown and the receiver unregisters itself, so it
					// acts at most once per registration. Nulling the field makes
					// unregisterNetworkReceiver do nothing afterwards.
					noNetworkView.setVisibility(View.GONE);
					themeList.setVisibility(View.VISIBLE);
					if (networkReceiver != null) {
						getContext().unregisterReceiver(networkReceiver);
						networkReceiver = null;
					}
				}
			}
		};

		IntentFilter filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		// The view's context registers the receiver, and the same context unregisters it.
		getContext().registerReceiver(networkReceiver, filter);
	}

	/**
	 * Releases the receiver if it is still registered. The null check makes further calls do
	 * nothing.
	 */
	public void unregisterNetworkReceiver() {
		if (networkReceiver != null) {
			getContext().unregisterReceiver(networkReceiver);
			networkReceiver = null;
		}
	}

	/**
	 * Receives the ThemeInfo behind a tapped grid cell.
	 */
	public interface ThemeClickListener {

		void onThemeClick(ThemeInfo themeInfo);
	}
}
