/*
 * Shows a non-scrolling vertical list of launcher themes from SyncThemeManager, with an optional
 * header card that promotes a launcher app. onFinishInflate wires up the list, its spacing
 * decoration and the adapter, and inflates the header without attaching it. updateHeader later
 * inserts the header into the adapter while the launcher package is not installed and takes it out
 * once it is, tracking this in headerShown. refreshThemes reloads the themes after inflation, and
 * the header card and its install button both open or browse the same package through DataSyncer.
 */
package com.prisanex.theme.privacy.flash.light.lock.screen.setting.view;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.prisanex.theme.privacy.flash.light.lock.screen.DataSyncer;
import com.prisanex.theme.privacy.flash.light.lock.screen.R;
import com.prisanex.theme.privacy.flash.light.lock.screen.setting.PressHighlightListener;
import com.prisanex.theme.privacy.flash.light.lock.screen.theme.SyncThemeManager;
import com.prisanex.theme.privacy.flash.light.lock.screen.theme.LauncherThemeInfo;
import com.prisanex.theme.privacy.flash.light.lock.screen.theme.ThemeListAdapter;
import com.prisanex.theme.privacy.flash.light.lock.screen.util.Analytics;
import com.prisanex.theme.privacy.flash.light.lock.screen.util.DensityUtils;
import com.prisanex.theme.privacy.flash.light.lock.screen.util.PackageUtils;

import java.util.List;

/**
 * We recommend specified launcher here.
 */
public class LauncherThemeFrame extends LinearLayout {

    private RecyclerView recyclerView;
    private ThemeListAdapter adapter;
    private View headerView;
    private boolean headerShown = false;
    private Handler handler;
    private List<LauncherThemeInfo> themes;

    public LauncherThemeFrame(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        Context context = getContext();
        recyclerView = findViewById(R.id.launcher_theme_list);
        // Inflated with attachToRoot false so the header stays detached until updateHeader hands
        // it to the adapter.
        headerView = LayoutInflater.from(context).inflate(R.layout.layout_launcher_theme_header, this, false);
        headerView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                DataSyncer.getInstance().browseOrOpenApp("com.honeycomb.launcher");
                Analytics.logEvent(382, "", true);
            }
        });
        View itemCover = headerView.findViewById(R.id.item_cover);
        // Both touch listeners highlight the same itemCover view, so pressing either the card or
        // its install button tints the whole header.
        headerView.setOnTouchListener(new PressHighlightListener(itemCover, getContext().getResources().getColor(R.color.wallpaper_item_cover),
                getContext().getResources().getColor(R.color.wallpaper_item_cover_dark)));
        Button installButton = headerView.findViewById(R.id.install_launcher_button);
        installButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same action as a tap on the header card, but this one logs no analytics event.
                DataSyncer.getInstance().browseOrOpenApp("com.honeycomb.launcher");
            }
        });
        installButton.setOnTouchListener(new PressHighlightListener(itemCover, getContext().getResources().getColor(R.color.wallpaper_item_cover),
                getContext().getResources().getColor(R.color.wallpaper_item_cover_dark)));

        recyclerView.setHasFixedSize(true);
        NonScrollingLayoutManager layoutManager = new NonScrollingLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);

        int spacing = DensityUtils.dpToPx(context, 10.7f);
        recyclerView.addItemDecoration(new ItemSpacingDecoration(spacing));
        adapter = new ThemeListAdapter(context);
        // loadThemes has to run before setThemes, because themes is still null until loadThemes
        // assigns it.
        loadThemes();
        adapter.setThemes(themes);
        recyclerView.setAdapter(adapter);

        handler = new Handler();
    }

    private void loadThemes() {
        themes = SyncThemeManager.getInstance().loadLauncherThemeInfos();
    }

    /**
     * Add ad header while launcher not detected.
     */
    public void updateHeader() {
        // Runs only when the header is absent and the launcher package is missing; the header is
        // placed at adapter position 0, which is the row the overlap decoration targets.
        if (!headerShown && !PackageUtils.isPackageInstalled(getContext(), "com.honeycomb.launcher")) {
            // add header
            adapter.setHeaderView(headerView);

            // update decoration
            recyclerView.addItemDecoration(new HeaderOverlapDecoration(DensityUtils.dpToPx(getContext(), 10.7f)));

            // Scrolling to position 0 makes the newly inserted header the first row shown.
            recyclerView.scrollToPosition(0);
            headerShown = !headerShown;
        }

        // This branch needs the package to be installed, the opposite of the first branch's
        // condition, so on an unchanged install state one call never adds the header and then
        // removes it again.
        if (PackageUtils.isPackageInstalled(getContext(), "com.honeycomb.launcher") && headerShown) {
            // remove header
            adapter.removeHeaderView();
            headerShown = !headerShown;
            // update decoration
            recyclerView.addItemDecoration(new HeaderSpacingDecoration(DensityUtils.dpToPx(getContext(), 10.7f)));
        }
    }

    /**
     * Unlike onFinishInflate, this runs after the adapter is attached, so notifyDataSetChanged is
     * needed for the rows to rebind.
     */
    public void refreshThemes() {
        themes = SyncThemeManager.getInstance().loadLauncherThemeInfos();
        adapter.setThemes(themes);
        adapter.notifyDataSetChanged();
    }

    /**
     * Gives every row the same bottom gap; RecyclerView sums the offsets of all its decorations,
     * so the header decorations below add to this value.
     */
    public class ItemSpacingDecoration extends RecyclerView.ItemDecoration {

        private final int spacing;

        public ItemSpacingDecoration(int spacing) {
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.bottom = spacing;
        }
    }

    // Add padding to ad item, new card only add ad item 10.7dp, not overlap the one up
    private class HeaderSpacingDecoration extends RecyclerView.ItemDecoration {

        private final int spacing;

        HeaderSpacingDecoration(int spacing) {
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Only adapter position 0 gets this extra gap, on top of the one from
            // ItemSpacingDecoration, e.g. 10.7dp twice.
            if (parent.getChildAdapterPosition(view) == 0) {
                outRect.bottom = spacing;
            }
        }
    }

    // Add margin to ad item, new card overlap the one up
    private class HeaderOverlapDecoration extends RecyclerView.ItemDecoration {

        private final int spacing;

        HeaderOverlapDecoration(int spacing) {
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            if (parent.getChildAdapterPosition(view) == 0) {
                // A negative bottom offset pulls the next row up; summed with
                // ItemSpacingDecoration's equal positive gap, position 0 ends with a net bottom
                // offset of zero.
                outRect.bottom = -spacing;
            }
        }
    }

    /**
     * Returning false from canScrollVertically stops this RecyclerView from scrolling vertically
     * by touch or fling.
     */
    private class NonScrollingLayoutManager extends LinearLayoutManager {

        NonScrollingLayoutManager(Context context) {
            super(context);
        }

        @Override
        public boolean canScrollVertically() {
            return false;
        }
    }
}
