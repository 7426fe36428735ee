/*
 * Feeds a RecyclerView with launcher theme cards, with an optional header view at position 0 that
 * shifts every theme down by one. Creating and binding share ThemeViewHolder. Binding loads the
 * banner and icon through ImageLoader, fills the texts, stores the theme's list index on the card,
 * and picks the button label by whether the theme's package is installed. A tap reads that index
 * back, hands the package name to DataSyncer and logs an analytics event.
 */
package com.prisanex.theme.privacy.flash.light.lock.screen.theme;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.prisanex.theme.privacy.flash.light.lock.screen.DataSyncer;
import com.prisanex.theme.privacy.flash.light.lock.screen.R;
import com.prisanex.theme.privacy.flash.light.lock.screen.util.Analytics;

import java.util.ArrayList;
import java.util.List;

public class ThemeListAdapter extends RecyclerView.Adapter implements View.OnClickListener {

    /**
     * TYPE_HEADER only ever applies at position 0, and only while a header is set.
     */
    private static int TYPE_HEADER = 0;
    private static int TYPE_ITEM = 1;
    private Context context;
    private List<LauncherThemeInfo> themes = new ArrayList<>();
    private LayoutInflater inflater;
    private DisplayImageOptions bannerOptions;
    private DisplayImageOptions iconOptions;
    private View headerView;

    public ThemeListAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(this.context);
        bannerOptions = buildImageOptions(ImageKind.BANNER);
        iconOptions = buildImageOptions(ImageKind.ICON);
    }

    @Override
    public int getItemCount() {
        if (headerView != null) {
            return themes.size() + 1;
        } else {
            return themes.size();
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0 && headerView != null) {
            return TYPE_HEADER;
        }
        return TYPE_ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItemViewHolder((ThemeViewHolder) holder, position);
    }

    /**
     * Keeps the caller's list itself and sends no change notification.
     */
    public void setThemes(List<LauncherThemeInfo> themes) {
        this.themes = themes;
    }

    public void setHeaderView(View headerView) {
        this.headerView = headerView;
        // The header always occupies position 0, so its insertion is reported there.
        notifyItemInserted(0);
    }

    public void removeHeaderView() {
        if (headerView != null) {
            headerView = null;
            notifyItemRemoved(0);
        }
    }

    public ThemeViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEADER && headerView != null) {
            // The header holder wraps the one headerView instance instead of inflating a new view.
            return new ThemeViewHolder(headerView);
        }
        View themeItem = inflater.inflate(R.layout.layout_launcher_theme_item, parent, false);
        ThemeViewHolder holder = new ThemeViewHolder(themeItem);
        // Dims the banner while the card is pressed. The listener returns false, so the card's
        // click still fires.
        holder.itemView.setOnTouchListener(new TintOnTouchListener(holder.itemView.findViewById(R.id.theme_banner)));
        return holder;
    }

    public void bindItemViewHolder(ThemeViewHolder holder, int position) {
        if (position == 0 && headerView != null) {
            return;
        }
        LauncherThemeInfo theme;
        if (headerView != null) {
            // Maps an adapter position to a list index: with a header, position 3 becomes
            // themes.get(2).
            position--;
            theme = themes.get(position);
        } else {
            theme = themes.get(position);
        }

        ImageLoader imageLoader = ImageLoader.getInstance();
        // The view's tag remembers the URL last requested for it. A rebind with the same theme
        // skips a new load, and a recycled view reloads only when the URL differs.
        if (!TextUtils.equals((String) holder.bannerView.getTag(), theme.getBannerUrl())) {
            holder.bannerView.setTag(theme.getBannerUrl());
            imageLoader.displayImage(theme.getBannerUrl(), holder.bannerView, bannerOptions);
        }

        if (!TextUtils.equals((String) holder.iconView.getTag(), theme.getIconUrl())) {
            holder.iconView.setTag(theme.getIconUrl());
            imageLoader.displayImage(theme.getIconUrl(), holder.iconView, iconOptions);
        }

        holder.nameView.setText(theme.getName());
        holder.descriptionView.setText(theme.getShortDescription());

        // The stored tag is the list index after the header shift, which onClick uses directly.
        holder.itemView.setTag(position);
        holder.itemView.setOnClickListener(this);

        updateActionButton(theme, holder.actionButton);
    }

    /**
     * Only READY and INSTALL change the button. UNSUPPORTED leaves whatever a recycled view last
     * showed.
     */
    private void updateActionButton(LauncherThemeInfo theme, Button actionButton) {
        ThemeStatus status = getThemeState(theme);
        switch (status) {
            case READY:
                actionButton.setBackgroundResource(R.drawable.selector_theme_btn);
                actionButton.setText(context.getString(R.string.apply_btn));
                break;
            case INSTALL:
                actionButton.setBackgroundResource(R.drawable.selector_theme_btn);
                actionButton.setText(context.getString(R.string.install_theme_btn));
                break;
            case UNSUPPORTED:
                break;
        }
    }

    /**
     * Only two states come out: INSTALL when the package manager does not know the package,
     * otherwise READY.
     */
    private ThemeStatus getThemeState(LauncherThemeInfo theme) {
        if (!isPackageInstalled(theme.packageName)) {
            return ThemeStatus.INSTALL;
        }
        return ThemeStatus.READY;
    }

    @Override
    public void onClick(View v) {
        // The tag is the themes index written during binding, so no header adjustment is needed
        // here.
        int pos = (Integer) v.getTag();
        LauncherThemeInfo theme = themes.get(pos);
        DataSyncer.getInstance().browseOrOpenApp(theme.packageName);
        Analytics.logEvent(371, theme.getName(), true);
    }

    /**
     * Icons and banners differ only in their loading and failure placeholders. Both cache in
     * memory and on disk and decode as RGB_565, which uses half the memory of ARGB_8888. Both fade
     * in over 550 ms for images from the network or disk, but not for images from the memory
     * cache.
     */
    private DisplayImageOptions buildImageOptions(ImageKind imageKind) {
        return new DisplayImageOptions.Builder()
                .showImageOnLoading(imageKind == ImageKind.ICON ? R.drawable.theme_list_ic_loading : R.drawable.theme_banner_loading)
                .showImageOnFail(imageKind == ImageKind.ICON ? R.drawable.theme_list_ic_load_failed : R.drawable.theme_banner_load_failed)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new FadeInBitmapDisplayer(550, true, true, false))
                .build();
    }

    private boolean isPackageInstalled(String pkg) {
        PackageInfo packageInfo = null;
        try {
            // getPackageInfo throws NameNotFoundException for a package that isn't installed,
            // leaving packageInfo null and the result false.
            packageInfo = context.getPackageManager().getPackageInfo(pkg, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return packageInfo != null;
    }

    private enum ThemeStatus {
        CURRENT_NONE,
        READY,
        INSTALL,
        UNSUPPORTED
    }

    private enum ImageKind {
        BANNER, ICON
    }

    /**
     * Views are looked up once per holder. Any id missing from the wrapped view leaves that field
     * null.
     */
    public static class ThemeViewHolder extends RecyclerView.ViewHolder {
        public View itemView;
        public ImageView bannerView;
        public ImageView iconView;
        public TextView nameView;
        public TextView descriptionView;
        public Button actionButton;

        public ThemeViewHolder(View item) {
            super(item);
            itemView = item;
            bannerView = item.findViewById(R.id.theme_banner);
            iconView = item.findViewById(R.id.theme_icon);
            nameView = item.findViewById(R.id.theme_name);
            descriptionView = item.findViewById(R.id.theme_description_short);
            actionButton = item.findViewById(R.id.action_btn);
        }
    }
}
