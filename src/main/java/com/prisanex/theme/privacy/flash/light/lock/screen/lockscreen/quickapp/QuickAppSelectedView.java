/*
 * Shows the selected quick-launch apps as a row of five slots; tapping an app removes it from the
 * selection. The list comes from AppSelectionManager at construction and is reloaded whole on
 * EVENT_QUICK_APP_SELECT. EVENT_QUICK_APP_DESELECT removes one app by package name with a removal
 * animation; QuickAppSelectView sends both events. A tap here updates the manager and sends
 * EVENT_QUICK_APP_DESELECTED_IN_SELECTED_VIEW so the picker can hide the matching check mark.
 */
package com.prisanex.theme.privacy.flash.light.lock.screen.lockscreen.quickapp;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.prisanex.theme.privacy.flash.light.lock.screen.AppInfo;
import com.prisanex.theme.privacy.flash.light.lock.screen.AppSelectionManager;
import com.prisanex.theme.privacy.flash.light.lock.screen.R;
import com.prisanex.theme.privacy.flash.light.lock.screen.util.Analytics;

import java.util.List;

public class QuickAppSelectedView extends RecyclerView implements com.ihs.commons.notificationcenter.INotificationObserver {

    private SelectedAdapter adapter;

    public QuickAppSelectedView(Context context) {
        this(context, null);
    }

    public QuickAppSelectedView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public QuickAppSelectedView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        adapter = new SelectedAdapter(getContext());

        adapter.setItems(AppSelectionManager.getInstance().getSelectedApps());
        setAdapter(adapter);

        // Five columns and five fixed slots give a single row.
        setLayoutManager(new GridLayoutManager(getContext(), 5));
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Both registrations are undone by removeObserver, in onDetachedFromWindow or in
        // unregisterEvents.
        com.ihs.commons.notificationcenter.HSGlobalNotificationCenter.addObserver("EVENT_QUICK_APP_SELECT", this);
        com.ihs.commons.notificationcenter.HSGlobalNotificationCenter.addObserver("EVENT_QUICK_APP_DESELECT", this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        com.ihs.commons.notificationcenter.HSGlobalNotificationCenter.removeObserver(this);
    }

    @Override
    public void onReceive(String eventName, com.ihs.commons.utils.HSBundle bundle) {
        switch (eventName) {
            case "EVENT_QUICK_APP_SELECT":

                com.ihs.commons.utils.HSLog.d("quick app select added " + AppSelectionManager.getInstance().getSelectedApps());

                // Additions reload the full list and redraw every slot, while removals below edit
                // the local list in place.
                adapter.setItems(AppSelectionManager.getInstance().getSelectedApps());
                adapter.notifyDataSetChanged();
                break;
            case "EVENT_QUICK_APP_DESELECT":
                com.ihs.commons.utils.HSLog.d("quick app select removed " + bundle.getString("EVENT_QUICK_APP_DESELECT"));
                // The package name travels in the bundle under the event name itself as key.
                adapter.removeItem(bundle.getString("EVENT_QUICK_APP_DESELECT"));
                break;
        }
    }

    public void unregisterEvents() {
        com.ihs.commons.notificationcenter.HSGlobalNotificationCenter.removeObserver(this);
    }

    private class SelectedAdapter extends RecyclerView.Adapter {

        private List<AppInfo> items;
        private Context context;

        SelectedAdapter(Context context) {
            this.context = context;
        }

        public void setItems(List<AppInfo> items) {
            this.items = items;
        }

        /**
         * Finds the first item with this package name by linear scan; -1 marks not found, and then
         * nothing changes. Only that one entry is removed and animated out.
         */
        private void removeItem(String packageName) {

            int position = -1;
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i).getPackageName().equals(packageName)) {
                    position = i;
                    break;
                }
            }

            if (position >= 0) {
                items.remove(position);
                notifyItemRemoved(position);
            }
        }

        public SelectedHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            return new SelectedHolder(LayoutInflater.from(context).inflate(R.layout.layout_shortcut_app, viewGroup, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            onBindViewHolder((SelectedHolder) viewHolder, position);
        }

        /**
         * Positions below items.size() show the app icon and tag image and get a click handler,
         * while the rest hide both views. With 2 apps, for example, slots 2–4 are invisible.
         */
        public void onBindViewHolder(final SelectedHolder holder, int position) {

            if (position < items.size()) {
                holder.icon.setVisibility(VISIBLE);

                Drawable icon = items.get(position).getIcon();
                if (icon != null) {
                    icon.clearColorFilter();
                    holder.icon.setImageDrawable(icon);
                }
                holder.tag.setVisibility(VISIBLE);

                holder.itemView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is checked at click time because the list may have shrunk
                        // since binding, and getAdapterPosition is -1 while a change is pending.
                        if (holder.getAdapterPosition() >= 0 && holder.getAdapterPosition() < items.size()) {

                            AppInfo appInfo = items.get(holder.getAdapterPosition());

                            // The manager is updated first; then QuickAppSelectView is told to
                            // hide this app's check mark, and the slot is removed locally.
                            AppSelectionManager.getInstance().removeSelectedPackage(appInfo.getPackageName());

                            com.ihs.commons.utils.HSBundle bundle = new com.ihs.commons.utils.HSBundle();
                            bundle.putString("EVENT_QUICK_APP_DESELECTED_IN_SELECTED_VIEW", appInfo.getPackageName());
                            com.ihs.commons.notificationcenter.HSGlobalNotificationCenter.sendNotification("EVENT_QUICK_APP_DESELECTED_IN_SELECTED_VIEW", bundle);

                            Analytics.logEvent(119, appInfo.getPackageName(), true);

                            items.remove(holder.getAdapterPosition());
                            notifyItemRemoved(holder.getAdapterPosition());
                        }
                    }
                });
            } else {
                holder.icon.setVisibility(INVISIBLE);
                holder.tag.setVisibility(INVISIBLE);
            }

        }

        @Override
        public int getItemCount() {
            // Always five slots, matching the selection limit enforced in QuickAppSelectView.
            return 5;
        }

        /**
         * Holds the icon and tag image views of a slot; both are hidden for empty slots.
         */
        class SelectedHolder extends RecyclerView.ViewHolder {
            ImageView icon;
            ImageView tag;

            private SelectedHolder(View itemView) {
                super(itemView);
                icon = itemView.findViewById(R.id.shortcut_app);
                tag = itemView.findViewById(R.id.shortcut_tag);
            }
        }
    }
}
