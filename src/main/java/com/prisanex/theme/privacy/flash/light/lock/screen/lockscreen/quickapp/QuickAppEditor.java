/*
 * Hosts the quick-app editing panel, which slides up from the bottom after the first layout and
 * slides back down when the slide-down icon or the background is tapped. Opening and closing share
 * one ObjectAnimator field, and it is cancelled and replaced each time so only one slide runs at
 * once. After the slide-down, a one-time long-press tip may appear; closing then unregisters both
 * child views' events and posts a hide-edit notification.
 */
package com.prisanex.theme.privacy.flash.light.lock.screen.lockscreen.quickapp;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.RelativeLayout;

import com.prisanex.theme.privacy.flash.light.lock.screen.AppSelectionManager;
import com.prisanex.theme.privacy.flash.light.lock.screen.R;
import com.prisanex.theme.privacy.flash.light.lock.screen.util.AppSettings;
import com.prisanex.theme.privacy.flash.light.lock.screen.util.Analytics;

public class QuickAppEditor extends RelativeLayout {
    private View editContainer;
    private View longPressTip;
    private QuickAppSelectedView selectedView;
    private QuickAppSelectView selectPanel;

    private ObjectAnimator animator;
    public QuickAppEditor(Context context) {
        this(context, null);
    }

    public QuickAppEditor(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public QuickAppEditor(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Inflates with attachToRoot true, so the layout's views become children of this one and
        // the findViewById calls below can reach them.
        LayoutInflater.from(getContext()).inflate(R.layout.layout_lock_screen_quick_app_edit, this, true);

        editContainer = findViewById(R.id.edit_container);
        longPressTip = findViewById(R.id.long_press_tip);
        selectedView = findViewById(R.id.selected_view);
        selectPanel = findViewById(R.id.select_panel);

        final View slideDown = findViewById(R.id.iv_slide_down);
        slideDown.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Dims the icon to 40% opacity while held and restores it on release or cancel;
                // returning false leaves the event unconsumed, so the click listener below still
                // fires.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        slideDown.setAlpha(0.4f);
                        break;
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        slideDown.setAlpha(1f);
                        break;
                }
                return false;
            }
        });
        slideDown.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.logEvent(532, "", true);
                setEditShown(true);
            }
        });

        findViewById(R.id.background).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.logEvent(532, "", true);
                setEditShown(true);
            }
        });
        // Heights are zero until the first layout pass, so the slide-in waits for it; the listener
        // removes itself so later layouts do not restart the animation.
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // removeOnGlobalLayoutListener exists only from API 16; older releases use the
                // deprecated removeGlobalOnLayoutListener.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }

                animateEditIn();
            }
        });
    }

    private void animateEditIn() {
        // Places the container exactly its own height below its resting spot, e.g. a 600 px tall
        // container starts at translationY 600 and then animates to 0.
        editContainer.setTranslationY(editContainer.getHeight());

        if (animator != null) {
            animator.removeAllListeners();
            animator.cancel();
        }
        animator = ObjectAnimator.ofFloat(editContainer, View.TRANSLATION_Y, 0f);
        animator.setDuration(300L);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.start();
    }

    // Moves the edit container out of view (animated only when show is true), then closes the editor.
    public void setEditShown(boolean show) {
        com.ihs.commons.notificationcenter.HSGlobalNotificationCenter.sendNotification("EVENT_REFRESH_DISPLAY_VIEW");

        if (!show) {
            // Without animation the container jumps off-screen at once and the long-press tip
            // check is skipped.
            editContainer.setTranslationY(editContainer.getHeight());
            hideEditor();
            return;
        }
        if (animator != null) {
            animator.removeAllListeners();
            animator.cancel();
        }

        // With a single target value the animator starts from the current translation, so a close
        // begun mid slide-in continues from where it stopped.
        animator = ObjectAnimator.ofFloat(editContainer, View.TRANSLATION_Y, editContainer.getHeight());
        animator.setDuration(300L);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        // onAnimationEnd also runs after cancel(), so a slide-out's listener is removed before it
        // is cancelled; only the last slide-out goes on to the tip check.
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                showLongPressTip();
            }
        });
        animator.start();
    }

    // Shows the long-press tip once when five apps are selected; otherwise closes right away.
    private void showLongPressTip() {
        // The count must be exactly five; with four or six selected apps the tip is skipped even
        // if it was never shown.
        if (AppSelectionManager.getInstance().getSelectedApps().size() == 5 && !AppSettings.isLongPressTipShown()) {
            Analytics.logEvent(533, "", true);
            // The flag is saved as soon as the tip starts to appear, not when it is dismissed.
            AppSettings.setLongPressTipShown();

            longPressTip.setVisibility(VISIBLE);
            // Fades alpha to 1 from whatever value the tip currently has.
            ObjectAnimator tipIn = ObjectAnimator.ofFloat(longPressTip, View.ALPHA, 1f);
            tipIn.setDuration(300L);
            tipIn.start();

            // On this path the editor stays open until the tip is tapped; hideEditor runs only
            // after the 300 ms fade-out ends.
            longPressTip.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    ObjectAnimator tipOut = ObjectAnimator.ofFloat(longPressTip, View.ALPHA, 0f);
                    tipOut.setDuration(300L);
                    tipOut.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            hideEditor();
                        }
                    });
                    tipOut.start();
                }
            });
        } else {
            hideEditor();
        }
    }

    private void hideEditor() {
        // Both child views stop receiving their events before the hide notification goes out.
        selectedView.unregisterEvents();
        selectPanel.unregisterEvents();
        com.ihs.commons.notificationcenter.HSGlobalNotificationCenter.sendNotification("EVENT_HIDE_QUICK_APP_EDIT");
    }
}
