/*
 * A RelativeLayout that hosts the current theme. setupThemeView chooses a state object by theme
 * type, ViewThemeState for type 2 and InflatedThemeState otherwise, hands it this container and
 * calls loadThemeView. When the state asks for one, it then adds a clickable packed overlay. A
 * ThemeManager listener clears the children and rebuilds them when the theme changes, and this
 * listener is registered only while the view is attached. Added and removed events go to both the
 * state and the overlay, and overlay clicks go to one OnThemeClickListener.
 */
package com.prisanex.theme.privacy.flash.light.lock.screen.theme;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.prisanex.theme.privacy.flash.light.lock.screen.R;
import com.prisanex.theme.privacy.flash.light.lock.screen.lockscreen.NotificationController;

public class ThemeContainer extends RelativeLayout implements View.OnClickListener {

    private IThemeAnimationContainerState animationContainer;
    private OnThemeClickListener clickListener;
    /**
     * Only used while animationContainer.hasPackedLayout() is true. After a rebuild to a theme
     * without one, this may still point to the old, detached overlay.
     */
    private ThemeContainer2 packedView;
    /**
     * Bound to the main looper, so posted work runs on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private ThemeManager.ThemeChangeListener themeChangeListener;
    /**
     * Compared by identity in onAttachedToWindow to detect a theme change that happened while the
     * view was detached.
     */
    private ThemeInfo shownTheme;

    public ThemeContainer(Context context) {
        super(context);
        setupThemeView();
        // Removed while detached, so a discarded container does not stay reachable from the
        // singleton.
        ThemeManager.getInstance().addThemeChangeListener(themeChangeListener = new ThemeManager.ThemeChangeListener() {
            @Override
            public void onThemeChanged(ThemeInfo theme) {
                ThemeContainer.this.removeAllViews();
                refreshTheme();
            }
        });
    }

    public ThemeContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupThemeView();
        ThemeManager.getInstance().addThemeChangeListener(themeChangeListener = new ThemeManager.ThemeChangeListener() {

            @Override
            public void onThemeChanged(ThemeInfo theme) {
                ThemeContainer.this.removeAllViews();
                refreshTheme();
            }
        });
    }

    private void setupThemeView() {
        ThemeInfo currentTheme = ThemeManager.getInstance().getCurrentTheme();
        shownTheme = currentTheme;

        if (currentTheme.getType() == 2) {
            animationContainer = new ViewThemeState(this, currentTheme);
        } else {
            animationContainer = new InflatedThemeState(this, currentTheme);
        }

        animationContainer.loadThemeView();

        if (animationContainer.hasPackedLayout()) {

            // Inflated with attachToRoot false so that addView attaches it with this parent's
            // layout params. It is added after loadThemeView, so it is drawn after any views
            // already in the container.
            packedView = (ThemeContainer2) LayoutInflater.from(getContext()).inflate(R.layout.frame_theme_packed, this, false);

            packedView.setOnClickListener(this);
            addView(packedView);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Listens again after a detach, and shows a theme set while detached.
        ThemeManager.getInstance().removeThemeChangeListener(themeChangeListener);
        ThemeManager.getInstance().addThemeChangeListener(themeChangeListener);
        // An identity check: a different ThemeInfo object with the same name still triggers a
        // rebuild.
        if (shownTheme != ThemeManager.getInstance().getCurrentTheme()) {
            themeChangeListener.onThemeChanged(ThemeManager.getInstance().getCurrentTheme());
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        ThemeManager.getInstance().removeThemeChangeListener(themeChangeListener);
    }

    private void refreshTheme() {
        setupThemeView();
        // Posting defers the added notification until the current call returns, which is after
        // ThemeManager's listener loop has finished.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (NotificationController.getInstance().hasNotifications()) {
                    NotificationController.getInstance().showNotification(true);
                }
                notifyThemeAdded();
            }
        });
    }

    /**
     * The state is notified first, then the overlay, but only when a packed layout exists.
     */
    public void notifyThemeAdded() {
        if(animationContainer == null)
            return;
        animationContainer.onThemeAdded();
        if(animationContainer.hasPackedLayout()) {
            packedView.onThemeAdded();
        }
    }

    public void notifyThemeRemoved() {
        if(animationContainer == null)
            return;
        animationContainer.onThemeRemoved();

        if(animationContainer.hasPackedLayout()) {
            packedView.onThemeRemoved();
        }
    }

    /**
     * The theme goes back to its first state, so its entry animation plays again on the next
     * screen on.
     */
    public void onScreenOff() {
        // Removed then added, in that order, so the state starts again from its first state.
        notifyThemeRemoved();
        notifyThemeAdded();
    }

    public void setOnThemeClickListener(OnThemeClickListener clickListener) {
        this.clickListener = clickListener;

        // setupThemeView already made this container the overlay's click listener, so this sets it
        // again.
        if(animationContainer.hasPackedLayout()) {
            if(packedView != null) {
                packedView.setOnClickListener(this);
            }
        }
    }

    /**
     * The clicked view is ignored; every click reaches the single listener.
     */
    @Override
    public void onClick(View v) {
        if (clickListener != null) {
            clickListener.onClick();
        }
    }

    public interface OnThemeClickListener {
        void onClick();
    }
}
