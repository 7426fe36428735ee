/*
 * Shows the selected quick-launch apps as one row of five icon slots and turns taps into
 * notifications for other screens. The constructor loads the selected apps from
 * AppSelectionManager into DisplayAdapter. The list is reloaded whenever
 * EVENT_REFRESH_DISPLAY_VIEW arrives while the view is attached. Filled slots broadcast
 * EVENT_START_QUICK_APP on tap and EVENT_SHOW_QUICK_APP_EDIT on long press. The first empty slot
 * is an add button that also requests edit mode, and any later slots are blank.
 */
package com.prisanex.theme.privacy.flash.light.lock.screen.lockscreen.quickapp;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;
import android.os.Build;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.prisanex.theme.privacy.flash.light.lock.screen.AppInfo;
import com.prisanex.theme.privacy.flash.light.lock.screen.AppSelectionManager;
import com.prisanex.theme.privacy.flash.light.lock.screen.R;
import com.prisanex.theme.privacy.flash.light.lock.screen.util.Analytics;

import java.util.List;

public class QuickAppDisplayView extends RecyclerView implements com.ihs.commons.notificationcenter.INotificationObserver {

    /**
     * Field initializers run after the RecyclerView constructor returns, so getContext() is
     * already set when the adapter is built; its list is supplied in the three-argument
     * constructor.
     */
    private DisplayAdapter adapter = new DisplayAdapter(getContext());

    public QuickAppDisplayView(Context context) {
        this(context, null);
    }

    public QuickAppDisplayView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public QuickAppDisplayView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // The list must be set before the first bind, because onBindViewHolder calls items.size()
        // and would fail on a null list.
        adapter.setItems(AppSelectionManager.getInstance().getSelectedApps());
        setAdapter(adapter);
        // Five columns, with getItemCount fixed at 5, lay every slot out in a single row.
        setLayoutManager(new GridLayoutManager(getContext(), 5));
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The registration lasts only while the view is attached, since onDetachedFromWindow
        // removes it again.
        com.ihs.commons.notificationcenter.HSGlobalNotificationCenter.addObserver("EVENT_REFRESH_DISPLAY_VIEW", this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        com.ihs.commons.notificationcenter.HSGlobalNotificationCenter.removeObserver(this);
    }

    @Override
    public void onReceive(String eventName, com.ihs.commons.utils.HSBundle bundle) {
        switch (eventName) {
            case "EVENT_REFRESH_DISPLAY_VIEW":
                // The list is fetched again rather than edited in place, and notifyDataSetChanged
                // rebinds every slot, so the add button moves to the new first free position.
                adapter.setItems(AppSelectionManager.getInstance().getSelectedApps());
                adapter.notifyDataSetChanged();
                break;
        }
    }

    private class DisplayAdapter extends RecyclerView.Adapter {
        private List<AppInfo> items;
        private Context context;

        DisplayAdapter(Context context) {
            this.context = context;
        }

        public void setItems(List<AppInfo> items) {
            this.items = items;
        }

        public DisplayHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            return new DisplayHolder(LayoutInflater.from(context).inflate(R.layout.layout_shortcut_app, viewGroup, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            onBindViewHolder((DisplayHolder) viewHolder, position);
        }

        /**
         * Chooses a slot's content by comparing its position with the number of selected apps.
         * With 3 apps, positions 0–2 show icons, 3 shows the add button and 4 is blank; with 5
         * apps there is no add button. Each branch sets both a click and a long-click listener, so
         * a recycled holder does not keep the handlers from its previous slot.
         */
        public void onBindViewHolder(final DisplayHolder holder, int position) {

            if (position < items.size()) {
                Drawable appIcon = items.get(position).getIcon();

                // RippleDrawable needs API 21, so older devices get PressTintDrawable instead.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    holder.icon.setImageDrawable(new RippleDrawable(ColorStateList.valueOf(Color.GRAY), appIcon, null));
                } else {
                    holder.icon.setImageDrawable(new PressTintDrawable(appIcon));
                }
                holder.icon.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is read again at click time because the list may have been
                        // replaced since binding, and getAdapterPosition returns -1 while changes
                        // are pending; hence both bounds are checked.
                        if (holder.getAdapterPosition() < items.size() && holder.getAdapterPosition() >= 0) {
                            com.ihs.commons.utils.HSBundle bundle = new com.ihs.commons.utils.HSBundle();
                            // The value stored under QUICK_APP_PACKAGE_NAME is the app's launch
                            // intent from getLaunchIntent, not a package string.
                            bundle.putObject("QUICK_APP_PACKAGE_NAME", items.get(holder.getAdapterPosition()).getLaunchIntent());
                            com.ihs.commons.notificationcenter.HSGlobalNotificationCenter.sendNotification("EVENT_START_QUICK_APP", bundle);
                        }
                    }
                });
                holder.icon.setOnLongClickListener(new OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        // Scales the icon up by 30% and back over 300 ms as feedback before edit
                        // mode is requested.
                        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(holder.icon,
                                PropertyValuesHolder.ofFloat(View.SCALE_X, 1f, 1.3f, 1f),
                                PropertyValuesHolder.ofFloat(View.SCALE_Y, 1f, 1.3f, 1f));
                        animator.setDuration(300);
                        animator.start();
                        showEditMode();
                        Analytics.logEvent(117, "", true);
                        // Returning true consumes the long press, so no click, and no app launch,
                        // follows it.
                        return true;
                    }
                });
            } else if (position == items.size()) {
                // First free slot shows the "add" button.
                holder.icon.setImageResource(R.drawable.main_apps_add);
                // Dims the add icon to 40% opacity while it is pressed and restores it on release
                // or cancel. Every case returns false, so the click listener below still fires.
                holder.icon.setOnTouchListener(new OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {

                        switch (event.getAction()) {
                            case MotionEvent.ACTION_CANCEL:
                                holder.icon.setAlpha(1.0f);
                                return false;
                            case MotionEvent.ACTION_DOWN:
                                holder.icon.setAlpha(0.4f);
                                return false;
                            case MotionEvent.ACTION_UP:
                                holder.icon.setAlpha(1.0f);
                                return false;
                        }
                        return false;
                    }
                });
                holder.icon.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showEditMode();
                        Analytics.logEvent(116, "", true);
                    }
                });
                holder.icon.setOnLongClickListener(new OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        return true;
                    }
                });
            } else {
                // Blank slots past the add button clear the image and get no-op listeners, which
                // replace any handlers left from an earlier binding of this holder.
                holder.icon.setImageDrawable(null);
                holder.icon.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
                holder.icon.setOnLongClickListener(new OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        return true;
                    }
                });
            }
        }

        /**
         * Edit mode is only requested here, by broadcast, from both the long press on an app and
         * the add button.
         */
        private void showEditMode() {
            com.ihs.commons.notificationcenter.HSGlobalNotificationCenter.sendNotification("EVENT_SHOW_QUICK_APP_EDIT");
        }

        @Override
        public int getItemCount() {
            return 5;
        }

        class DisplayHolder extends RecyclerView.ViewHolder {
            ImageView icon;
            ImageView tag;

            DisplayHolder(View itemView) {
                super(itemView);
                icon = itemView.findViewById(R.id.shortcut_app);
                tag = itemView.findViewById(R.id.shortcut_tag);
            }
        }
    }
}
