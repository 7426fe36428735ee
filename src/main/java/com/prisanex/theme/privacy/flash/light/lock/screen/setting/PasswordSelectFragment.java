/*
 * Shows a lock-type picker: a two-column grid of three choices (pattern, PIN, none) with an
 * optional full-width header that is present only while the system screen lock is enabled. The
 * stored type is read when the view is created and again on each resume, and the grid is rebound
 * when it has changed. Tapping a choice goes through verification of the existing password when
 * one is enabled; otherwise it opens the matching setup screen, or stores "none" directly. When
 * message 100 arrives, the handler checks for usage-access permission and re-sends itself once a
 * second until it is granted or 60 checks fail. Call setLaunchArgs before onStart so the request
 * flag and source are read.
 */
package com.prisanex.theme.privacy.flash.light.lock.screen.setting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ihs.app.framework.HSApplication;
import com.ihs.commons.utils.HSLog;
import com.prisanex.theme.privacy.flash.light.lock.screen.R;
import com.prisanex.theme.privacy.flash.light.lock.screen.util.AppSettings;
import com.prisanex.theme.privacy.flash.light.lock.screen.util.ActivityUtils;
import com.prisanex.theme.privacy.flash.light.lock.screen.util.Analytics;
import com.prisanex.theme.privacy.flash.light.lock.screen.util.DensityUtils;
import com.prisanex.theme.privacy.flash.light.lock.screen.util.EventTracker;
import com.prisanex.theme.privacy.flash.light.lock.screen.util.EventLogger;
import com.prisanex.theme.privacy.flash.light.lock.screen.util.LockStateManager;
import com.prisanex.theme.privacy.flash.light.lock.screen.util.UsagePermissionChecker;
import com.prisanex.theme.privacy.flash.light.lock.screen.view.GridSpacingItemDecoration;

public class PasswordSelectFragment extends Fragment {
    /**
     * Type index the page starts with before the stored value is read; index 2 is the "none"
     * choice in the adapter's switch.
     */
    private static int DEFAULT_PASSWORD_TYPE = 2;

    private Bundle launchArgs;
    private RecyclerView passwordList;
    private PasswordTypeAdapter adapter;
    private View headerView;
    private Activity activity;
    private ViewGroup container;
    /**
     * Created without an explicit Looper, so it runs on the thread that builds the fragment;
     * retryCount persists across messages and counts failed permission checks.
     */
    private Handler handler = new Handler() {
        int retryCount = 0;

        @Override
        public void handleMessage(Message msg) {
            if (100 == msg.what) {
                // Drops any other queued 100 messages so only one polling chain is active at a
                // time.
                removeMessages(100);
                if (UsagePermissionChecker.hasUsagePermission(HSApplication.getContext())) {
                    // back to welcome;
                    HSLog.d("back to welcome");
                    retryCount = 0;
                    // check if there is pending passwd create req
                    if (passwordRequested) {
                        passwordRequested = false;
                    } else {
                        if (activity != null) {
                            Intent intent = new Intent(activity, SettingMainActivity.class);
                            intent.putExtra("page_index", 2);
                            // NEW_TASK is required because the activity is started from the
                            // application context rather than from an Activity.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.addFlags(Intent.FLAG_ACTIVITY_TASK_ON_HOME);
                            ActivityUtils.startActivitySafely(HSApplication.getContext(), intent);
                            activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                        }
                    }
                    EventTracker.logEvent("Setting_ScreenLock_Usage_Granted", null, null);
                    EventLogger.logEvent(254, "");
                } else {
                    HSLog.d("no permission count == " + retryCount);
                    // Pre-increment means the check runs 60 times in all: counts 1 to 59 each
                    // re-send after 1000 ms, and when the count reaches 60 polling stops and the
                    // counter resets for a later chain.
                    if (60 > ++retryCount) {
                        sendEmptyMessageDelayed(100, 1000);
                    } else {
                        HSLog.d("user drop to give usage access permission !! ");
                        retryCount = 0;
                    }
                }
            }
        }
    };

    /**
     * Index of the checked choice (0 pattern, 1 PIN, 2 none); it is compared with adapter
     * positions after the header offset is removed.
     */
    private int selectedType = DEFAULT_PASSWORD_TYPE;
    private boolean passwordRequested = false;

    private String fromSource = "";
    /**
     * Tracks whether the adapter currently holds the header, so refreshHeader notifies the adapter
     * only when the state flips.
     */
    private boolean headerAdded = false;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_password_select_page, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        selectedType = AppSettings.getPasswordType();
        // The root view is kept as the parent for inflating the header, so the header gets layout
        // params without being attached.
        this.container = (ViewGroup) view;

        passwordList = view.findViewById(R.id.password_page);
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 2);
        // The header spans both columns and each choice spans one; the lookup reads the adapter
        // field, which is assigned before setAdapter runs.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {

            @Override
            public int getSpanSize(int position) {
                return adapter.getItemViewType(position) == PasswordTypeAdapter.TYPE_HEADER ? 2 : 1;
            }
        });
        passwordList.setLayoutManager(layoutManager);
        passwordList.addItemDecoration(new GridSpacingItemDecoration(DensityUtils.dpToPx(getContext(), 4.0F)));
        adapter = new PasswordTypeAdapter(getContext());
        // Only inflates the header; whether it is actually inserted is decided later by
        // refreshHeader in onResume.
        addHeaderView();
        passwordList.setAdapter(adapter);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Without launch arguments, the previous flag and source values stay as they are.
        if (null != launchArgs) {
            passwordRequested = launchArgs.getBoolean("req_set_password", false);
            // getString returns null when there is no "from" entry, replacing the empty default;
            // the null then travels as the "from" extra and appears as "null" in the result
            // string.
            fromSource = launchArgs.getString("from");
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Any pending password-creation request is dropped whenever the fragment is shown or
        // hidden.
        passwordRequested = false;
    }

    public void setLaunchArgs(Bundle launchArgs) {
        this.launchArgs = launchArgs;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume because the system lock state can change while the screen-lock
        // settings opened from the header are in front.
        refreshHeader();
        int newType = AppSettings.getPasswordType();
        // Rebinding happens only when the stored type no longer matches the one displayed.
        if (newType != selectedType) {
            // A pending change flag is turned into a completed change once the stored type is seen
            // to differ.
            if (AppSettings.isPasswordChangePending()) {
                AppSettings.setPasswordChangePending(false);
                AppSettings.setPasswordChanged(true);
            }
            selectedType = newType;
            adapter.notifyDataSetChanged();
            // Posted so it runs after onResume returns; it clears the request flag only when usage
            // permission is already granted.
            handler.post(new Runnable() {

                @Override
                public void run() {
                    if (UsagePermissionChecker.hasUsagePermission(HSApplication.getContext())) {
                        HSLog.e("go to intruder  == " + passwordRequested);
                        // check if there is pending passwd create req
                        if (passwordRequested) {
                            passwordRequested = false;
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    private void addHeaderView() {
        // Inflated against the root view without attaching; the adapter's header holder wraps this
        // same view instance.
        headerView = LayoutInflater.from(getContext()).inflate(R.layout.layout_password_header, container, false);
        headerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityUtils.openScreenLockSettings(getContext(), "Password");
                Analytics.logEvent(520, "", true);
            }
        });
        // Both the whole header and its disable button open the system screen-lock settings and
        // log the same event.
        headerView.findViewById(R.id.disable_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityUtils.openScreenLockSettings(getContext(), "Password");
                Analytics.logEvent(520, "", true);
            }
        });
    }

    private void refreshHeader() {
        // Inserting the header at position 0 and then scrolling to the top keeps it in view; event
        // 521 is logged once per insertion.
        if (LockStateManager.isSystemLockEnabled()) {
            if (!headerAdded) {
                adapter.setHeaderView(headerView);
                passwordList.scrollToPosition(0);
                headerAdded = true;
                Analytics.logEvent(521, "", true);
            }
        } else {
            if (headerAdded) {
                adapter.clearHeaderView();
                headerAdded = false;
            }
        }
    }

    /**
     * When a password is enabled, the currently stored selectedType picks the verification screen
     * (0 gesture, 1 PIN) and passType tells it which choice was tapped. For example, with PIN
     * active and pattern tapped, SettingPinActivity starts with request_verify true and
     * setPasswdType 0. With selectedType 2 nothing starts, but it still returns true. It returns
     * false when no password is enabled, so the caller opens setup itself.
     */
    private boolean launchPasswordSetup(int passType) {
        if (AppSettings.isPasswordEnabled()) {
            Intent launch = null;
            if (0 == selectedType) {
                launch = new Intent(getContext(), SettingGestureActivity.class);
            } else if (1 == selectedType) {
                launch = new Intent(getContext(), SettingPinActivity.class);
            }

            if (null != launch) {
                launch.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                launch.putExtra("request_verify", true);
                launch.putExtra("from", "Menu");
                launch.putExtra("setPasswdType", passType);
                startActivity(launch);

                if (getActivity() != null) {
                    getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                }
            }
            return true;
        }
        return false;
    }

    class PasswordTypeAdapter extends RecyclerView.Adapter<PasswordTypeAdapter.PasswordTypeViewHolder> {
        /**
         * View-type values that tell the span lookup and onCreateViewHolder apart the header and
         * the choice items.
         */
        public static final int TYPE_HEADER = 10000;
        public static final int TYPE_ITEM = 10001;
        private Context context;
        private View headerView;

        PasswordTypeAdapter(Context context) {
            this.context = context;
        }

        private void setHeaderView(View v) {
            this.headerView = v;
            // The three choices shift down by one and getItemCount becomes 4.
            notifyItemInserted(0);
        }

        private void clearHeaderView() {
            headerView = null;
            notifyItemRemoved(0);
        }

        @Override
        public int getItemCount() {
            // Three fixed choices, plus one slot while a header is set.
            return headerView == null ? 3 : 4;
        }

        @Override
        public int getItemViewType(int position) {
            if (headerView != null && position == 0) {
                return TYPE_HEADER;
            }
            return TYPE_ITEM;
        }

        @Override
        public PasswordTypeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == TYPE_HEADER) {
                // The shared header view is reused as is; binding skips header holders, so their
                // fields are never used.
                return new PasswordTypeViewHolder(headerView);
            }
            return new PasswordTypeViewHolder(LayoutInflater.from(context).inflate(R.layout.layout_password_item, parent, false));
        }

        /*
         * @see android.support.v7.widget.RecyclerView.Adapter#onBindViewHolder(android.support.v7.widget.RecyclerView.ViewHolder, int)
         */
        @Override
        public void onBindViewHolder(PasswordTypeViewHolder holder, int position) {
            bindPasswordType(holder, position);
        }

        public void bindPasswordType(PasswordTypeViewHolder holder, int position) {
            if (getItemViewType(position) == TYPE_HEADER) {
                return;
            }
            // Removes the header offset, so with a header, adapter position 1 maps to choice 0
            // (pattern).
            if (headerView != null) {
                position--;
            }
            switch (position) {
                case 0:
                    // Every case hides the check mark first because holders are recycled; the
                    // selected choice gets it back just below.
                    holder.selectedIcon.setVisibility(View.GONE);
                    holder.thumbnail.setImageResource(R.drawable.setting_screenlock_pattern_thumbnail);
                    holder.thumbnail.setBackgroundResource(R.drawable.password_background_pattern);
                    break;
                case 1:
                    holder.selectedIcon.setVisibility(View.GONE);
                    holder.thumbnail.setImageResource(R.drawable.setting_screenlock_pin_thumbnail);
                    holder.thumbnail.setBackgroundResource(R.drawable.password_background_pin);
                    break;
                case 2:
                    holder.selectedIcon.setVisibility(View.GONE);
                    holder.thumbnail.setImageResource(R.drawable.setting_screenlock_none_thumbnail);
                    holder.thumbnail.setBackgroundResource(R.drawable.password_background_none);
                    break;
                default:
                    break;
            }
            if (position == selectedType) {
                holder.selectedIcon.setVisibility(View.VISIBLE);
            }
            // A final copy for the listener, which is replaced on every bind so it always holds
            // the bound choice.
            final int current = position;
            holder.thumbnail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (current == 0) {
                        EventTracker.logEvent("Password_Type_Clicked", "FROM", "Pattern");
                        EventLogger.logEvent(204, "Pattern");
                    } else if (current == 1) {
                        EventTracker.logEvent("Password_Type_Clicked", "FROM", "PIN");
                        EventLogger.logEvent(204, "PIN");
                    } else if (current == 2) {
                        EventTracker.logEvent("Password_Type_Clicked", "FROM", "None");
                        EventLogger.logEvent(204, "None");
                    }
                    // With a password enabled, the verification path takes over and the direct
                    // setup below is skipped.
                    if (launchPasswordSetup(current)) {
                        return;
                    }

                    HSLog.i("onClick  == " + current);
                    switch (current) {
                        case 0: // Pattern
                            Intent gesture = new Intent(HSApplication.getContext(), SettingGestureActivity.class);
                            gesture.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            gesture.putExtra("from", fromSource);
                            startActivity(gesture);
                            if (activity != null) {
                                activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                            }
                            break;

                        case 1: // Pin
                            Intent pin = new Intent(HSApplication.getContext(), SettingPinActivity.class);
                            pin.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            pin.putExtra("from", fromSource);
                            startActivity(pin);
                            if (activity != null) {
                                activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                            }
                            break;

                        case 2: // None
                            // "None" needs no setup screen: it is stored at once, and the whole
                            // list is rebound so the check mark moves to position 2.
                            AppSettings.setPasswordType(2);
                            selectedType = 2;
                            notifyDataSetChanged();
                            // With fromSource "Menu" this gives "None; From:Menu".
                            String result = "None; From:" + fromSource;
                            EventTracker.logEvent("Password_Type", "Result", result);
                            EventLogger.logEvent(220, result);
                            break;

                        default:
                            break;
                    }
                }
            });
        }


        /**
         * Looks up the thumbnail and the check-mark icon in each inflated choice layout.
         */
        class PasswordTypeViewHolder extends RecyclerView.ViewHolder {
            ImageView thumbnail;
            ImageView selectedIcon;

            PasswordTypeViewHolder(View itemView) {
                super(itemView);
                thumbnail = itemView.findViewById(R.id.password_item);
                selectedIcon = itemView.findViewById(R.id.password_select);
            }
        }

    }
}
