/*
 * Hosts two pages, local wallpapers and local themes, in a ViewPager tied to a TabLayout, and
 * routes activity results back to them. Both pages are inflated once and given this activity.
 * Results of requests started through it land in onActivityResult, where a picked gallery image
 * goes on to cropping and a theme request makes the theme page reload.
 */
package com.prisanex.theme.privacy.flash.light.lock.screen.setting;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.prisanex.theme.privacy.flash.light.lock.screen.R;
import com.prisanex.theme.privacy.flash.light.lock.screen.setting.view.LocalThemePage;
import com.prisanex.theme.privacy.flash.light.lock.screen.setting.view.LocalWallpaperPage;
import com.prisanex.theme.privacy.flash.light.lock.screen.setting.view.ThemeFrame;

/**
 * Local wallpapers and local themes in two tabs. An image picked in the gallery (request 3021 of
 * LocalWallpaperPage) goes to WallpaperCropActivity; a theme viewed from LocalThemePage (request
 * ThemeFrame.REQUEST_CODE) refreshes the theme page.
 */
public class LocalActivity extends AppCompatActivity {

    private static final int REQUEST_PICK_IMAGE = 3021;

    private LocalWallpaperPage wallpaperPage;
    private LocalThemePage themePage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_local_activity);
        setSupportActionBar(findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        ViewPager pager = findViewById(R.id.local_pager);
        // Inflated with attachToRoot false so the adapter can add them itself; the same two views
        // are added and removed as tabs change, so a page keeps its state.
        wallpaperPage = (LocalWallpaperPage) getLayoutInflater().inflate(R.layout.layout_local_wallpaper_page, pager, false);
        themePage = (LocalThemePage) getLayoutInflater().inflate(R.layout.layout_local_theme_page, pager, false);
        wallpaperPage.setActivity(this);
        themePage.setActivity(this);
        final View[] pages = {wallpaperPage, themePage};
        final int[] titles = {R.string.local_wallpaper_tab, R.string.local_theme_tab};
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return pages.length;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the page view itself, so identity is the match.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                container.addView(pages[position]);
                return pages[position];
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public CharSequence getPageTitle(int position) {
                // Tab titles are picked by the same index as pages, so both arrays must stay in
                // step.
                return getString(titles[position]);
            }
        });
        ((TabLayout) findViewById(R.id.local_tabs)).setupWithViewPager(pager);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks and results without a URI are ignored; the picked URI goes on as the
        // crop screen's data.
        if (requestCode == REQUEST_PICK_IMAGE && resultCode == RESULT_OK && data != null && data.getData() != null) {
            Intent intent = new Intent(this, WallpaperCropActivity.class);
            intent.setData(data.getData());
            startActivity(intent);
        } else if (requestCode == ThemeFrame.REQUEST_CODE) {
            themePage.refresh();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow closes this screen rather than navigating to a declared parent.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
