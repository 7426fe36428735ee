/*
 * Lists installed apps, each with a switch that adds or removes its package from
 * AppSelectionManager's selection. Each onStart runs LoadAppsTask: it shows a spinner, loads,
 * refreshes and sorts the apps in the background, then swaps them into the list the adapter holds
 * and hides the spinner. Rows are sorted by first letter with a locale collator and separated by a
 * 1 dp divider drawn over the list. Every way out of the screen goes through finish, which adds a
 * slide transition.
 */
package com.prisanex.theme.privacy.flash.light.lock.screen.setting;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.prisanex.theme.privacy.flash.light.lock.screen.R;
import com.prisanex.theme.privacy.flash.light.lock.screen.AppInfo;
import com.prisanex.theme.privacy.flash.light.lock.screen.AppSelectionManager;
import com.prisanex.theme.privacy.flash.light.lock.screen.util.DensityUtils;
import com.prisanex.theme.privacy.flash.light.lock.screen.util.Analytics;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class AppsSelectActivity extends android.support.v7.app.AppCompatActivity {
    private AppListAdapter appAdapter;
    private RecyclerView recyclerView;

    /**
     * Created once in onCreate and read by each LoadAppsTask in the background; onStart comes
     * after onCreate, so it is set before any task uses it.
     */
    private AppNameComparator sortComparator;
    private ProgressBar loadingBar;
    /**
     * The adapter holds this same list, so the load task refills it in place on the main thread and
     * only a notify is needed afterwards.
     */
    private List<AppInfo> apps = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_notification_app_selection);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                // finish only schedules the close, so this event is still logged after it.
                Analytics.logEvent(548, "", true);
            }
        });
        recyclerView = findViewById(R.id.select_apps_recycler);
        appAdapter = new AppListAdapter(apps);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        // A 1 dp divider, indented 72 dp from the left, is painted below every visible row.
        DividerDecoration decoration = new DividerDecoration(DensityUtils.dpToPx(this, 1));
        recyclerView.addItemDecoration(decoration);

        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(appAdapter);

        loadingBar = findViewById(R.id.loading);
        loadingBar.getIndeterminateDrawable().setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_ATOP);
        sortComparator = new AppNameComparator();
    }


    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, including returns from other screens, so the list is reloaded each
        // time.
        new LoadAppsTask().execute();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes through finish, so the slide-out transition is applied, and the key is
        // consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    class AppViewHolder extends RecyclerView.ViewHolder {
        private SwitchCompat enableSwitch;
        private ImageView iconView;
        private TextView nameView;

        AppViewHolder(View root) {
            super(root);
            enableSwitch = root.findViewById(R.id.app_enable_button);
            iconView = root.findViewById(R.id.app_icon);
            nameView = root.findViewById(R.id.app_name);
        }
    }

    class AppListAdapter extends RecyclerView.Adapter<AppViewHolder> {
        private List<AppInfo> apps;

        AppListAdapter(List<AppInfo> data) {
            apps = data;
        }

        @Override
        public int getItemCount() {
            // A null list counts as empty.
            return apps == null ? 0 : apps.size();
        }

        @Override
        public AppViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View root = LayoutInflater.from(AppsSelectActivity.this).inflate(R.layout.layout_app_select_item, null);
            return new AppViewHolder(root);
        }

        @Override
        public void onBindViewHolder(final AppViewHolder holder, int position) {
            final AppInfo appInfo = apps.get(position);
            holder.iconView.setImageDrawable(appInfo.getIcon());
            // The recycled row's listener is dropped before setChecked, so binding neither reaches
            // the app bound before nor counts as a user's choice.
            holder.enableSwitch.setOnCheckedChangeListener(null);
            holder.enableSwitch.setChecked(appInfo.isChecked());
            holder.enableSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // The AppInfo's flag is updated first, then read back to choose between select
                    // and deselect and the matching analytics label.
                    appInfo.setSelected(isChecked);
                    if (appInfo.isChecked()) {
                        Analytics.logEvent(547, "Selected", true);
                        AppSelectionManager.getInstance().select(appInfo.getPackageName());
                    } else {
                        Analytics.logEvent(547, "Unselected", true);
                        AppSelectionManager.getInstance().deselect(appInfo.getPackageName());
                    }
                }
            });
            holder.nameView.setText(appInfo.getName());
            holder.nameView.setTextColor(Color.BLACK);
            // Tapping anywhere on the row flips the switch, which fires the listener above just as
            // a direct tap would.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    boolean checked = holder.enableSwitch.isChecked();
                    holder.enableSwitch.setChecked(!checked);
                }
            });
        }
    }

    class LoadAppsTask extends AsyncTask<Object, Object, String> {
        private final List<AppInfo> loaded = new ArrayList<>();

        protected void onPreExecute() {
            loadingBar.setVisibility(View.VISIBLE);
        }

        /**
         * Runs off the main thread. The apps are loaded and sorted into this task's own list, which
         * onLoadFinished copies into the adapter's list on the main thread.
         */
        protected String doInBackground(Object... args) {
            AppSelectionManager.getInstance().loadInstalledApps();
            AppSelectionManager.getInstance().refresh();
            // getAll is read only after both loadInstalledApps and refresh have returned.
            loaded.addAll(AppSelectionManager.getInstance().getAll());
            // Collections.sort is stable, so apps sharing a first letter keep the order getAll
            // gave them.
            Collections.sort(loaded, sortComparator);
            return null;
        }

        protected void onPostExecute(String result) {
            onLoadFinished(result);
        }

        protected void onLoadFinished(String result) {
            // Clearing before adding keeps a repeated onStart from duplicating rows.
            apps.clear();
            apps.addAll(loaded);
            appAdapter.notifyDataSetChanged();
            loadingBar.setVisibility(View.GONE);
        }
    }

    class AppNameComparator implements Comparator<AppInfo> {
        Collator collator;

        AppNameComparator() {
            // Only an exact match with Locale.CHINA picks the Chinese collator; every other locale
            // sorts with the English one.
            Locale currentLocale = AppsSelectActivity.this.getResources().getConfiguration().locale;
            if (Locale.CHINA.equals(currentLocale)) {
                this.collator = Collator.getInstance(Locale.CHINA);
            } else {
                this.collator = Collator.getInstance(Locale.ENGLISH);
            }
        }

        /**
         * Only the first letters are compared, so two apps with the same getFirstLetter compare as
         * 0 whatever the rest of their names.
         */
        public int compareNames(AppInfo lhs, AppInfo rhs) {
            char lhsLetter = lhs.getFirstLetter();
            char rhsLetter = rhs.getFirstLetter();
            return this.collator.compare(String.valueOf(lhsLetter), String.valueOf(rhsLetter));
        }

        public int compare(AppInfo lhs, AppInfo rhs) {
            return compareNames(lhs, rhs);
        }
    }

    public class DividerDecoration extends RecyclerView.ItemDecoration {
        private Paint dividerPaint = new Paint();
        private final int dividerHeight;

        DividerDecoration(int dividerHeight) {
            this.dividerHeight = dividerHeight;
            this.dividerPaint.setColor(1);
            this.dividerPaint.setColor(Color.argb(255, 230, 230, 230));
            this.dividerPaint.setStyle(Paint.Style.FILL);
        }

        @Override
        public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
            // onDrawOver paints after the rows themselves, so the dividers sit on top of row
            // content.
            super.onDrawOver(c, parent, state);
            drawDividers(c, parent);
        }

        private void drawDividers(Canvas c, RecyclerView parent) {
            // Each divider spans from the left padding plus 72 dp to the right padding edge,
            // starts at the child's bottom plus its bottom margin and is dividerHeight tall; e.g.
            // a child ending at 300 px with a 3 px divider fills 300 to 303.
            int left = parent.getPaddingLeft() + DensityUtils.dpToPx(AppsSelectActivity.this, 72);
            int right = parent.getMeasuredWidth() - parent.getPaddingRight();
            int childCount = parent.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View child = parent.getChildAt(i);
                RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();
                int top = child.getBottom() + lp.bottomMargin;
                int bottom = this.dividerHeight + top;
                c.drawRect((float) left, (float) top, (float) right, (float) bottom, this.dividerPaint);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any menu item, not just Up, closes the screen.
        finish();
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void finish() {
        // Every finish, from back, toolbar or menu, swaps the default exit animation for a slide
        // to the right; it is called right after super.finish, where the platform expects it.
        super.finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

}
