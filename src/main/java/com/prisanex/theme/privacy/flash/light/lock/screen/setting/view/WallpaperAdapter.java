/*
 * Feeds a RecyclerView grid of wallpaper or theme items, with an optional header view at adapter
 * position 0 that shifts every item down by one. Binding fills each tile's thumbnail, date, name,
 * badges and current-item check. It also stores the item's index, header excluded, as the tag of
 * the image and delete views. The adapter is the click and long-click listener for those views and
 * reports taps to the ItemActionListener; the listener's answer to a long click switches a
 * selection mode in which deletable tiles show a delete button. setFeatures builds a FeaturedView
 * and installs it as the header.
 */
package com.prisanex.theme.privacy.flash.light.lock.screen.setting.view;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.prisanex.theme.privacy.flash.light.lock.screen.R;
import com.prisanex.theme.privacy.flash.light.lock.screen.lockscreen.view.ScalingRelativeLayout;
import com.prisanex.theme.privacy.flash.light.lock.screen.setting.BaseInfo;
import com.prisanex.theme.privacy.flash.light.lock.screen.setting.PressHighlightListener;
import com.prisanex.theme.privacy.flash.light.lock.screen.setting.WallpaperFeatureActivity;
import com.prisanex.theme.privacy.flash.light.lock.screen.setting.WallpaperGroup;
import com.prisanex.theme.privacy.flash.light.lock.screen.setting.WallpaperInfo;
import com.prisanex.theme.privacy.flash.light.lock.screen.setting.WallpaperManager;
import com.prisanex.theme.privacy.flash.light.lock.screen.theme.SyncThemeManager;
import com.prisanex.theme.privacy.flash.light.lock.screen.theme.ThemeInfo;
import com.prisanex.theme.privacy.flash.light.lock.screen.util.ActivityUtils;
import com.prisanex.theme.privacy.flash.light.lock.screen.util.EventLogger;
import com.prisanex.theme.privacy.flash.light.lock.screen.util.EventTracker;
import com.prisanex.theme.privacy.flash.light.lock.screen.util.PackageUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class WallpaperAdapter extends RecyclerView.Adapter implements View.OnClickListener, View.OnLongClickListener, View.OnTouchListener {
    private ImageLoader imageLoader;
    private Context context;
    private List<? extends BaseInfo> items;
    private ItemActionListener actionListener;
    private boolean selectionMode;
    /**
     * Set by any click or long click and reset on ACTION_DOWN, so onTouch can tell whether a
     * gesture triggered an action.
     */
    private boolean interacted = false;
    private boolean hasThemeItems = false;
    private boolean hasAddItem = false;
    public DisplayImageOptions displayOptions;
    public ImageLoadingListener loadingListener;

    /**
     * Scale given to each ScalingRelativeLayout tile when its holder is created.
     */
    private float scaleNum;

    /**
     * When non-null, it takes adapter position 0 and gets no binding; items then start at position
     * 1.
     */
    private View headerView;

    public WallpaperAdapter(Context context) {
        // Default thumbnail options come from WallpaperManager; the loading listener starts null.
        displayOptions = WallpaperManager.getInstance().getDisplayOptions();
        loadingListener = null;
        scaleNum = 1.6f;
        imageLoader = ImageLoader.getInstance();
        items = new ArrayList<>();
        this.context = context;
    }

    public void setHeaderView(View headerView) {
        this.headerView = headerView;
        // Announces a new row at 0, which shifts every item row down by one.
        notifyItemInserted(0);
    }

    public void setDisplayOptions(DisplayImageOptions displayOptions) {
        this.displayOptions = displayOptions;
    }

    public void removeHeaderView() {
        if (headerView != null) {
            headerView = null;
            notifyItemRemoved(0);
        }
    }

    public boolean hasHeaderView() {
        return headerView != null;
    }

    /**
     * The flags come from the first item only. A ThemeInfo there makes binding treat every item
     * as ThemeInfo, and type 1 marks the first item as the add entry. New items also end
     * selection mode. Null is kept as an empty list.
     */
    public void setItems(List<? extends BaseInfo> items) {
        this.items = items != null ? items : new ArrayList<BaseInfo>();
        this.selectionMode = false;
        this.hasThemeItems = false;
        this.hasAddItem = false;
        if (items != null && items.size() > 0) {
            BaseInfo item = items.get(0);
            if (item instanceof ThemeInfo) {
                this.hasThemeItems = true;
            }
            if (item.getType() == 1) {
                this.hasAddItem = true;
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // The header counts as one extra row, so an empty item list with a header still yields one
        // row.
        if (headerView != null) {
            return items.size() + 1;
        } else {
            return items.size();
        }
    }

    // 10000 is the header view type, 10001 a regular item
    @Override
    public int getItemViewType(int position) {
        if (position == 0 && headerView != null) {
            return 10000;
        } else {
            return 10001;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createItemViewHolder builds only WallpaperViewHolder instances.
        bindViewHolder((WallpaperViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    public WallpaperViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 10000 && headerView != null) {
            // The header holder wraps the one shared headerView; only position 0 can get this view
            // type.
            return new WallpaperViewHolder(headerView);
        } else {
            // Inflated against the parent for its layout params but not attached, since
            // RecyclerView attaches it.
            return new WallpaperViewHolder(LayoutInflater.from(context).inflate(R.layout.view_wallpaper_item, parent, false));
        }
    }

    public void bindViewHolder(WallpaperViewHolder holder, int position) {
        if (position == 0 && headerView != null) {
            return;
        }

        if (headerView != null) {
            // From here on, position indexes items: with a header, adapter position 3 binds
            // items[2] and tags the views with 2.
            position = position - 1;
        }

        // Listeners are set again on each bind because holders are recycled; the adapter tells the
        // views apart by id.
        holder.indexView.setOnClickListener(this);
        holder.indexView.setOnLongClickListener(this);
        holder.deleteView.setOnClickListener(this);
        holder.indexView.setOnTouchListener(new PressHighlightListener(holder.coverView, context.getResources().getColor(R.color.wallpaper_item_cover), context.getResources().getColor(R.color.wallpaper_item_cover_dark)));

        // Stops a load still pending for this recycled view, so an earlier item's thumbnail cannot
        // land on the new item.
        imageLoader.cancelDisplayTask(holder.indexView);
        BaseInfo info = items.get(position);
        boolean isAddItem = false;
        holder.indexView.setImageDrawable(null);
        // Only the first item can be the add entry; it shows the add icon and loads no thumbnail.
        if (position == 0 && hasAddItem) {
            isAddItem = true;
            holder.defaultView.setImageResource(R.drawable.settings_weather_add_icon);
        } else {
            isAddItem = false;
            holder.defaultView.setImageDrawable(null);
            imageLoader.displayImage(info.getThumb(), holder.indexView, displayOptions, loadingListener);
        }

        // onClick and onLongClick read this back as the item index.
        holder.indexView.setTag(position);

        // A weight of 0 means no date to show.
        if (info.getWeight() != 0) {
            bindDate(info.getWeight(), holder);
        } else {
            // A recycled tile drops the date of the item bound before.
            holder.monthView.setText("");
            holder.dateView.setText("");
        }

        if (info instanceof WallpaperGroup) {
            holder.nameView.setText(((WallpaperGroup) info).getGroupName());
        }

        // Tag 2 shows the new badge; any other tag hides the badge and the delete button, though
        // the delete button's final state is set further down.
        switch (info.getTag()) {
            case 2:
                holder.tagView.setImageResource(R.drawable.setting_wallpaper_new);
                holder.tagView.setVisibility(View.VISIBLE);
                break;
            default:
                holder.tagView.setVisibility(View.GONE);
                holder.deleteView.setVisibility(View.GONE);
                break;
        }

        boolean checked = false;

        // Assumes every item is a ThemeInfo once the first one was. A type 2 theme whose package
        // is not installed gets the apk tag.
        if (hasThemeItems) {
            ThemeInfo themeInfo = (ThemeInfo) items.get(position);
            if (themeInfo.getType() == 2 && !PackageUtils.isPackageInstalled(context, themeInfo.getPackageName())) {
                holder.apkTagView.setVisibility(View.VISIBLE);
            } else {
                holder.apkTagView.setVisibility(View.GONE);
            }

            // Theme lists check against the current theme; otherwise only WallpaperInfo items can
            // be checked.
            checked = SyncThemeManager.getInstance().isCurrentTheme((ThemeInfo) info);
        } else if (info instanceof WallpaperInfo) {
            checked = WallpaperManager.getInstance().isCurrentWallpaper((WallpaperInfo) info);
        }

        // The current item hides the apk and new badges so that only the check mark shows.
        if (checked) {
            holder.selectView.setVisibility(View.VISIBLE);
            holder.apkTagView.setVisibility(View.GONE);
            holder.tagView.setVisibility(View.GONE);
        } else {
            holder.selectView.setVisibility(View.GONE);
        }

        // In selection mode the current item and the add entry cannot be deleted; every other tile
        // gets a delete button tagged with its item index and a lighter translucent cover.
        if (selectionMode && !checked && !isAddItem) {
            holder.deleteView.setVisibility(View.VISIBLE);
            holder.deleteView.setTag(position);
            holder.coverView.setBackgroundColor(0x4FFFFFFF);
        } else {
            holder.deleteView.setVisibility(View.GONE);
            holder.coverView.setBackgroundColor(context.getResources().getColor(R.color.wallpaper_item_cover));
        }
    }

    /**
     * Existing holders keep the scale they were created with.
     */
    public void setScaleNum(float scaleNum) {
        this.scaleNum = scaleNum;
    }

    public void clearSelection() {
        // Rebinds only when selection mode was on.
        if (selectionMode) {
            selectionMode = false;
            notifyDataSetChanged();
        }
    }

    public class WallpaperViewHolder extends RecyclerView.ViewHolder {
        ImageView indexView;
        ImageView coverView;
        ImageView defaultView;
        ImageView tagView;
        ImageView deleteView;
        ImageView selectView;
        ImageView apkTagView;
        TextView monthView;
        TextView dateView;
        TextView nameView;

        /**
         * Child lookups and scaling happen only for ScalingRelativeLayout roots; any other root
         * leaves every field null, and bindViewHolder returns before touching header rows.
         */
        protected WallpaperViewHolder(View itemView) {
            super(itemView);
            if (itemView instanceof ScalingRelativeLayout) {
                ((ScalingRelativeLayout) itemView).setScaleNum(scaleNum);
                indexView = itemView.findViewById(R.id.item_index);
                coverView = itemView.findViewById(R.id.item_cover);
                defaultView = itemView.findViewById(R.id.item_default);
                tagView = itemView.findViewById(R.id.item_tag);
                deleteView = itemView.findViewById(R.id.item_delete);
                selectView = itemView.findViewById(R.id.item_select);
                monthView = itemView.findViewById(R.id.month);
                dateView = itemView.findViewById(R.id.date);
                apkTagView = itemView.findViewById(R.id.apk_theme_tag);
                nameView = itemView.findViewById(R.id.item_name);
            }
        }
    }

    public Context getContext() {
        return context;
    }

    public DisplayImageOptions getDisplayOptions() {
        return displayOptions;
    }

    public ImageLoadingListener getLoadingListener() {
        return loadingListener;
    }

    // dateNum is encoded as yyyyMMdd
    private void bindDate(int dateNum, WallpaperViewHolder holder) {
        // Integer division strips the lower digits: /10000 leaves the year, /100 then %100 the
        // month, %100 the day. The month drops by one because Calendar months start at 0.
        int year = (dateNum / 10000) % 10000;
        int month = (dateNum / 100) % 100 - 1;
        int date = dateNum % 100;

        Calendar calendar = Calendar.getInstance();
        // Only year, month and day change; the current time of day stays, and the month pattern
        // ignores it.
        calendar.set(year, month, date);

        SimpleDateFormat dateFormat = new SimpleDateFormat();
        // LLL gives the stand-alone short month name in the default locale.
        dateFormat.applyPattern("LLL");

        holder.monthView.setText(dateFormat.format(calendar.getTime()));
        // The day is shown from the raw digits, not from the calendar.
        holder.dateView.setText(String.valueOf(date));
    }

    public void setLoadingListener(ImageLoadingListener loadingListener) {
        this.loadingListener = loadingListener;
    }

    public void setActionListener(ItemActionListener actionListener) {
        this.actionListener = actionListener;
    }

    public void setFeatures(List<WallpaperGroup> features) {
        if (features != null) {
            // FeaturedView reads its context, image options and loading listener from this
            // adapter.
            FeaturedView featuredView = new FeaturedView(WallpaperAdapter.this, features);
            featuredView.addListener(new FeaturedView.FeatureClickListener() {
                @Override
                public void onFeatureClick(WallpaperGroup group) {
                    com.ihs.commons.utils.HSLog.e("feature onclick == " + group.getGroupName());
                    Intent intent = new Intent(context, WallpaperFeatureActivity.class);
                    // NEW_TASK lets the start work from a context that is not an Activity.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("feature", group.getGroupName());
                    ActivityUtils.startActivitySafely(context, intent);
                    EventTracker.logEvent("Wallpaper_Recommended_Feature_Clicked", null, null);
                    EventLogger.logEvent(306, "");
                }
            });
            // An empty list yields no view, so no header is added.
            if (featuredView.getView() != null) {
                setHeaderView(featuredView.getView());
            }
        }
    }

    @Override
    public void onClick(View v) {
        com.ihs.commons.utils.HSLog.d("onClick == " + v.getId());
        // Marks the gesture as handled so that onTouch does not clear the selection.
        interacted = true;
        switch (v.getId()) {
            // Tile taps act only outside selection mode and delete taps only inside it; both
            // report the tagged item index with the current mode, so the listener can tell opening
            // from deleting.
            case R.id.item_index:
                if (!selectionMode) {
                    try {
                        // The tag is the index set in bindViewHolder; a non-numeric tag is logged
                        // and ignored.
                        int index = Integer.valueOf(v.getTag().toString());
                        com.ihs.commons.utils.HSLog.d("onClick == " + index);
                        actionListener.onItemClick(index, selectionMode);
                    } catch (NumberFormatException ex) {
                        com.ihs.commons.utils.HSLog.d("can not format to int from: " + v.getTag());
                        ex.printStackTrace();
                    }
                }
                break;
            case R.id.item_delete:
                if (selectionMode) {
                    try {
                        int index = Integer.valueOf(v.getTag().toString());
                        com.ihs.commons.utils.HSLog.d("onClick == " + index);
                        actionListener.onItemClick(index, selectionMode);
                    } catch (NumberFormatException ex) {
                        com.ihs.commons.utils.HSLog.d("can not format to int from: " + v.getTag());
                        ex.printStackTrace();
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onLongClick(View v) {
        interacted = true;
        com.ihs.commons.utils.HSLog.d("onLongClick == " + v.getTag());
        if (actionListener != null) {
            int position = Integer.valueOf(v.getTag().toString());
            // The listener decides whether selection mode is on after the long press; tiles rebind
            // only when that changes.
            boolean selecting = actionListener.onItemLongClick(position);
            com.ihs.commons.utils.HSLog.d("onLongClick == " + selecting);
            if (selectionMode != selecting) {
                selectionMode = selecting;
                notifyDataSetChanged();
            }
        }
        // Returning true consumes the long press, so no click follows it.
        return true;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Each new gesture starts unmarked.
                interacted = false;
                break;
            case MotionEvent.ACTION_UP:
                // A tap that was neither a click nor a long click leaves selection mode
                if (!interacted) {
                    clearSelection();
                }
                break;
            default:
                break;
        }
        // The view's own handling still runs, so its clicks and long clicks keep working.
        return v.onTouchEvent(event);
    }
}
