/*
 * Runs the main settings screen: a side drawer with review, feedback, update and locker
 * enable/disable items, plus a four-tab bar that swaps wallpaper, theme, password and settings
 * fragments in one content frame. Every tab change goes through switchTab, which restyles the old
 * and new tab, then shows the target fragment by hiding the current one and showing or adding the
 * new one, and records currentFragment and currentTabIndex. A drawer click only sets a pending
 * flag and closes the drawer, and the matching action runs later in onDrawerClosed. onCreate,
 * onNewIntent and onPostResume pick the tab from the launching intent's "page_index" extra, then
 * clear the intent so it is applied once. A home-key receiver logs which tab or sub-page was open,
 * and one shared floating window shows either a rate guide or a notification-access guide.
 */
package com.prisanex.theme.privacy.flash.light.lock.screen.setting;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prisanex.theme.privacy.flash.light.lock.screen.LockService;
import com.prisanex.theme.privacy.flash.light.lock.screen.R;
import com.prisanex.theme.privacy.flash.light.lock.screen.ScreenLockApplication;
import com.prisanex.theme.privacy.flash.light.lock.screen.DataSyncer;
import com.prisanex.theme.privacy.flash.light.lock.screen.util.Analytics;
import com.prisanex.theme.privacy.flash.light.lock.screen.util.EventLogger;
import com.prisanex.theme.privacy.flash.light.lock.screen.util.EventTracker;
import com.prisanex.theme.privacy.flash.light.lock.screen.util.LockStateManager;
import com.prisanex.theme.privacy.flash.light.lock.screen.util.AppSettings;
import com.prisanex.theme.privacy.flash.light.lock.screen.util.ActivityUtils;
import com.prisanex.theme.privacy.flash.light.lock.screen.feedback.SettingFeedbackActivity;
import com.prisanex.theme.privacy.flash.light.lock.screen.setting.view.IndicatorView;
import com.prisanex.theme.privacy.flash.light.lock.screen.setting.view.LockerEnableDialogs;
import com.prisanex.theme.privacy.flash.light.lock.screen.view.FloatingWindow;
import com.prisanex.theme.privacy.flash.light.lock.screen.view.ToastHelper;


/**
 * Registered as an observer of the global notification center in onCreate and removed in
 * onDestroy, so onReceive only fires while the activity exists.
 */
public class SettingMainActivity extends AppCompatActivity implements View.OnClickListener, com.ihs.commons.notificationcenter.INotificationObserver {

    private LinearLayout localWallpaperLayout;
    private DrawerLayout drawerLayout;
    private Toolbar toolbar;
    private NavigationView navigationView;
    private ActionBarDrawerToggle drawerToggle;
    /**
     * Pending drawer actions, set by onClick and cleared in onDrawerClosed. Because onDrawerClosed
     * checks them in an else-if chain (review, feedback, update, disable), one close runs at most
     * one action, and any other flag stays set until a later close.
     */
    private boolean pendingReview = false;
    private boolean pendingFeedback = false;
    private boolean pendingUpdate = false;
    private boolean pendingDisable = false;

    /**
     * Tab fragments are created lazily on first use and then kept, so switching back reuses the
     * same instance and its state through hide/show.
     */
    private WallpaperTabsFragment wallpaperFragment;
    private ThemeTabFragment themeFragment;
    private PasswordSelectFragment passwordFragment;
    private SettingsFragment settingsFragment;
    /**
     * Fragment now visible in the content frame; null until the first tab is shown, which is what
     * makes the show methods add without a hide.
     */
    private Fragment currentFragment;
    private IndicatorView tabIndicator;
    /**
     * These three arrays are indexed by tab number in the fixed order wallpaper 0, theme 1,
     * password 2, settings 3, which is the same order as tabAnimIcons and tabRevertAnimIcons.
     */
    private View[] tabViews = new View[4];
    private ImageView[] tabIcons = new ImageView[4];
    private TextView[] tabTitles = new TextView[4];
    private TextView lockerDisableText;
    /**
     * Starts at -1, meaning no tab is selected yet; deselectTab ignores negative values, so the
     * first switchTab has nothing to restyle.
     */
    private int currentTabIndex = -1;
    private View badgeView;
    /**
     * Shared by showRateGuide and showNotificationGuide; dismissGuide sets it back to null.
     */
    private FloatingWindow guideWindow;

    private Handler handler = new Handler();

    /**
     * Drawable played when a tab becomes selected, one per tab index. selectTab casts the loaded
     * drawable to AnimationDrawable, so each entry must be an animation resource.
     */
    public final static int[] tabAnimIcons = {
            R.drawable.setting_main_wallpaper_anim,
            R.drawable.setting_main_theme_anim,
            R.drawable.setting_main_password_anim,
            R.drawable.setting_main_setting_anim};
    /**
     * Reverse animations played by deselectTab when a tab loses selection; the order must match
     * tabAnimIcons.
     */
    public final static int[] tabRevertAnimIcons = {
            R.drawable.setting_main_wallpaper_anim_revert,
            R.drawable.setting_main_theme_anim_revert,
            R.drawable.setting_main_password_anim_revert,
            R.drawable.setting_main_setting_anim_revert};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Crash reporting is started only when the application reports it initialised and debug
        // logging is off.
        if (ScreenLockApplication.isFabricInitialized() && !com.ihs.commons.utils.HSLog.isDebugging()) {
            io.fabric.sdk.android.Fabric.with(this, new com.crashlytics.android.Crashlytics());
        }
        setContentView(R.layout.layout_setting_main_activity);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        localWallpaperLayout = findViewById(R.id.go_local_wallpaper);
        // The local-wallpaper button opens LocalActivity and logs a different event depending on
        // whether the wallpaper tab (index 0) is current. It is only visible on tabs 0 and 1.
        localWallpaperLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SettingMainActivity.this, LocalActivity.class);
                ActivityUtils.startActivitySafely(SettingMainActivity.this, intent);
                overridePendingTransition(R.anim.slide_in_right, R.anim.nothing);
                if (currentTabIndex == 0) {
                    Analytics.logEvent(231, "", true);
                } else {
                    Analytics.logEvent(372, "", true);
                }
            }
        });
        // Order matters: initDrawer needs the toolbar already set as action bar,
        // initNavigationHeader needs navigationView from initDrawer, and initTabs must fill the
        // tab arrays and badgeView before handleIntent calls switchTab.
        initDrawer();
        initTabs();
        initNavigationHeader();

        // Selects the first tab from the launch intent and then clears the intent.
        handleIntent(getIntent());

        // The system sends ACTION_CLOSE_SYSTEM_DIALOGS with reason "homekey" when Home is pressed.
        // The receiver uses this to log the tab that was open, and it is unregistered in
        // onDestroy.
        IntentFilter filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        registerReceiver(homeKeyReceiver, filter);
        com.ihs.commons.notificationcenter.HSGlobalNotificationCenter.addObserver("EVENT_LOCKER_ENABLED", this);
        Analytics.logEvent(503, "", true);

        // When the guide type is 2 and notification access is missing, the system settings page is
        // opened right away with from = 1.
        if (AppSettings.getNotificationGuideType() == 2 && !ActivityUtils.isNotificationAccessGranted(this)) {
            showNotificationAccessGuide(1);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked on every resume, because choosing the settings tab sets the clicked flag. The
        // badge shows only while new settings exist and the badge has never been clicked.
        if (!AppSettings.isSettingBadgeClicked() && LockStateManager.hasNewSettings()) {
            badgeView.setVisibility(View.VISIBLE);
        } else {
            badgeView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(homeKeyReceiver);
        com.ihs.commons.notificationcenter.HSGlobalNotificationCenter.removeObserver(this);
    }

    @Override
    public void onReceive(String eventName, com.ihs.commons.utils.HSBundle bundle) {
        com.ihs.commons.utils.HSLog.d("MainSetting", "onReceive s == " + eventName);
        // Only EVENT_LOCKER_ENABLED is handled; it switches the drawer item back to offering
        // "disable", the same as enabling from the drawer does.
        switch (eventName) {
            case "EVENT_LOCKER_ENABLED":
                lockerDisableText.setText(getString(R.string.setting_disable_text));
                break;
        }

    }

    /**
     * Builds a label for the open tab. For the wallpaper tab it uses the sub-page: 0 gives
     * "Daily", 1 gives "Recommend", and anything else gives "Category". For the theme tab, sub-tab
     * 0 gives "Locker" and anything else gives "Launcher". If currentTabIndex is still -1, the
     * label logged is null.
     */
    private final BroadcastReceiver homeKeyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra("reason");
                // Other reasons for closing system dialogs, such as recent apps, are ignored.
                if (reason != null && reason.equals("homekey")) {
                    String currentTab = null;
                    switch (currentTabIndex) {
                        case 0:
                            if (wallpaperFragment == null) {
                                currentTab = "Wallpaper";
                            } else {
                                int page = wallpaperFragment.getCurrentPage();
                                currentTab = page == 0 ? "Daily" : (page == 1 ? "Recommend" : "Category");
                            }
                            break;
                        case 1:
                            if (themeFragment == null) {
                                currentTab = "Theme";
                            } else {
                                currentTab = themeFragment.getCurrentTab() == 0 ? "Locker" : "Launcher";
                            }
                            break;
                        case 2:
                            currentTab = "Password";
                            break;
                        case 3:
                            currentTab = "Settings";
                            break;
                    }
                    Analytics.logEvent(384, currentTab, true);
                }
            }
        }
    };

    /**
     * On first launch the wallpaper tab opens, and LockerEnableDialogs is shown when overlay
     * permission is missing. Otherwise page_index chooses the tab, with a default of 0. For
     * example, a page_index of 3 on creation runs deselectTab(0), then switchTab(-1, 3), which
     * skips deselection and shows the settings tab with the intent's extras. A null intent opens
     * tab 0.
     */
    private void handleIntent(Intent intent) {
        if (intent != null) {
            if (intent.getBooleanExtra("EXTRA_IS_FIRST_LAUNCH", false)) {
                switchTab(currentTabIndex, 0, intent);
                if (!ActivityUtils.hasPermission("android.permission.SYSTEM_ALERT_WINDOW")) {
                    LockerEnableDialogs.showLockerEnableDialog(this, null).show();
                }
            } else {
                int pageIndex = intent.getIntExtra("page_index", 0);
                deselectTab(0);
                switchTab(currentTabIndex, pageIndex, intent);
            }
        } else {
            switchTab(currentTabIndex, 0, intent);
        }
        // Clearing the intent means onPostResume does not switch again, and later tab clicks pass
        // a null intent, so no launch extras reach the fragments twice.
        setIntent(null);
    }

    /**
     * The new intent is stored so onPostResume can move to its page_index. It is also forwarded
     * straight to the settings fragment when that is the fragment found in the content frame.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        com.ihs.commons.utils.HSLog.e("setting main on new intent!");
        if (intent != null) {
            setIntent(intent);
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.frame_content);
            if (fragment instanceof SettingsFragment) {
                ((SettingsFragment) fragment).handleIntent(intent);
            }
        }
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        if (getIntent() != null) {
            // Defaults to the current index, so an intent without page_index causes no switch. The
            // intent is then cleared so the switch happens only once per delivered intent.
            int pageIndex = getIntent().getIntExtra("page_index", currentTabIndex);
            if (pageIndex != currentTabIndex) {
                switchTab(currentTabIndex, pageIndex, getIntent());
            }
            setIntent(null);
        }
    }

    /**
     * Wires the drawer items to onClick and creates the toggle whose onDrawerClosed runs the
     * pending action.
     */
    private void initDrawer() {
        navigationView = findViewById(R.id.navigation_view);
        // A null tint list makes the navigation view draw the item icons in their own colours.
        navigationView.setItemIconTintList(null);
        findViewById(R.id.navigation_item_review).setOnClickListener(this);
        findViewById(R.id.navigation_item_feedback).setOnClickListener(this);
        findViewById(R.id.navigation_item_update).setOnClickListener(this);
        findViewById(R.id.navigation_item_disable).setOnClickListener(this);
        lockerDisableText = findViewById(R.id.tv_drawer_disable_locker);
        // While the locker is off, the last drawer item offers to enable it instead.
        if (!AppSettings.isLockerEnabled()) {
            lockerDisableText.setText(getString(R.string.setting_enable_locker));
        }

        drawerLayout = findViewById(R.id.drawer_layout);
        // The toggle links the toolbar's navigation button to the drawer and logs an event when
        // the drawer opens.
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close) {
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                Analytics.logEvent(363, "", true);
            }

            // Deferring the action until after the close animation lets the drawer finish closing
            // before a new screen, the store page or a dialog appears.
            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                if (pendingReview) {
                    pendingReview = false;
                    DataSyncer.getInstance().openStorePage();
                    Analytics.logEvent(208, "", true);
                    // After opening the store page, the rate guide overlay is shown on top.
                    showRateGuide();
                } else if (pendingFeedback) {
                    pendingFeedback = false;
                    Analytics.logEvent(209, "", true);
                    Intent feedbackIntent = new Intent(SettingMainActivity.this, SettingFeedbackActivity.class);
                    feedbackIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    feedbackIntent.putExtra("from", "FeedbackClick");
                    ActivityUtils.startActivitySafely(SettingMainActivity.this, feedbackIntent);
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                } else if (pendingUpdate) {
                    pendingUpdate = false;
                    DataSyncer.getInstance().openStorePage();
                    Analytics.logEvent(210, "", true);
                } else if (pendingDisable) {
                    pendingDisable = false;
                    // The item toggles the locker. When it is enabled, a confirmation dialog is
                    // shown first. When it is disabled, the setting is turned on at once, the lock
                    // service is started and the item text flips to "disable".
                    if (AppSettings.isLockerEnabled()) {
                        showDisableLockerDialog();
                        Analytics.logEvent(203, "", true);
                    } else {
                        AppSettings.setLockerEnabled(true);
                        startService(LockService.getLockIntent());
                        ToastHelper.makeToast(SettingMainActivity.this, getString(R.string.setting_locker_enable)).show();
                        lockerDisableText.setText(R.string.setting_disable_text);
                        Analytics.logEvent(551, "", true);
                    }
                }
            }
        };
        drawerLayout.setDrawerListener(drawerToggle);
        // syncState matches the toolbar indicator to the drawer's current open or closed state.
        drawerToggle.syncState();
    }

    private void initTabs() {
        tabIndicator = findViewById(R.id.tab_indicator);
        badgeView = findViewById(R.id.badge_setting);
        tabViews[0] = findViewById(R.id.tab_wallpaper);
        tabViews[1] = findViewById(R.id.tab_theme);
        tabViews[2] = findViewById(R.id.tab_password);
        tabViews[3] = findViewById(R.id.tab_setting);
        // All four tab views share this activity's onClick, which tells them apart by view id.
        for (View view : tabViews) {
            view.setOnClickListener(this);
        }

        tabIcons[0] = findViewById(R.id.tab_wallpaper_icon);
        tabIcons[1] = findViewById(R.id.tab_theme_icon);
        tabIcons[2] = findViewById(R.id.tab_password_icon);
        tabIcons[3] = findViewById(R.id.tab_setting_icon);

        tabTitles[0] = findViewById(R.id.tab_wallpaper_title);
        tabTitles[1] = findViewById(R.id.tab_theme_title);
        tabTitles[2] = findViewById(R.id.tab_password_title);
        tabTitles[3] = findViewById(R.id.tab_setting_title);

        // Hiding the theme tab only removes its view; index 1 still exists in the arrays and can
        // still be reached through page_index.
        if (ActivityUtils.shouldHideThemeTab()) {
            tabViews[1].setVisibility(View.GONE);
        }
    }

    private void initNavigationHeader() {
        // Clicking the header only closes the drawer and sets no pending action.
        View headerView = navigationView.inflateHeaderView(R.layout.layout_setting_main_activity_navigation_header);
        if (headerView != null) {
            headerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    drawerLayout.closeDrawers();
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.navigation_item_review:
                // Each drawer item just records its intent and closes the drawer; onDrawerClosed
                // does the work.
                pendingReview = true;
                drawerLayout.closeDrawers();
                break;
            case R.id.navigation_item_feedback:
                pendingFeedback = true;
                drawerLayout.closeDrawers();
                break;
            case R.id.navigation_item_update:
                pendingUpdate = true;
                drawerLayout.closeDrawers();
                break;
            case R.id.navigation_item_disable:
                pendingDisable = true;
                drawerLayout.closeDrawers();
                break;
            case R.id.tab_wallpaper: {
                Analytics.logEvent(502, "Wallpaper", true);
                // The wallpaper and theme tabs switch at once. getIntent() is usually null here
                // because the launch intent was cleared, so the tabs get no extras.
                switchTab(currentTabIndex, 0, getIntent());
                break;
            }
            case R.id.tab_theme: {
                Analytics.logEvent(502, "Theme", true);
                switchTab(currentTabIndex, 1, getIntent());
                break;
            }
            case R.id.tab_password: {
                // The password and settings tabs are gated: the switch is wrapped in a runnable
                // that runs now when locker setup is done, and is otherwise handed to the enable
                // dialog.
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        Analytics.logEvent(502, "Password", true);
                        switchTab(currentTabIndex, 2, getIntent());
                    }
                };
                if (AppSettings.isLockerSetupDone()) {
                    runnable.run();
                } else {
                    LockerEnableDialogs.showLockerEnableDialog(this, runnable).show();
                }
                break;
            }
            case R.id.tab_setting: {
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        Analytics.logEvent(502, "Setting", true);
                        switchTab(currentTabIndex, 3, getIntent());
                        // Opening the settings tab hides the badge and stores that it was clicked,
                        // so onResume keeps it hidden.
                        if (badgeView.getVisibility() == View.VISIBLE) {
                            badgeView.setVisibility(View.GONE);
                            AppSettings.setSettingBadgeClicked(true);
                        }
                    }
                };
                if (AppSettings.isLockerSetupDone()) {
                    runnable.run();
                } else {
                    LockerEnableDialogs.showLockerEnableDialog(this, runnable).show();
                }
                break;
            }
        }
    }

    /**
     * Does nothing when the tab is already current, so clicking it again neither reloads nor
     * passes new arguments. toTab must be 0 to 3, because selectTab indexes the tab arrays before
     * the switch statement. The wallpaper tab takes no extras, while the other three receive the
     * intent's extras bundle.
     */
    private void switchTab(int fromTab, int toTab, Intent intent) {
        if (fromTab == toTab) {
            return;
        }
        deselectTab(fromTab);
        selectTab(toTab);
        Bundle extras = null;
        if (intent != null) {
            extras = intent.getExtras();
        }
        switch (toTab) {
            case 0:
                showWallpaperTab();
                break;
            case 1:
                showThemeTab(extras);
                break;
            case 2:
                showPasswordTab(extras);
                break;
            case 3:
                showSettingsTab(extras);
                break;
        }
        // The index is updated last, so during the show methods currentTabIndex still holds the
        // old tab.
        currentTabIndex = toTab;
    }

    /**
     * clear previous selected tab
     */
    private void deselectTab(int lastTab) {
        if (lastTab < 0) {
            return;
        }
        // The icon swaps to the reverse animation resource, which then starts; the title is dimmed
        // to 45% alpha in the primary text colour.
        tabIcons[lastTab].setImageResource(tabRevertAnimIcons[lastTab]);
        ((AnimationDrawable) tabIcons[lastTab].getDrawable()).start();
        tabTitles[lastTab].setAlpha(0.45f);
        tabTitles[lastTab].setTextColor(getResources().getColor(R.color.primary_text));
    }

    /**
     * select new tab
     */
    private void selectTab(int newTab) {
        // The indicator moves to the new index, and the icon animation and full-opacity
        // primary-coloured title mark the selection.
        tabIndicator.animateTo(newTab);
        tabIcons[newTab].setImageResource(tabAnimIcons[newTab]);
        ((AnimationDrawable) tabIcons[newTab].getDrawable()).start();
        tabTitles[newTab].setAlpha(1f);
        tabTitles[newTab].setTextColor(getResources().getColor(R.color.primary));
    }

    /**
     * There are three cases. If the fragment is already added, the current fragment is hidden and
     * this one is shown. If nothing has been shown yet, it is simply added. Otherwise the current
     * fragment is hidden and this one is added, all in one transaction.
     */
    private void showWallpaperTab() {
        if (wallpaperFragment == null) {
            wallpaperFragment = new WallpaperTabsFragment();
        }
        showLocalButton();
        if (wallpaperFragment.isAdded()) {
            // commitAllowingStateLoss lets the switch run even after state was saved, for example
            // from onNewIntent paths, at the cost of the change not being kept if the activity is
            // restored.
            getSupportFragmentManager().beginTransaction().hide(currentFragment).show(wallpaperFragment).commitAllowingStateLoss();
        } else if (currentFragment == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.frame_content, wallpaperFragment).commitAllowingStateLoss();
        } else {
            getSupportFragmentManager().beginTransaction().hide(currentFragment).add(R.id.frame_content, wallpaperFragment).commitAllowingStateLoss();
        }
        currentFragment = wallpaperFragment;
    }

    private void showThemeTab(Bundle initArgs) {
        if (themeFragment == null) {
            themeFragment = new ThemeTabFragment();
        }
        // Theme arguments are set on every show, including null when no intent is present, before
        // the fragment is displayed.
        themeFragment.setThemeArguments(initArgs);
        showLocalButton();
        if (themeFragment.isAdded()) {
            getSupportFragmentManager().beginTransaction().hide(currentFragment).show(themeFragment).commitAllowingStateLoss();
        } else if (currentFragment == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.frame_content, themeFragment).commitAllowingStateLoss();
        } else {
            getSupportFragmentManager().beginTransaction().hide(currentFragment).add(R.id.frame_content, themeFragment).commitAllowingStateLoss();
        }
        currentFragment = themeFragment;
    }

    private void showPasswordTab(Bundle initArgs) {
        if (passwordFragment == null) {
            passwordFragment = new PasswordSelectFragment();
        }
        // Launch arguments are passed on every show, the same as for the theme tab; the
        // local-wallpaper button is hidden for this tab.
        passwordFragment.setLaunchArgs(initArgs);
        hideLocalButton();
        if (passwordFragment.isAdded()) {
            getSupportFragmentManager().beginTransaction().hide(currentFragment).show(passwordFragment).commitAllowingStateLoss();
        } else if (currentFragment == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.frame_content, passwordFragment).commitAllowingStateLoss();
        } else {
            getSupportFragmentManager().beginTransaction().hide(currentFragment).add(R.id.frame_content, passwordFragment).commitAllowingStateLoss();
        }
        currentFragment = passwordFragment;
    }

    private void showSettingsTab(Bundle initArgs) {
        if (settingsFragment == null) {
            settingsFragment = new SettingsFragment();
        }
        // Unlike the theme and password tabs, settings arguments are only replaced when non-null,
        // so a tab click with no intent keeps the earlier arguments.
        if (initArgs != null) {
            settingsFragment.setInitArgs(initArgs);
        }
        hideLocalButton();
        if (settingsFragment.isAdded()) {
            getSupportFragmentManager().beginTransaction().hide(currentFragment).show(settingsFragment).commitAllowingStateLoss();
        } else if (currentFragment == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.frame_content, settingsFragment).commitAllowingStateLoss();
        } else {
            getSupportFragmentManager().beginTransaction().hide(currentFragment).add(R.id.frame_content, settingsFragment).commitAllowingStateLoss();
        }
        currentFragment = settingsFragment;
    }

    @Override
    public void onBackPressed() {
        // Back closes an open drawer first; otherwise the activity finishes directly without going
        // through the default back handling.
        if (drawerLayout.isDrawerOpen(Gravity.LEFT)) {
            drawerLayout.closeDrawer(Gravity.LEFT);
        } else {
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 101 is only logged, along with whether overlay permission is now granted;
        // other results are ignored.
        if (requestCode == 101) {
            com.ihs.commons.utils.HSLog.d("MainSetting", "onActivityResult  ret == " + resultCode + "  canDOL == " + ActivityUtils.hasPermission("android.permission.SYSTEM_ALERT_WINDOW"));
        }
    }

    /**
     * Reuses an existing guide window or inflates the rate guide layout with the application
     * context. Any touch, or releasing the Back key, dismisses it; requesting focus is what lets
     * the window receive that key.
     */
    private void showRateGuide() {
        if (guideWindow == null) {
            guideWindow = (FloatingWindow) LayoutInflater.from(getApplicationContext()).inflate(R.layout.layout_rate_guide_view, null);
        }
        guideWindow.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                dismissGuide();
                return true;
            }
        });
        guideWindow.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && KeyEvent.ACTION_UP == event.getAction()) {
                    dismissGuide();
                    return true;
                }
                return false;
            }
        });
        guideWindow.setFocusableInTouchMode(true);
        guideWindow.requestFocus();
        guideWindow.show(0, -1);
    }

    /**
     * The window is hidden, detached and set to null, so the next guide call inflates a fresh one.
     */
    private void dismissGuide() {
        if (guideWindow != null) {
            guideWindow.hide();
            guideWindow.removeFromWindow();
            guideWindow = null;
        }
    }

    private void hideLocalButton() {
        localWallpaperLayout.setVisibility(View.GONE);
    }

    private void showLocalButton() {
        localWallpaperLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Shows a confirmation dialog. Cancel only logs. Disable stops the lock service, clears the
     * enabled flag, flips the drawer text and shows a toast. If the password or settings tab
     * (index 2 or 3) is open, it moves to wallpaper; for example, from tab 3 it runs switchTab(3,
     * 0, null).
     */
    private void showDisableLockerDialog() {
        final Dialog dialog = new Dialog(this, R.style.TransBackgroundDialog);
        View view = LayoutInflater.from(this).inflate(R.layout.layout_disable_locker_view, null);
        view.findViewById(R.id.cancel_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Analytics.logEvent(364, "Cancel", true);
            }
        });
        view.findViewById(R.id.disable_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                stopService(LockService.getLockIntent());
                AppSettings.setLockerEnabled(false);
                lockerDisableText.setText(R.string.setting_enable_locker);
                ToastHelper.makeToast(SettingMainActivity.this, getString(R.string.setting_locker_disable)).show();
                if (currentTabIndex >= 2) {
                    switchTab(currentTabIndex, 0, null);
                }
                Analytics.logEvent(364, "Disable", true);
            }
        });
        // A transparent window background leaves only the inflated layout visible.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(view);
        dialog.show();
    }

    private void showNotificationAccessGuide(final int from) {
        // Below API 18 the accessibility settings open with request code 1000; from API 18 the
        // notification-listener settings open with code 2000. If starting the activity throws one
        // of the caught exceptions, the logging and overlay guide are skipped and nothing is
        // reported.
        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
                Intent intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivityForResult(intent, 1000);
            } else {
                Intent intent = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivityForResult(intent, 2000);
            }
            EventTracker.logEvent("Setting_Notification_Access_Shown", "FROM", "FirstOpen");
            EventLogger.logEvent(244, "FirstOpen");
            com.ihs.commons.utils.HSLog.e("showNotificationView" + (guideWindow == null));
            // The guide overlay is shown after the settings screen has been launched, so it sits
            // above that screen.
            showNotificationGuide(from);
        } catch (ActivityNotFoundException e) {

        } catch (SecurityException e) {

        } catch (NullPointerException e) {

        }
    }

    /**
     * Passes from to the syncer's notification hide mode. On API 23 and later, without overlay
     * permission, no guide is shown; instead finish is posted to the handler so it runs after the
     * current call returns.
     */
    private void showNotificationGuide(int from) {
        com.ihs.commons.utils.HSLog.e("showNotificationView" + (guideWindow == null));
        DataSyncer.getInstance().setNotificationHideMode(from);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(com.ihs.app.framework.HSApplication.getContext())) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            });
            return;
        }
        // Listeners are attached only when a new window is inflated. An existing window keeps the
        // handlers it already has and is shown again.
        if (guideWindow == null) {
            guideWindow = (FloatingWindow) LayoutInflater.from(getApplicationContext()).inflate(R.layout.layout_notification_guide, null);
            guideWindow.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    dismissGuide();
                    return true;
                }
            });
            guideWindow.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK && KeyEvent.ACTION_UP == event.getAction()) {
                        dismissGuide();
                        return true;
                    }
                    return false;
                }
            });
        }
        guideWindow.setFocusableInTouchMode(true);
        guideWindow.requestFocus();
        guideWindow.show(500, -1);
    }

}
