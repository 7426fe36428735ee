/*
 * Hosts a three-tab wallpaper screen whose ViewPager gets its adapter only after DataSyncer
 * reports a connection, when the current wallpaper is also loaded and the tab bar is bound to the
 * pager. The recommended and daily pages refresh on several triggers: a wallpaper set through
 * WallpaperManager, a date, time or timezone broadcast on a new day, and onResume or
 * onHiddenChanged when WallpaperManager reports a change. pendingRefresh links the first trigger
 * to the last two so one change is not reloaded twice. The listeners and the receiver are added
 * while the view is created and removed in onDestroyView.
 */
package com.prisanex.theme.privacy.flash.light.lock.screen.setting;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prisanex.theme.privacy.flash.light.lock.screen.DataSyncer;
import com.prisanex.theme.privacy.flash.light.lock.screen.DataSyncer.ConnectionListener;
import com.prisanex.theme.privacy.flash.light.lock.screen.R;
import com.prisanex.theme.privacy.flash.light.lock.screen.setting.WallpaperManager.WallpaperListener;
import com.prisanex.theme.privacy.flash.light.lock.screen.setting.view.CategoryWallpaperPage;
import com.prisanex.theme.privacy.flash.light.lock.screen.setting.view.DailyWallpaperPage;
import com.prisanex.theme.privacy.flash.light.lock.screen.setting.view.ItemActionListener;
import com.prisanex.theme.privacy.flash.light.lock.screen.setting.view.RecommendWallpaperPage;
import com.prisanex.theme.privacy.flash.light.lock.screen.util.EventLogger;
import com.prisanex.theme.privacy.flash.light.lock.screen.util.EventTracker;

import java.util.ArrayList;
import java.util.List;

public class WallpaperTabsFragment extends Fragment {

    private TabLayout tabLayout;
    private ViewPager pager;
    private WallpaperPagerAdapter adapter;
    /**
     * Added to DataSyncer in onViewCreated and removed in onDestroyView. Its onConnected is what
     * builds the adapter.
     */
    private ConnectionListener pageListener;
    /**
     * Added to WallpaperManager in onCreateView and removed in onDestroyView.
     */
    private WallpaperListener cacheListener;
    /**
     * Set in onAttach, which runs before the view callbacks. It is used for font assets, page
     * inflation and transition animations.
     */
    private Activity activity;

    /**
     * Refreshes at most once per calendar day. Date, time and timezone broadcasts that arrive on
     * the same day as lastRefreshTime, or before the pages exist, do nothing.
     */
    private BroadcastReceiver dateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (adapter != null && !DateUtils.isToday(lastRefreshTime)) {
                adapter.refreshPages();
                lastRefreshTime = System.currentTimeMillis();
            }
        }
    };

    private boolean receiverRegistered = false;
    /**
     * Wall-clock milliseconds of the last refresh done by dateReceiver, or of view creation.
     */
    private long lastRefreshTime = 0;
    /**
     * True after cacheListener has refreshed the pages, so the next onResume or onHiddenChanged
     * skips its own reload. Those two methods clear it.
     */
    private boolean pendingRefresh = false;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Counting view creation as a refresh means a date broadcast later the same day is
        // ignored, and only one arriving on a later day refreshes.
        lastRefreshTime = System.currentTimeMillis();

        cacheListener = new WallpaperListener() {
            @Override
            public void onWallpaperSet(int type, String path) {
                // Before the pager has an adapter there are no pages and pendingRefresh stays
                // false, so a later resume still reloads if the wallpaper changed.
                if (adapter != null) {
                    adapter.refreshPages();
                    pendingRefresh = true;
                }
            }
        };
        WallpaperManager.getInstance().addListener(cacheListener);
        // The receiverRegistered flag keeps a re-created view from registering the receiver twice.
        // It is cleared only in onDestroyView.
        registerDateReceiver();

        return inflater.inflate(R.layout.layout_wallpaper_activity, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // tab
        tabLayout = view.findViewById(R.id.page_tag);
        // Tabs are added in the same order as titleResIds: daily, recommended, category.
        // adjustTabs depends on the recommended tab being second.
        tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.wallpaper_daily_text)).setTag(0));
        tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.wallpaper_recommend_text)).setTag(1));
        tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.wallpaper_category_text)).setTag(3));
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(final TabLayout.Tab tab) {
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        adjustTabs(tabLayout);

        // content
        pager = view.findViewById(R.id.wallpaper_pager);

        // When connected, load current wallpaper info and set up the pager
        pageListener = new ConnectionListener() {
            @Override
            public void onConnected() {
                // The current wallpaper is loaded before the adapter and its pages are created.
                // setupWithViewPager then makes the tab bar follow the pager and take its titles
                // from getPageTitle.
                WallpaperManager.getInstance().loadCurrentWallpaper();
                setupPager();
                tabLayout.setupWithViewPager(pager);
            }

            @Override
            public void onDisconnected() {

            }
        };
        // If DataSyncer never reports a connection, no adapter is built, refreshes do nothing and
        // getCurrentPage stays 0.
        DataSyncer.getInstance().addListener(pageListener);

        // Logs the daily tab as shown when the view opens. Later swipes are logged by the page
        // listener with Result "Slide".
        List<String> contentList = new ArrayList<String>();
        contentList.clear();
        contentList.add("From");
        contentList.add("Daily");
        contentList.add("Result");
        contentList.add("Clicked");
        EventTracker.logEvent("Wallpaper_Showed", contentList);
        EventLogger.logEvent(217, contentList);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (receiverRegistered) {
            // Must go through the same HSApplication.getContext() object that registerDateReceiver used.
            com.ihs.app.framework.HSApplication.getContext().unregisterReceiver(dateReceiver);
            receiverRegistered=false;
        }
        // Removing both listeners stops callbacks that would reach the adapter and views of a
        // destroyed view.
        WallpaperManager.getInstance().removeListener(cacheListener);
        DataSyncer.getInstance().removeListener(pageListener);
    }

    private void registerDateReceiver() {
        // The flag is set before registering, so a repeated call during the same view lifetime
        // does nothing.
        if (!receiverRegistered) {
            receiverRegistered = true;
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(Intent.ACTION_DATE_CHANGED);
            intentFilter.addAction(Intent.ACTION_TIME_CHANGED);
            intentFilter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
            // Registered on the application context, so the receiver does not depend on this
            // fragment's activity.
            com.ihs.app.framework.HSApplication.getContext().registerReceiver(dateReceiver, intentFilter);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The daily page may not exist yet, because the pager creates pages only when they are
        // needed.
        if (adapter != null && adapter.dailyPage != null) {
            adapter.dailyPage.updateHeaderVisibility();
        }
        // Example: the wallpaper changes elsewhere while the fragment is paused, so
        // hasWallpaperChanged is true and pendingRefresh is false; the current wallpaper is
        // reloaded and both pages refresh. If cacheListener already refreshed, pendingRefresh
        // skips this reload.
        if (WallpaperManager.getInstance().hasWallpaperChanged()) {
            if(!pendingRefresh && adapter != null) {
                WallpaperManager.getInstance().loadCurrentWallpaper();
                adapter.refreshPages();
            }
        }
        // Cleared whether or not a refresh ran, so it suppresses only the first resume or unhide
        // after a wallpaper is set.
        if (pendingRefresh) {
            pendingRefresh = false;
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Repeats the onResume checks because a fragment that is only shown or hidden by a
        // transaction gets onHiddenChanged rather than onResume.
        super.onHiddenChanged(hidden);
        if (adapter != null && adapter.dailyPage != null) {
            adapter.dailyPage.updateHeaderVisibility();
        }
        if (WallpaperManager.getInstance().hasWallpaperChanged()) {
            if(!pendingRefresh && adapter != null) {
                WallpaperManager.getInstance().loadCurrentWallpaper();
                adapter.refreshPages();
            }
        }
        if (pendingRefresh) {
            pendingRefresh = false;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Returns 0 before onViewCreated has found the pager, which is also the daily tab's index.
     */
    public int getCurrentPage(){
        if(pager != null){
            return pager.getCurrentItem();
        }else {
            return 0;
        }
    }

    /**
     * Set custom font to tab text and widen the second tab
     */
    private void adjustTabs(TabLayout tabLayout) {
        // Treats the TabLayout's first child as the tab strip and styles each TextView inside
        // every tab view. Any cast or null failure is caught and printed, leaving default styling.
        try {
            ViewGroup tabStrip = (ViewGroup) tabLayout.getChildAt(0);
            int tabsCount = tabStrip.getChildCount();
            for (int j = 0; j < tabsCount; j++) {
                ViewGroup tabView = (ViewGroup) tabStrip.getChildAt(j);
                int tabChildCount = tabView.getChildCount();
                for (int i = 0; i < tabChildCount; i++) {
                    View tabViewChild = tabView.getChildAt(i);
                    if (tabViewChild instanceof TextView) {
                        ((TextView) tabViewChild).setTypeface(Typeface.createFromAsset(activity.getAssets(), "fonts/AvenirNext-Medium.ttf"));
                    }
                }
            }
            // The cast assumes the strip is a LinearLayout. A weight of 1.2 gives this tab a
            // larger share of free width than tabs with lower weight.
            View recommendTab = tabStrip.getChildAt(1);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) recommendTab.getLayoutParams();
            layoutParams.weight = 1.2f;
            recommendTab.setLayoutParams(layoutParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setupPager() {
        // A new adapter replaces any earlier one. Pages are created lazily in instantiateItem.
        adapter = new WallpaperPagerAdapter();
        pager.setAdapter(adapter);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                List<String> contentList = new ArrayList<String>();
                if(1 == position){
                    contentList.clear();
                    contentList.add("From");
                    contentList.add("Recommended");
                    contentList.add("Result");
                    contentList.add("Slide");
                    EventTracker.logEvent("Wallpaper_Showed", contentList);
                    EventLogger.logEvent(217, contentList);
                } else if(0 == position) {
                    contentList.clear();
                    contentList.add("From");
                    contentList.add("Daily");
                    contentList.add("Result");
                    contentList.add("Slide");
                    EventTracker.logEvent("Wallpaper_Showed", contentList);
                    EventLogger.logEvent(217, contentList);
                } else {
                    contentList.clear();
                    contentList.add("From");
                    contentList.add("Category");
                    contentList.add("Result");
                    contentList.add("Slide");
                    EventTracker.logEvent("Wallpaper_Showed", contentList);
                    EventLogger.logEvent(217, contentList);
                }
            }
        });
    }

    /**
     * Pager adapter for wallpaper pages
     */
    private class WallpaperPagerAdapter extends PagerAdapter {
        /**
         * Each page is created once and then reused, since destroyItem never removes it from the
         * container.
         */
        private RecommendWallpaperPage recommendPage;
        private DailyWallpaperPage dailyPage;
        private CategoryWallpaperPage categoryPage;
        /**
         * The order fixes page positions (0 daily, 1 recommended, 2 category), and getCount
         * returns its length, 3.
         */
        private int[] titleResIds = {R.string.wallpaper_daily_text, R.string.wallpaper_recommend_text, R.string.wallpaper_category_text};

        @Override
        public int getCount() {
            return titleResIds.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page is its own key object, because instantiateItem returns the view itself.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            RelativeLayout view = null;

            if (1 == position) {
                if (recommendPage == null) {
                    createRecommendPage();
                    container.addView(recommendPage, 0);
                }
                view = recommendPage;
            } else if (0 == position) {
                if (dailyPage == null) {
                    createDailyPage();
                    container.addView(dailyPage, 0);
                }
                view = dailyPage;
            } else {
                if (categoryPage == null) {
                    createCategoryPage();
                    container.addView(categoryPage, 0);
                }
                view = categoryPage;
            }

            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {

        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Needs the fragment to be attached, since getContext returns null otherwise.
            return getContext().getString(titleResIds[position]);
        }

        @Override
        public int getItemPosition(Object object) {
            if (object == recommendPage) {
                return 1;
            } else if (object == dailyPage) {
                return 0;
            } else {
                return 3;
            }
        }

        @SuppressLint("InflateParams")
        private void createRecommendPage() {
            // Inflated without a parent so instantiateItem can add it to the container. The cast
            // requires the layout root to be a RecommendWallpaperPage.
            recommendPage = (RecommendWallpaperPage) LayoutInflater.from(activity).inflate(R.layout.layout_recommed_frame, null);
            ItemActionListener itemListener = new ItemActionListener() {
                @Override
                public boolean onItemLongClick(int position) {
                    return false;
                }

                @Override
                public void onItemClick(int index, boolean selectionMode) {
                    Intent intent = new Intent(getContext(), ViewWallpaperActivity.class);
                    intent.putExtra("from", 1);
                    intent.putExtra("index", index);
                    startActivity(intent);
                    activity.overridePendingTransition(R.anim.slide_in_bottom, R.anim.nothing);
                    recommendPage.reportRecommendClick(index);
                }
            };
            recommendPage.setOnImageClickListener(itemListener);
        }

        @SuppressLint("InflateParams")
        private void createDailyPage() {
            dailyPage = (DailyWallpaperPage) LayoutInflater.from(activity).inflate(R.layout.layout_daily_frame, null);
            // Header visibility is set right after inflation; onResume and onHiddenChanged update
            // it again later.
            dailyPage.updateHeaderVisibility();
            ItemActionListener itemListener = new ItemActionListener() {
                @Override
                public boolean onItemLongClick(int position) {
                    return false;
                }

                @Override
                public void onItemClick(int index, boolean selectionMode) {
                    Intent intent = new Intent(getContext(), ViewWallpaperActivity.class);
                    intent.putExtra("from", 0);
                    intent.putExtra("index", index);
                    startActivity(intent);
                    activity.overridePendingTransition(R.anim.slide_in_bottom, R.anim.nothing);
                    dailyPage.reportThumbnailClick(index);
                }
            };
            dailyPage.setOnImageClickListener(itemListener);
        }

        @SuppressLint("InflateParams")
        private void createCategoryPage() {
            // This page gets no click listener here, and refreshPages does not refresh it.
            categoryPage = (CategoryWallpaperPage) LayoutInflater.from(activity).inflate(R.layout.layout_category_frame, null);
        }

        public void refreshPages() {
            // Pages not created yet are skipped; they load their content when the pager first
            // builds them.
            if (recommendPage != null) {
                recommendPage.refresh();
            }
            if (dailyPage != null) {
                dailyPage.refresh();
            }
        }
    }
}
