/*
 * Lists every app from AppSelectionManager in a four-column grid, sorted and grouped by first
 * letter, with a full-width divider row before each group. The user can tick up to five apps.
 * Selection state lives in AppSelectionManager; the view keeps the selected package names only to
 * decide which check marks to show when rows bind. Ticking or unticking a row updates the manager
 * and broadcasts EVENT_QUICK_APP_SELECT or EVENT_QUICK_APP_DESELECT.
 * EVENT_QUICK_APP_DESELECTED_IN_SELECTED_VIEW, sent when an app is removed in the selected view,
 * makes this view hide that app's check mark.
 */
package com.prisanex.theme.privacy.flash.light.lock.screen.lockscreen.quickapp;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.prisanex.theme.privacy.flash.light.lock.screen.AppInfo;
import com.prisanex.theme.privacy.flash.light.lock.screen.AppSelectionManager;
import com.prisanex.theme.privacy.flash.light.lock.screen.R;
import com.prisanex.theme.privacy.flash.light.lock.screen.util.Analytics;
import com.prisanex.theme.privacy.flash.light.lock.screen.util.DensityUtils;
import com.prisanex.theme.privacy.flash.light.lock.screen.lockscreen.view.ThemeAppliedToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class QuickAppSelectView extends RecyclerView implements com.ihs.commons.notificationcenter.INotificationObserver {

    /**
     * Read by onBindViewHolder to set each check mark, and reloaded from the manager only in
     * onReceive.
     */
    private List<String> selectedPackages;
    private SelectAdapter adapter;

    public QuickAppSelectView(Context context) {
        this(context, null);
    }

    public QuickAppSelectView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public QuickAppSelectView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // The rows are built once, here; the full app list is not read again later.
        List<QuickAppItem> quickAppItems = buildItems(AppSelectionManager.getInstance().getAll());

        // Must be set before the first bind, because onBindViewHolder calls
        // selectedPackages.contains.
        selectedPackages = AppSelectionManager.getInstance().getSelectedPackages();

        adapter = new SelectAdapter(getContext(), quickAppItems);
        setAdapter(adapter);

        GridLayoutManager manager = new GridLayoutManager(getContext(), 4);
        // Span size follows the row type: view type 0, the divider, takes all 4 columns so each
        // letter group starts on a new line, and app rows take 1.
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Dividers span the whole row.
                switch (adapter.getItemViewType(position)) {
                    case 0:
                        return 4;
                    case 1:
                        return 1;
                }
                return 1;
            }
        });

        setLayoutManager(manager);

        setVerticalFadingEdgeEnabled(true);
        // Fades the top and bottom edges over 25 dp, converted to pixels for this screen.
        setFadingEdgeLength(DensityUtils.dpToPx(getContext(), 25f));
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        com.ihs.commons.notificationcenter.HSGlobalNotificationCenter.addObserver("EVENT_QUICK_APP_DESELECTED_IN_SELECTED_VIEW", this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        com.ihs.commons.notificationcenter.HSGlobalNotificationCenter.removeObserver(this);
    }

    @Override
    public void onReceive(String eventName, com.ihs.commons.utils.HSBundle bundle) {
        switch (eventName) {
            case "EVENT_QUICK_APP_DESELECTED_IN_SELECTED_VIEW":

                // The bundle key is the event name itself and holds the package name sent by
                // QuickAppSelectedView.
                String packageName = bundle.getString("EVENT_QUICK_APP_DESELECTED_IN_SELECTED_VIEW");
                // The list is reloaded so that rows bound later, recycled ones included, show the
                // app as unselected.
                selectedPackages = AppSelectionManager.getInstance().getSelectedPackages();

                // Each check mark is tagged with its package name in onBindViewHolder, so this
                // finds the mark of a row on screen. If no such view is found, nothing is hidden
                // here and the reloaded list applies when the row is bound.
                if (findViewWithTag(packageName) != null) {
                    findViewWithTag(packageName).setVisibility(INVISIBLE);
                }
                break;
        }
    }

    /**
     * Wraps each AppInfo in an AppItem and sorts them with QuickAppItemComparator. It then walks
     * the sorted list, adding a DividerItem whenever the first letter changes. For example, first
     * letters A, A, B give divider A, app, app, divider B, app.
     */
    private List<QuickAppItem> buildItems(List<AppInfo> appInfos) {
        List<QuickAppItem> items = new ArrayList<>();

        List<AppItem> appItems = new ArrayList<>();
        for (AppInfo appInfo : appInfos) {
            appItems.add(new AppItem(appInfo));
        }

        Collections.sort(appItems, new QuickAppItemComparator());

        // Insert a letter divider before the first app of each initial.
        char previousChar = '/';
        for (int i = 0; i < appItems.size(); i++) {
            AppItem appItem = appItems.get(i);
            char firstLetter = appItem.getFirstLetter();
            if (firstLetter != previousChar) {
                DividerItem dividerItem = new DividerItem();
                dividerItem.setLetter(firstLetter);
                items.add(dividerItem);
                items.add(appItem);
            } else {
                items.add(appItem);
            }

            previousChar = appItem.getFirstLetter();
        }

        return items;
    }

    private class SelectAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private Context context;
        private List<QuickAppItem> items;

        SelectAdapter(Context context, List<QuickAppItem> items) {
            this.context = context;
            this.items = items;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public int getItemViewType(int position) {
            // Delegates to the item itself: 0 for a DividerItem, otherwise whatever AppItem
            // returns.
            return items.get(position).getViewType();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == 0) {
                return new DividerHolder(LayoutInflater.from(context).inflate(R.layout.layout_quick_app_select_divider, parent, false));

            } else {
                return new SelectItemHolder(LayoutInflater.from(context).inflate(R.layout.layout_apps_item_view, parent, false));
            }
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

            if (getItemViewType(position) == 0) {

                ((DividerHolder) holder).label.setText(((DividerItem) items.get(position)).getLetter().toString());

            } else {
                final AppItem item = (AppItem) items.get(position);

                ((SelectItemHolder) holder).icon.setImageDrawable(item.getIcon());
                ((SelectItemHolder) holder).nameLabel.setText(item.getName());

                ((SelectItemHolder) holder).selectedMark.setTag(item.getPackageName());

                // The check mark's visibility doubles as the row's selected state; the click
                // listener below reads it to decide between selecting and deselecting.
                if (!selectedPackages.contains(item.getPackageName())) {
                    ((SelectItemHolder) holder).selectedMark.setVisibility(INVISIBLE);
                } else {
                    ((SelectItemHolder) holder).selectedMark.setVisibility(VISIBLE);
                }

                holder.itemView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (((SelectItemHolder) holder).selectedMark.getVisibility() == INVISIBLE) {
                            // The limit of five is checked against the manager's current list, not
                            // the local copy, and matches the five slots of the display and
                            // selected views.
                            if (AppSelectionManager.getInstance().getSelectedPackages().size() < 5) {
                                AppSelectionManager.getInstance().addSelectedPackage(item.getPackageName());

                                // QuickAppSelectedView reloads its whole list on this event.
                                com.ihs.commons.notificationcenter.HSGlobalNotificationCenter.sendNotification("EVENT_QUICK_APP_SELECT");
                                Analytics.logEvent(118, item.getPackageName(), true);
                                ((SelectItemHolder) holder).selectedMark.setVisibility(VISIBLE);
                            } else {
                                // With five apps already selected, the tap only shows the
                                // quick_app_apps_full message and logs an event.
                                ThemeAppliedToast.makeText(getContext(), getContext().getString(R.string.quick_app_apps_full), 1500).show();
                                Analytics.logEvent(531, "", true);
                            }
                        } else {
                            // The package name travels under the event name as key, and
                            // QuickAppSelectedView removes that app from its row; the manager
                            // itself is updated after the broadcast.
                            com.ihs.commons.utils.HSBundle bundle = new com.ihs.commons.utils.HSBundle();
                            bundle.putString("EVENT_QUICK_APP_DESELECT", item.getPackageName());
                            com.ihs.commons.notificationcenter.HSGlobalNotificationCenter.sendNotification("EVENT_QUICK_APP_DESELECT", bundle);

                            Analytics.logEvent(119, item.getPackageName(), true);
                            AppSelectionManager.getInstance().removeSelectedPackage(item.getPackageName());
                            ((SelectItemHolder) holder).selectedMark.setVisibility(INVISIBLE);
                        }
                    }
                });
            }
        }

        /**
         * An app row holds the icon, the name and a check mark that also carries the package name
         * as its tag.
         */
        private class SelectItemHolder extends RecyclerView.ViewHolder {
            ImageView icon;
            ImageView selectedMark;
            TextView nameLabel;

            SelectItemHolder(View itemView) {
                super(itemView);
                icon = itemView.findViewById(R.id.item_app_icon);
                selectedMark = itemView.findViewById(R.id.item_app_select);
                nameLabel = itemView.findViewById(R.id.item_app_name);
            }
        }

        private class DividerHolder extends RecyclerView.ViewHolder {

            TextView label;

            DividerHolder(View itemView) {
                super(itemView);
                label = itemView.findViewById(R.id.indexer);
            }
        }
    }

    /**
     * Drops this view's registrations immediately, for callers that need this before the view is
     * detached.
     */
    public void unregisterEvents() {
        com.ihs.commons.notificationcenter.HSGlobalNotificationCenter.removeObserver(this);
    }
}
