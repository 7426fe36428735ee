/*
 * Shows wallpapers or themes as a grid of thumbnail tiles and reports taps and long presses by
 * position to an OnImageClickListener. setData installs a fresh ImageAdapter. Its getView inflates
 * or reuses a tile, and bindView fills it with a thumbnail, date labels, a new tag, a selected
 * mark, an apk tag and a delete button. A long press asks the listener whether to enter edit mode.
 * While edit mode is on, non-selected tiles show a delete button and tile taps are ignored; a
 * touch that ends with no item click or long click turns edit mode off. The touched flag, shared
 * by the item handlers and onTouchEvent, tells these cases apart.
 */
package com.prisanex.theme.privacy.flash.light.lock.screen.setting.view;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.prisanex.theme.privacy.flash.light.lock.screen.R;
import com.prisanex.theme.privacy.flash.light.lock.screen.lockscreen.view.ScalingRelativeLayout;
import com.prisanex.theme.privacy.flash.light.lock.screen.setting.BaseInfo;
import com.prisanex.theme.privacy.flash.light.lock.screen.setting.PressHighlightListener;
import com.prisanex.theme.privacy.flash.light.lock.screen.setting.WallpaperInfo;
import com.prisanex.theme.privacy.flash.light.lock.screen.setting.WallpaperManager;
import com.prisanex.theme.privacy.flash.light.lock.screen.theme.SyncThemeManager;
import com.prisanex.theme.privacy.flash.light.lock.screen.theme.ThemeInfo;
import com.prisanex.theme.privacy.flash.light.lock.screen.util.PackageUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

public class WallpaperGridView extends BaseGridView {

    /**
     * Holds items of a single kind and is read by both the view and the adapter, with positions
     * used directly as indexes.
     */
    private List<? extends BaseInfo> data;
    private OnImageClickListener itemClickListener;
    private ImageAdapter imageAdapter;
    private boolean editMode;
    /**
     * Passed to every displayImage call, so changing it affects only loads started afterwards.
     */
    ImageLoadingListener imageLoadingListener = null;
    ImageLoadingProgressListener imageProgressListener = null;
    /**
     * Set true by the item click and long-click handlers and reset on ACTION_DOWN. onTouchEvent
     * reads it on ACTION_UP.
     */
    private boolean touched = false;
    private boolean isThemeList = false;
    private boolean showWeatherAddIcon = false;
    /**
     * Applied to each newly inflated tile. Reused tiles keep the scale they were inflated with.
     */
    private float scaleNum = 1.6F;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    DisplayImageOptions displayOptions = WallpaperManager.getInstance().getDisplayOptions();

    public WallpaperGridView(Context context) {
        this(context, null);
    }

    public WallpaperGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ViewCompat.setNestedScrollingEnabled(this, true);
    }

    public void setScaleNum(float scale) {
        this.scaleNum = scale;
    }

    /**
     * Replaces the adapter and leaves edit mode. The list kind is judged from the first item only.
     * If it is a ThemeInfo, every item is later cast to ThemeInfo, so a list must not mix kinds.
     * Type 1 on the first item turns position 0 into the weather add tile.
     */
    public void setData(List<? extends BaseInfo> data) {
        this.data = data;
        // Each call sets a fresh adapter, which reads data from this view's field rather than
        // holding a list of its own.
        imageAdapter = new ImageAdapter(getContext());
        setAdapter(imageAdapter);
        editMode = false;
        isThemeList = false;
        showWeatherAddIcon = false;
        if (this.data != null && this.data.size() > 0) {
            BaseInfo info = this.data.get(0);
            if (info instanceof ThemeInfo) {
                isThemeList = true;
            }

            if (info.getType() == 1) {
                showWeatherAddIcon = true;
            }
        }
    }

    public void setOnImageClickListener(OnImageClickListener listener) {
        itemClickListener = listener;
    }

    /**
     * editMode is made true only by the adapter's long-click handler, so imageAdapter is always
     * set when the redraw runs. The redraw hides the delete buttons.
     */
    public void refreshEditMode() {
        if (editMode) {
            editMode = false;
            imageAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A new gesture forgets any item click from the previous one.
                touched = false;
                break;
            case MotionEvent.ACTION_UP:
                // An ACTION_UP with no item click before it means the touch missed the tiles'
                // handlers, and that ends edit mode.
                if (!touched) {
                    refreshEditMode();
                }
                break;

            default:
                break;
        }
        return super.onTouchEvent(event);
    }

    public void refresh() {
        if (imageAdapter != null) {
            imageAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        if (data != null) {
            return data.size();
        } else {
            return 0;
        }
    }

    private class ImageAdapter extends ArrayAdapter implements View.OnClickListener, View.OnLongClickListener {
        public ImageAdapter(Context context) {
            super(context, 0);
        }

        @Override
        public int getCount() {
            if (data != null) {
                return data.size();
            } else {
                return 0;
            }
        }

        @Override
        public Object getItem(int position) {
            return getItemAt(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public BaseInfo getItemAt(int position) {
            // Out-of-range positions and a missing list return null instead of throwing.
            if (position < 0 || position >= getCount() || data == null) {
                return null;
            }
            return data.get(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A null convertView means a new tile: it is inflated, scaled, wired with listeners
            // once, and its holder is kept in the tag. A reused tile gets its holder back and is
            // only rebound.
            if (convertView == null) {
                ScalingRelativeLayout layout = (ScalingRelativeLayout) LayoutInflater.from(getContext()).inflate(R.layout.view_wallpaper_item, parent, false);
                convertView = layout;
                layout.setScaleNum(scaleNum);

                holder = new ViewHolder();
                holder.indexIcon = convertView.findViewById(R.id.item_index);
                // The adapter handles clicks for every tile and reads the clicked position back
                // from the tag set in bindView.
                holder.indexIcon.setOnClickListener(this);
                holder.indexIcon.setOnLongClickListener(this);
                holder.coverIcon = convertView.findViewById(R.id.item_cover);
                holder.defaultIcon = convertView.findViewById(R.id.item_default);
                holder.tagIcon = convertView.findViewById(R.id.item_tag);
                holder.deleteIcon = convertView.findViewById(R.id.item_delete);
                holder.deleteIcon.setOnClickListener(this);
                holder.selectIcon = convertView.findViewById(R.id.item_select);
                holder.monthText = convertView.findViewById(R.id.month);
                holder.dateText = convertView.findViewById(R.id.date);
                holder.apkTagIcon = convertView.findViewById(R.id.apk_theme_tag);
                holder.indexIcon.setOnTouchListener(new PressHighlightListener(holder.coverIcon, getContext().getResources().getColor(R.color.wallpaper_item_cover),
                        getContext().getResources().getColor(R.color.wallpaper_item_cover_dark)));
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            bindView(position, holder);

            return convertView;
        }

        private void bindView(int position, ViewHolder holder) {
            // Cancelling first stops a load started for this reused view's previous item from
            // finishing into it after the new item is bound. Clearing the drawable hides the old
            // picture while the new one loads.
            imageLoader.cancelDisplayTask(holder.indexIcon);

            BaseInfo info = data.get(position);

            holder.indexIcon.setImageDrawable(null);

            boolean showWeatherAddIconFlag = false;
            // The weather add tile shows a fixed icon and loads no thumbnail. Other tiles clear
            // that icon, because a reused view may have shown it.
            if (position == 0 && showWeatherAddIcon) {
                showWeatherAddIconFlag = true;
                holder.defaultIcon.setImageResource(R.drawable.settings_weather_add_icon);
            } else {
                holder.defaultIcon.setImageDrawable(null);
                imageLoader.displayImage(info.getThumb(), holder.indexIcon, displayOptions, imageLoadingListener, imageProgressListener);
            }
            // onClick and onLongClick parse this stored position back.
            holder.indexIcon.setTag(Integer.valueOf(position));
            
            //bind date view.
            if (info.getWeight() != 0) {
                // The weight holds a date as digits, and a weight of 0 means no date is shown.
                bindDate(info.getWeight(), holder);
            } else {
                // A recycled tile drops the date of the item bound before.
                holder.monthText.setText("");
                holder.dateText.setText("");
            }

            // Tag 2 shows the new badge. Any other tag hides the badge and the delete button; the
            // edit-mode step below then sets the delete button again.
            if (2 == info.getTag()) {
                holder.tagIcon.setImageResource(R.drawable.setting_wallpaper_new);
                holder.tagIcon.setVisibility(View.VISIBLE);
            } else {
                holder.tagIcon.setVisibility(View.GONE);
                holder.deleteIcon.setVisibility(View.GONE);
            }

            //bind the select item.
            boolean isSelectItem = false;
            if (isThemeList) {
                // The cast holds only because setData judged the kind from the first item and the
                // list holds one kind.
                ThemeInfo themeInfo = (ThemeInfo) data.get(position);
                // Type 2 themes whose package is not installed get the apk tag.
                if (themeInfo.getType() == 2 && !PackageUtils.isPackageInstalled(getContext(),
                        themeInfo.getPackageName())) {
                    holder.apkTagIcon.setVisibility(VISIBLE);
                } else {
                    holder.apkTagIcon.setVisibility(GONE);
                }
                isSelectItem = SyncThemeManager.getInstance().isCurrentTheme((ThemeInfo) info);
            } else {
                if (info instanceof WallpaperInfo) {
                    isSelectItem = WallpaperManager.getInstance().isCurrentWallpaper((WallpaperInfo) info);
                }
            }
            // A selected tile hides the apk and new tags, overriding the choices above.
            if (isSelectItem) {
                holder.selectIcon.setVisibility(View.VISIBLE);
                holder.apkTagIcon.setVisibility(View.GONE);
                holder.tagIcon.setVisibility(View.GONE);
            } else {
                holder.selectIcon.setVisibility(View.GONE);
            }

            // The current item and the weather tile never get a delete button. In edit mode other
            // tiles show it with a fixed cover color, and its tag carries the position for
            // onClick.
            if (editMode && !isSelectItem && !showWeatherAddIconFlag) {
                holder.deleteIcon.setVisibility(View.VISIBLE);
                holder.deleteIcon.setTag(Integer.valueOf(position));
                holder.coverIcon.setBackgroundColor(0x4FFFFFFF);
            } else {
                holder.deleteIcon.setVisibility(View.GONE);
                holder.coverIcon.setBackgroundColor(getContext().getResources().getColor(R.color.wallpaper_item_cover));
            }
        }

        private void bindDate(int date, ViewHolder holder) {
            // Integer division splits the fields. The last two digits are the day; (date / 100) %
            // 100 is the month, less one because Calendar months start at 0. date / 10000 gives
            // the year, with % 10000 keeping four digits.
            int year = (date / 10000) % 10000;
            int month = (date / 100) % 100 - 1;
            int day = date % 100;

            Calendar calendar = Calendar.getInstance();
            calendar.set(year, month, day);
            // The pattern LLL formats the month as a short standalone name in the default locale.
            // The day label is the plain number.
            SimpleDateFormat formatter = new SimpleDateFormat();
            formatter.applyPattern("LLL");
            holder.monthText.setText(formatter.format(calendar.getTime()));
            holder.dateText.setText(String.valueOf(day));
        }

        @Override
        public void onClick(View v) {
            com.ihs.commons.utils.HSLog.d("onClick == " + v.getId());
            // Marks the gesture as having hit an item, so a later ACTION_UP in onTouchEvent does
            // not end edit mode.
            touched = true;
            switch (v.getId()) {
                // Delete taps count only in edit mode, and tile taps only outside it. Both report
                // the position along with the current editMode, which lets the listener tell
                // delete from open.
                case R.id.item_delete:
                    if (editMode) {
                        try {
                            // The tag is parsed from its string form. A tag that is not a number
                            // is logged and ignored.
                            int position = Integer.valueOf(v.getTag().toString());
                            com.ihs.commons.utils.HSLog.d("onClick == " + position);
                            itemClickListener.onItemClick(position, editMode);
                        } catch (NumberFormatException e) {
                            com.ihs.commons.utils.HSLog.d("can not format to int from: " + v.getTag());
                            e.printStackTrace();
                        }
                    }
                    break;
                case R.id.item_index:
                    if (!editMode) {
                        try {
                            int position = Integer.valueOf(v.getTag().toString());
                            com.ihs.commons.utils.HSLog.d("onClick == " + position);
                            itemClickListener.onItemClick(position, editMode);
                        } catch (NumberFormatException e) {
                            com.ihs.commons.utils.HSLog.d("can not format to int from: " + v.getTag());
                            e.printStackTrace();
                        }
                    }
                    break;
            }
        }

        @Override
        public boolean onLongClick(View v) {
            touched = true;
            com.ihs.commons.utils.HSLog.d("onLongClick == " + v.getTag());
            if (itemClickListener != null) {
                // The listener's answer becomes the new edit mode, and tiles rebind only when it
                // changes. Returning true consumes the long press, so no click follows it.
                boolean edit = itemClickListener.onItemLongClick(Integer.valueOf(v.getTag().toString()));
                com.ihs.commons.utils.HSLog.d("onLongClick == " + edit);
                if (editMode != edit) {
                    editMode = edit;
                    notifyDataSetChanged();
                }
            }
            return true;

        }
    }

    class ViewHolder {
        ImageView indexIcon;
        ImageView defaultIcon;
        ImageView coverIcon;
        ImageView tagIcon;
        ImageView deleteIcon;
        ImageView selectIcon;
        TextView monthText;
        TextView dateText;
        ImageView apkTagIcon;
    }

    /**
     * onItemLongClick's result decides whether edit mode is on. onItemClick receives the position
     * and the edit mode at tap time.
     */
    public interface OnImageClickListener {

        boolean onItemLongClick(int pos);

        void onItemClick(int pos, boolean editMode);
    }

    /**
     * Applies to displayImage calls made after it is set.
     */
    public void setImageLoadingListener(ImageLoadingListener listener) {
        this.imageLoadingListener = listener;
    }

    public void setImageProgressListener(ImageLoadingProgressListener listener) {
        this.imageProgressListener = listener;
    }

}
