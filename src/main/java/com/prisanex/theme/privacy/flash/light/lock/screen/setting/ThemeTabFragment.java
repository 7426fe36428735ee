/*
 * Hosts two tabbed theme pages in a ViewPager: page 0 is a ThemeFrame list and page 1 is a
 * LauncherThemeFrame. The adapter creates each frame the first time it is asked for it and keeps
 * it for the fragment's life. currentTab records the page last selected, and onStart,
 * onActivityResult and the page listener use it to decide which frame to refresh. A package
 * add/remove receiver, registered in onCreateView and removed in onDestroy, reloads the launcher
 * frame's theme list. A theme tapped on page 0 either opens an app or starts ViewThemeActivity,
 * whose successful result comes back to onActivityResult.
 */
package com.prisanex.theme.privacy.flash.light.lock.screen.setting;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.ihs.commons.utils.HSLog;
import com.prisanex.theme.privacy.flash.light.lock.screen.DataSyncer;
import com.prisanex.theme.privacy.flash.light.lock.screen.R;
import com.prisanex.theme.privacy.flash.light.lock.screen.theme.SyncThemeManager;
import com.prisanex.theme.privacy.flash.light.lock.screen.theme.ThemeInfo;
import com.prisanex.theme.privacy.flash.light.lock.screen.util.Analytics;
import com.prisanex.theme.privacy.flash.light.lock.screen.util.EventLogger;
import com.prisanex.theme.privacy.flash.light.lock.screen.util.EventTracker;
import com.prisanex.theme.privacy.flash.light.lock.screen.view.ToastHelper;
import com.prisanex.theme.privacy.flash.light.lock.screen.setting.view.LauncherThemeFrame;
import com.prisanex.theme.privacy.flash.light.lock.screen.setting.view.ThemeFrame;

import java.util.ArrayList;
import java.util.List;

public class ThemeTabFragment extends Fragment {

    /**
     * Built by setupViewPager during onViewCreated and null before that, which is why
     * onActivityResult and onStop check it.
     */
    private ThemePagerAdapter pagerAdapter;
    /**
     * Saved in onAttach and used to register and unregister the package receiver and to inflate
     * both frames, so it must be set before onCreateView runs.
     */
    private Activity activity;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    /**
     * 0 is the locker page and 1 the launcher page; only onPageSelected changes it.
     */
    private int currentTab = 0;
    private PackageChangeReceiver packageReceiver;
    private ThemeFrame.ThemeClickListener themeClickListener;
    /**
     * Read once in onViewCreated, so it only chooses the opening page if it was set before the
     * view was created.
     */
    private Bundle arguments;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Registered once with the activity saved in onAttach, and unregistered in onDestroy.
        registerPackageReceiver();
        return inflater.inflate(R.layout.layout_theme_fragment, container, false);
    }

    /**
     * On the launcher page the header is refreshed every time. On the locker page it is refreshed
     * only when SyncThemeManager reports a theme change, and the theme is reloaded first.
     * pagerAdapter is used without a null check because the fragment lifecycle runs onViewCreated
     * before onStart.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (currentTab == 1) {
            pagerAdapter.refreshPage(currentTab);
        } else {
            if (SyncThemeManager.getInstance().updateCurrentThemeIfChanged()) {
                SyncThemeManager.getInstance().reloadCurrentTheme();
                pagerAdapter.refreshPage(currentTab);
            }
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        tabLayout = view.findViewById(R.id.page_tag);
        viewPager = view.findViewById(R.id.theme_pager);

        tabLayout.addTab(tabLayout.newTab().setText(R.string.theme_locker_text).setTag(0));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.theme_launcher_text).setTag(1));

        // The adapter has to be on the pager before setupWithViewPager so that the tab titles can
        // come from its getPageTitle.
        setupViewPager();
        tabLayout.setupWithViewPager(viewPager);
        // "theme_type" selects the starting page (0 locker, 1 launcher); a missing key falls back
        // to 0.
        if (arguments != null) {
            viewPager.setCurrentItem(arguments.getInt("theme_type", 0));
        }

    }

    /**
     * Call this before the view is created; a bundle set later is never read.
     */
    public void setThemeArguments(Bundle bundle) {
        this.arguments = bundle;
    }

    /**
     * The null guard keeps a second onCreateView from registering the receiver twice. The
     * "package" data scheme is required because package broadcasts carry package: URIs, and a
     * filter without it would not match them.
     */
    private void registerPackageReceiver() {
        if (packageReceiver != null) {
            return;
        }
        packageReceiver = new PackageChangeReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.PACKAGE_ADDED");
        filter.addAction("android.intent.action.PACKAGE_REMOVED");
        filter.addDataScheme("package");
        activity.registerReceiver(packageReceiver, filter);
    }

    private void setupViewPager() {
        pagerAdapter = new ThemePagerAdapter();
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            // Only the launcher page is refreshed on selection; the locker page refreshes through
            // onStart or onActivityResult. Either way the event is logged with "Locker" or
            // "Launcher".
            @Override
            public void onPageSelected(int position) {
                currentTab = position;
                String type = "Locker";
                if (currentTab == 1) {
                    pagerAdapter.refreshPage(currentTab);
                    type = "Launcher";
                }
                Analytics.logEvent(370, type, true);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }


    /**
     * Reacts only to a successful return from the activity started with ThemeFrame.REQUEST_CODE in
     * the locker click listener. It then refreshes whichever page is current and records the
     * result.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == ThemeFrame.REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            ToastHelper.makeToast(activity, "").show();
            if (pagerAdapter != null) {
                pagerAdapter.refreshPage(currentTab);
            }
            DataSyncer.getInstance().recordGAEvent(325,
                    "Theme_Detail_ApplyResult", "Result", "Success");
        }
    }

    /**
     * Lets the locker frame drop its network receiver while the fragment is not visible. This is
     * skipped if the view was never built.
     */
    @Override
    public void onStop() {
        if (pagerAdapter != null) {
            pagerAdapter.unregisterLockerNetworkReceiver();
        }
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // Unregisters against the same activity that registered the receiver in
        // registerPackageReceiver.
        if (packageReceiver != null) {
            activity.unregisterReceiver(packageReceiver);
        }
        super.onDestroy();
    }

    /**
     * Reads the pager directly rather than currentTab, and reports 0 before the view exists.
     */
    public int getCurrentTab() {
        if (viewPager == null) {
            return 0;
        }
        return viewPager.getCurrentItem();
    }

    class PackageChangeReceiver extends BroadcastReceiver {
        /**
         * Installing or removing an app changes the launcher theme list, so the launcher frame
         * reloads its themes. Nothing happens while the adapter has not been built.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("android.intent.action.PACKAGE_ADDED") ||
                    intent.getAction().equals("android.intent.action.PACKAGE_REMOVED")) {
                HSLog.e("packageInfo changed");
                if (pagerAdapter != null) {
                    pagerAdapter.reloadLauncherFrame();
                    HSLog.e("packageInfo refreshed");
                }
            }
        }
    }

    /**
     * Holds the two frames as single long-lived views; getCount fixes the page count at two.
     */
    class ThemePagerAdapter extends PagerAdapter {

        private int[] pageTitles = {R.string.theme_locker_text, R.string.theme_launcher_text};

        private ThemeFrame lockerFrame;
        private LauncherThemeFrame launcherFrame;

        /**
         * The first request for a position inflates its frame and adds it to the container at
         * child index 0. Later requests return the same frame without adding it again. A new
         * locker frame is refreshed straight away only when it is the current tab.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            LinearLayout layout;
            if (position == 0) {
                if (lockerFrame == null) {
                    createLockerFrame();
                    container.addView(lockerFrame, 0);
                    if (currentTab == position) {
                        lockerFrame.refresh();
                    }
                }
                layout = lockerFrame;
            } else {
                if (launcherFrame == null) {
                    createLauncherFrame();
                    container.addView(launcherFrame, 0);
                }
                layout = launcherFrame;
            }
            return layout;
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        /**
         * The frames are left in the container on purpose, which is what lets instantiateItem
         * reuse them through its null checks.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return getContext().getString(pageTitles[position]);
        }

        /**
         * Returns fixed positions rather than POSITION_NONE, so notifyDataSetChanged never
         * recreates either frame.
         */
        @Override
        public int getItemPosition(Object object) {
            if (object == lockerFrame) {
                return 0;
            }
            return 1;
        }

        private void refreshLockerFrame() {
            if (lockerFrame != null) {
                lockerFrame.refresh();
            }
        }

        private void refreshLauncherFrame() {
            if (launcherFrame != null) {
                launcherFrame.updateHeader();
            }
        }

        /**
         * Page 0 gets a full locker refresh and page 1 only a launcher header update. Any other
         * value, or a frame not yet created, is ignored.
         */
        public void refreshPage(int page) {
            switch (page) {
                case 0:
                    refreshLockerFrame();
                    break;
                case 1:
                    refreshLauncherFrame();
                    break;
                default:
                    break;
            }
        }

        /**
         * Rebuilds the launcher theme list itself, unlike refreshPage, which touches only the
         * header.
         */
        public void reloadLauncherFrame() {
            if (launcherFrame != null) {
                launcherFrame.refreshThemes();
            }
        }

        public void unregisterLockerNetworkReceiver() {
            if (lockerFrame != null) {
                lockerFrame.unregisterNetworkReceiver();
            }
        }

        /**
         * The listener is stored on the fragment and attached to the new frame. A type 2 theme
         * opens or browses its package through DataSyncer; any other type opens ViewThemeActivity
         * with the theme name.
         */
        private void createLockerFrame() {
            lockerFrame = (ThemeFrame) LayoutInflater.from(activity).inflate(R.layout.layout_theme_activity, null);
            themeClickListener = new ThemeFrame.ThemeClickListener() {
                @Override
                public void onThemeClick(ThemeInfo info) {
                    String name = info.getName();
                    if (info.getType() == 2) {
                        DataSyncer.getInstance().browseOrOpenApp(info.getPackageName());
                    } else {
                        Intent intent = new Intent(getContext(), ViewThemeActivity.class);
                        intent.putExtra("name", name);
                        intent.putExtra("from", "Theme List");
                        // Starting the activity from the fragment sends its result to this
                        // fragment's onActivityResult.
                        startActivityForResult(intent, ThemeFrame.REQUEST_CODE);
                        activity.overridePendingTransition(R.anim.slide_in_bottom, R.anim.nothing);
                    }
                    // Both branches log the same pair, "Result" followed by the theme name, to
                    // both trackers.
                    List<String> messages = new ArrayList<>();
                    messages.add("Result");
                    messages.add(name);
                    EventTracker.logEvent("Theme_List_Thumbnail_Clicked", messages);
                    EventLogger.logEvent(320, messages);
                }
            };
            lockerFrame.setThemeClickListener(themeClickListener);
        }

        /**
         * Inflated with a null root, so instantiateItem is what attaches it to the pager.
         */
        private void createLauncherFrame() {
            launcherFrame = (LauncherThemeFrame) LayoutInflater.from(activity).inflate(R.layout.layout_launcher_theme_frame, null);
        }
    }

}
