/*
 * Builds the header shown above the wallpaper grid from a list of wallpaper groups. A null or
 * empty list gives no view, one group gives a single static tile, and more groups give an
 * endlessly scrolling pager with one indicator dot per group. The constructor does all the work,
 * taking its context, image options and loading listener from the owning WallpaperAdapter, and
 * getView hands out the result. Pager pages reuse a fixed set of inflated tiles, chosen by
 * position modulo their count. A tap on any tile is passed to every registered
 * FeatureClickListener.
 */
package com.prisanex.theme.privacy.flash.light.lock.screen.setting.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.prisanex.theme.privacy.flash.light.lock.screen.R;
import com.prisanex.theme.privacy.flash.light.lock.screen.setting.WallpaperGroup;
import com.prisanex.theme.privacy.flash.light.lock.screen.util.DensityUtils;

import java.util.ArrayList;
import java.util.List;

public class FeaturedView {
    private Context context;
    private List<WallpaperGroup> features;
    private ViewPager viewPager;
    /**
     * Inflated tiles, pageCount of them, reused by every pager position that maps to them modulo
     * the array length.
     */
    private View[] itemViews;
    private View rootView;
    /**
     * One dot per distinct group, so two groups give two dots even though four tiles exist.
     */
    private ImageView[] indicatorViews;

    private WallpaperAdapter adapter;
    private int featureCount;
    /**
     * Index of the selected group, in 0..featureCount-1.
     */
    private int currentPage;
    /**
     * Tile count, and also the length of features after doubling; stays 0 for one group or none.
     */
    private int pageCount;
    private boolean looping = false;

    FeaturedView(WallpaperAdapter adapter, List<WallpaperGroup> features) {
        context = adapter.getContext();
        this.adapter = adapter;
        // Created before the null check so that addListener works even when no view gets built.
        this.listeners = new ArrayList<FeatureClickListener>();
        this.features = features;

        // A null list leaves rootView null, so getView returns null.
        if(features == null) {
            return;
        }

        featureCount = features.size();
        // One group gets a plain tile with no pager or dots; an empty list matches neither branch
        // and also leaves rootView null.
        if (featureCount == 1) {
            looping = false;

            com.ihs.commons.utils.HSLog.e("viewW size == 1");
            final WallpaperGroup group = features.get(0);
            rootView = LayoutInflater.from(context).inflate(R.layout.layout_wallpaper_featured_view,null);
            ImageView imageView = rootView.findViewById(R.id.image);

            ImageLoader.getInstance().displayImage(group.getThumb(), imageView, adapter.getDisplayOptions(), adapter.getLoadingListener());
            ((TextView) rootView.findViewById(R.id.wallpaper_head_title)).setText(group.getTitle());
            ((TextView) rootView.findViewById(R.id.wallpaper_head_sub)).setText(group.getSubtitle());
            // The single tile forwards taps straight to the listeners with its one group.
            rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(listeners != null && listeners.size() > 0) {
                        for(FeatureClickListener listener:listeners) {
                            listener.onFeatureClick(group);
                        }
                    }
                }
            });

        } else if (featureCount > 1) {
            com.ihs.commons.utils.HSLog.e("viewW size == " + featureCount);
            this.looping = true;

            // With only two features the list is doubled so the looping pager has enough pages
            if (featureCount == 2) {
                // With groups A, B the passed list itself grows to A, B, A, B. Four tiles then
                // back the pager, so a page and its two neighbours never need the same tile, since
                // a View can sit in only one parent.
                pageCount = 2 * featureCount;
                features.addAll(features);
            } else {
                pageCount = featureCount;
            }

            rootView = LayoutInflater.from(context).inflate(R.layout.layout_wallpaper_featured_viewpager,null);
            viewPager = rootView.findViewById(R.id.viewpager);
            LinearLayout viewPagerTips = rootView.findViewById(R.id.viewpager_tips);
            com.ihs.commons.utils.HSLog.e("layout == " + viewPagerTips);
            // initViews needs pageCount and featureCount set above, and must run before the
            // adapter is attached because instantiateItem reads itemViews.
            initViews(viewPagerTips);

            viewPager.setAdapter(new FeaturePagerAdapter());

            currentPage = 0;
            // The page listener is added only after setCurrentItem, so the first dot is checked by
            // hand here.
            indicatorViews[0].setBackgroundResource(R.drawable.setting_wallpaper_feature_checked);
            // Start far from position 0 so the user can scroll in both directions
            viewPager.setCurrentItem(1000 * featureCount);

            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    // Modulo the distinct group count, not the tile count: with two groups, page
                    // 2003 shows tile 3 (B) and checks dot 1 (B).
                    currentPage = position % featureCount;
                    updateIndicators(currentPage);
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
        }
    }

    /**
     * Cached child views of one tile, stored as its tag so binding skips repeated lookups.
     */
    private class FeatureViewTag {
        TextView titleView;
        TextView subtitleView;
        ImageView imageView;
    }

    public class FeaturePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // An effectively endless count keeps the pager scrolling; positions are folded back
            // with modulo.
            return Integer.MAX_VALUE;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the tile View itself as the page key, so an identity check
            // suffices.
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Only detaches the shared tile; it stays in itemViews for later positions with the
            // same remainder.
            View view = itemViews[position % itemViews.length];
            container.removeView(view);

            com.ihs.commons.utils.HSLog.e("ImageViewPager remove ==   p == " + position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            // After doubling, features has pageCount entries, so the same modulo picks the
            // matching group and tile.
            final WallpaperGroup group = features.get(position % itemViews.length);
            View view = itemViews[position % itemViews.length];
            container.addView(view, 0);

            // The listener is replaced on each reuse so the tile reports the group it now shows.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(listeners != null && listeners.size() > 0) {
                        for(FeatureClickListener listener:listeners) {
                            listener.onFeatureClick(group);
                        }
                    }
                }
            });

            FeatureViewTag tag = (FeatureViewTag) view.getTag();
            ImageLoader.getInstance().displayImage(group.getThumb(), tag.imageView, adapter.getDisplayOptions(), adapter.getLoadingListener());
            tag.titleView.setText(group.getTitle());
            tag.subtitleView.setText(group.getSubtitle());

            return view;
        }
    }

    private void initViews(LinearLayout viewPagerTips) {
        itemViews = new View[pageCount];
        indicatorViews = new ImageView[featureCount];
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        int margin = DensityUtils.dpToPx(context,4.0F);
        params.setMargins(margin,0,margin,0);

        // Tiles are inflated without a parent; the pager adds and removes them as pages come and
        // go.
        for(int position = 0; position < pageCount; position++) {
            View view = LayoutInflater.from(context).inflate(R.layout.layout_wallpaper_featured_view,null);

            FeatureViewTag tag = new FeatureViewTag();
            tag.imageView = view.findViewById(R.id.image);
            tag.titleView = view.findViewById(R.id.wallpaper_head_title);
            tag.subtitleView = view.findViewById(R.id.wallpaper_head_sub);

            view.setTag(tag);
            itemViews[position] = view;
        }

        // Every dot starts unchecked; the constructor checks the first one afterwards.
        for(int index = 0; index < featureCount; index++) {
            indicatorViews[index] = new ImageView(context);
            indicatorViews[index].setBackgroundResource(R.drawable.setting_wallpaper_feature_unchecked);
            viewPagerTips.addView(indicatorViews[index],params);
        }
    }

    public View getView() {
        return rootView;
    }

    private void updateIndicators(int checkedIndex) {
        // Only the dot at checkedIndex ends up checked; all others are reset because the previous
        // selection is not tracked.
        for(int index=0;index<indicatorViews.length;index++) {
            if(index == checkedIndex) {
                indicatorViews[index].setBackgroundResource(R.drawable.setting_wallpaper_feature_checked);
            } else {
                indicatorViews[index].setBackgroundResource(R.drawable.setting_wallpaper_feature_unchecked);
            }
        }
    }

    private List<FeatureClickListener> listeners;
    /**
     * Null listeners are dropped, so the click loops never meet null.
     */
    public void addListener(FeatureClickListener listener) {
        if(listener != null) {
            listeners.add(listener);
        }
    }

    public interface FeatureClickListener {
        public void onFeatureClick(WallpaperGroup group);
    }
}
