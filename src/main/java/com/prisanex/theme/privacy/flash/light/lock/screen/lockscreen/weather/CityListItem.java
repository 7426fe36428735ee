/*
 * A row in the weather city settings list that shows one CityEntry and forwards clicks to an
 * OnCityActionListener. bind stores the entry as the view tag and sets the icon. The local city
 * gets a location icon and cannot be dragged. Other cities get a delete icon that calls open() and
 * a delete button that removes them. Deleting takes the row out of its parent at once and removes
 * the provider record on a background thread.
 */
package com.prisanex.theme.privacy.flash.light.lock.screen.lockscreen.weather;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.prisanex.theme.privacy.flash.light.lock.screen.R;
import com.prisanex.theme.privacy.flash.light.lock.screen.util.EventLogger;
import com.prisanex.theme.privacy.flash.light.lock.screen.util.EventTracker;

public class CityListItem extends DraggableItemView implements View.OnClickListener {

    public interface OnCityActionListener {
        void onNameClicked(DraggableItemView item);
        void onDeleteClicked(DraggableItemView item);
        void onIconClicked(DraggableItemView item);
    }

    private ImageView icon;
    private TextView nameView;
    private ImageView deleteButton;

    private OnCityActionListener listener;

    public CityListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnViewClickListener(OnCityActionListener listener) {
        this.listener = listener;
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // The children are found under contentView, not under this view.
        icon = ViewFinder.find(contentView, R.id.weather_settings_city_icon);
        nameView = ViewFinder.find(contentView, R.id.weather_settings_city_name);
        deleteButton = ViewFinder.find(contentView, R.id.weather_settings_city_delete);

        contentView.setOnClickListener(this);
        backgroundView.setOnClickListener(this);
    }

    public void bind(final CityEntry cityEntry) {
        setTag(cityEntry);
        // Listeners for the icon and the delete button are set only in the non-local branch, so on
        // a local row neither reaches onClick.
        if (cityEntry.isLocal()) {
            icon.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.weather_settings_location));
            setDragEnabled(false);
        } else {
            icon.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.weather_settings_delete));
            icon.setOnClickListener(this);
            deleteButton.setOnClickListener(this);
            setDragEnabled(true);
        }
        nameView.setText(cityEntry.getDisplayName());
    }

    @Override
    public void onClick(View view) {
        // Each branch does its local work before telling the listener, so the listener sees the
        // row already opened or removed. A null listener just skips the callback.
        if (view == icon) {
            handleIconClick();
            if (listener != null) {
                listener.onIconClicked(this);
            }
        } else if (view == contentView) {
            if (listener != null) {
                listener.onNameClicked(this);
            }
        } else if (view == deleteButton) {
            deleteCity();
            if (listener != null) {
                listener.onDeleteClicked(this);
            }
        }
    }

    private void handleIconClick() {
        open();
    }

    private void deleteCity() {
        // The tag holds the entry set by bind. Without it, or without a parent, nothing is logged
        // or deleted.
        final CityEntry cityEntry = (CityEntry) getTag();
        if (cityEntry == null) {
            return;
        }
        // The id is read here, so the thread never touches the view's tag.
        final long cityId = cityEntry.getId();
        ViewGroup parent = (ViewGroup) getParent();
        if (parent == null) {
            return;
        }

        EventTracker.logEvent("Setting_Weather_DeleteCity_Clicked", null, "");
        EventLogger.logEvent(343, "");

        // The row leaves the screen at once. The provider delete runs on its own thread so the UI
        // does not wait; the change is posted once the row is gone.
        parent.removeView(CityListItem.this);
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Deletes the record whose _id equals the id as text; for example, id 42 binds
                // "42" to "_id=?". Listeners of weather.display.city.changed are then told on the
                // main thread.
                getContext().getContentResolver().delete(WeatherDataProvider.CONTENT_URI,
                        "_id=?", new String[]{String.valueOf(cityId)});
                com.ihs.commons.notificationcenter.HSGlobalNotificationCenter.sendNotificationOnMainThread("weather.display.city.changed");
            }
        });
        thread.start();
    }
}
