/*
 * Shows the themes SyncThemeManager reports as available in a two-column grid and turns item taps
 * into actions. A tap in selection mode deletes the theme both from the themes list and from
 * SyncThemeManager. Otherwise a theme of type 2 is opened by package name through DataSyncer, and
 * any other theme opens ViewThemeActivity for a result through the host activity. setActivity must
 * be called before the first normal tap, since that path uses the activity field, and refresh
 * refills themes in place and then tells the adapter to redraw.
 */
package com.prisanex.theme.privacy.flash.light.lock.screen.setting.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.prisanex.theme.privacy.flash.light.lock.screen.DataSyncer;
import com.prisanex.theme.privacy.flash.light.lock.screen.R;
import com.prisanex.theme.privacy.flash.light.lock.screen.setting.ViewThemeActivity;
import com.prisanex.theme.privacy.flash.light.lock.screen.theme.SyncThemeManager;
import com.prisanex.theme.privacy.flash.light.lock.screen.theme.ThemeInfo;
import com.prisanex.theme.privacy.flash.light.lock.screen.util.Analytics;
import com.prisanex.theme.privacy.flash.light.lock.screen.util.DensityUtils;
import com.prisanex.theme.privacy.flash.light.lock.screen.view.GridSpacingItemDecoration;

import java.util.ArrayList;
import java.util.List;

/**
 * Display local themes.
 */
public class LocalThemePage extends LinearLayout {

    private RecyclerView themeList;
    private WallpaperAdapter adapter;

    private List<ThemeInfo> themes = new ArrayList<>();
    private Activity activity;

    public LocalThemePage(Context context) {
        super(context);
    }

    public LocalThemePage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Activity getActivity() {
        return activity;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        themeList = findViewById(R.id.local_theme_list);
        adapter = new WallpaperAdapter(getContext());
        themeList.setAdapter(adapter);
        // 16.f / 9 is a float ratio of about 1.78; written as 16 / 9 it would be integer division
        // and give 1.
        adapter.setScaleNum(16.f / 9);
        themeList.setLayoutManager(new GridLayoutManager(getContext(), 2));
        themeList.addItemDecoration(new GridSpacingItemDecoration(DensityUtils.dpToPx(getContext(), 4f)));

        adapter.setActionListener(new ItemActionListener() {
            @Override
            public void onItemClick(int position, boolean selectionMode) {
                // The theme is read before it is removed, so its name is still at hand for
                // removeLocalTheme and the log after the list shrinks.
                final ThemeInfo themeInfo = themes.get(position);
                if (selectionMode) {
                    themes.remove(position);
                    adapter.notifyDataSetChanged();
                    SyncThemeManager.getInstance().removeLocalTheme(themeInfo.getName());
                    Analytics.logEvent(374, themeInfo.getName(), true);
                } else {
                    if (themeInfo.getType() == 2) {
                        DataSyncer.getInstance().browseOrOpenApp(themeInfo.getPackageName());
                    } else {
                        Intent intent = new Intent(getContext(), ViewThemeActivity.class);
                        intent.putExtra("name", themeInfo.getName());
                        intent.putExtra("from", "Local");
                        // Goes through the Activity given to setActivity, with
                        // ThemeFrame.REQUEST_CODE so that its result can be told apart; if
                        // setActivity was never called, activity is null here and this throws a
                        // NullPointerException.
                        activity.startActivityForResult(intent, ThemeFrame.REQUEST_CODE);
                        activity.overridePendingTransition(R.anim.slide_in_bottom, R.anim.nothing);
                    }
                    Analytics.logEvent(375, themeInfo.getName(), true);
                }
            }

            @Override
            public boolean onItemLongClick(int position) {
                Analytics.logEvent(373, "", true);
                return true;
            }
        });

        // The first load fills the same list object that is then passed to the adapter.
        themes.addAll(SyncThemeManager.getInstance().getAvailableThemes());
        adapter.setItems(themes);
    }

    private void reloadThemes() {
        com.ihs.commons.utils.HSLog.e("forward count == " + themes.size());
        // The list is cleared and refilled in place rather than replaced, so the object passed to
        // setItems in onFinishInflate is the one that changes.
        themes.clear();
        themes.addAll(SyncThemeManager.getInstance().getAvailableThemes());
        com.ihs.commons.utils.HSLog.e("current count == " + themes.size());
    }

    public void refresh() {
        reloadThemes();
        adapter.notifyDataSetChanged();
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }
}
