/*
 * Shows a weather icon and temperature text received by broadcast. register() listens for the
 * weather-change action and then broadcasts a weather request, so the reply arrives after the
 * receiver is in place. Each change intent goes through applyWeather(), which formats the
 * temperature and resolves the icon. unregister() must pair with register(), and the registered
 * flag makes a repeated call do nothing. An optional tint from the view's attributes is multiplied
 * over every icon that is set.
 */
package com.prisanex.theme.privacy.flash.light.lock.screen.theme;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prisanex.theme.privacy.flash.light.lock.screen.R;
import com.prisanex.theme.privacy.flash.light.lock.screen.util.PackageUtils;

import java.util.IllegalFormatException;

public class WeatherView extends LinearLayout {

    protected ImageView iconView;
    protected TextView textView;

    protected int tintColor = 0;
    private boolean registered = false;
    private BroadcastReceiver weatherReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && "com.prisanex.theme.privacy.flash.light.lock.screen.WEATHER_CHANGE".equals(intent.getAction())) {
                applyWeather(intent);
            }
        }
    };

    public WeatherView(Context context) {
        this(context, null);
    }

    public WeatherView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.WeatherView);
        // Index 0 is the first attribute in the WeatherView styleable. An unset attribute yields
        // 0, which means no tint.
        tintColor = typedArray.getColor(0, 0);
        typedArray.recycle();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        iconView = findViewById(R.id.weather_image);
        textView = findViewById(R.id.weather_text);
        // Starts with the unknown-weather icon until the first broadcast arrives.
        setIconResource(iconView, R.drawable.weather_unknown);
    }

    private void requestWeather() {
        Intent intent = new Intent("com.prisanex.theme.privacy.flash.light.lock.screen.WEATHER_REQUEST");
        getContext().sendBroadcast(intent);
    }

    protected void applyWeather(Intent weatherInfo) {
        String text;
        String iconName;
        int iconId;

        // A missing temperature reads as 0. The format is applied to an int, so "%d°" with 23
        // gives "23°". A format that can't take an int throws IllegalFormatException, and the text
        // falls back to a plain "23".
        int temperature = weatherInfo.getIntExtra("temperature_int", 0);
        String temperatureFormat = weatherInfo.getStringExtra("temperature_format");
        if (!TextUtils.isEmpty(temperatureFormat)) {
            try {
                text = String.format(temperatureFormat, temperature);
            } catch (IllegalFormatException e) {
                text = String.valueOf(temperature);
            }
        } else {
            text = String.valueOf(temperature);
        }
        setViewText(textView, text);

        iconName = weatherInfo.getStringExtra("weather_icon_name");
        iconId = weatherInfo.getIntExtra("weather_icon_id", 0);
        // An empty or missing icon name leaves the current icon unchanged. Otherwise the name is
        // looked up first as the drawable "weather_<name>" in this app's resources.
        if (!TextUtils.isEmpty(iconName)) {
            int resId = getContext().getResources().getIdentifier("weather_" + iconName, "drawable", getContext().getPackageName());
            if (resId != 0) {
                setIconResource(iconView, resId);
            } else {
                // Look the icon up in an installed lock screen package
                String pkgName = "com.prisanex.theme.privacy.flash.light.lock.screen";
                // pkgName switches to the second package only when the first is not installed and
                // the second is.
                if (PackageUtils.isPackageInstalled(getContext(), "com.prisanex.theme.privacy.flash.light.lock.screen")) {
                    pkgName = "com.prisanex.theme.privacy.flash.light.lock.screen";
                } else if (PackageUtils.isPackageInstalled(getContext(), "com.fasttrack.lock")) {
                    pkgName = "com.fasttrack.lock";
                }
                Context pkgContext = null;
                try {
                    // If the package context can't be created, or it has no such drawable, resId
                    // stays 0 and the intent's numeric icon id is used instead.
                    pkgContext = getContext().createPackageContext(pkgName, 0);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                if (pkgContext != null) {
                    resId = pkgContext.getResources().getIdentifier("weather_" + iconName, "drawable", pkgName);
                }
                if (resId != 0) {
                    Drawable drawable = pkgContext.getResources().getDrawable(resId);
                    // Only a BitmapDrawable is shown, passed on as its bitmap. Any other drawable
                    // type leaves the icon unchanged.
                    if (drawable instanceof BitmapDrawable) {
                        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
                        setIconBitmap(iconView, bitmap);
                    }
                } else {
                    // Falls back to the raw resource id from the intent, which is 0 when absent.
                    // Errors from a bad id are swallowed by setIconResource.
                    setIconResource(iconView, iconId);
                }
            }
        }
    }

    @Override
    public void setAlpha(float alpha) {
        if (iconView != null) {
            iconView.setAlpha(alpha);
        }
        if (textView != null) {
            textView.setAlpha(alpha);
        }
    }

    public void register() {
        if (!registered) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.prisanex.theme.privacy.flash.light.lock.screen.WEATHER_CHANGE");
            getContext().registerReceiver(weatherReceiver, filter);
            registered = true;
            requestWeather();
        }
    }

    public void unregister() {
        if (registered) {
            getContext().unregisterReceiver(weatherReceiver);
            registered = false;
        }
    }

    public void setViewText(TextView textView, String text) {
        if (textView != null) {
            textView.setText(text);
        }
    }

    public void setIconResource(ImageView view, int resId) {
        if (view != null) {
            try {
                // Any exception from setting the image, such as a resource that cannot be found,
                // is ignored, and the tint is still applied.
                view.setImageResource(resId);
            } catch (Exception e) {

            }
            if (tintColor != 0) {
                view.setColorFilter(tintColor, PorterDuff.Mode.MULTIPLY);
            }
        }
    }

    public void setIconBitmap(ImageView view, Bitmap bitmap) {
        if (view != null) {
            try {
                view.setImageBitmap(bitmap);
            } catch (Exception e) {

            }
            if (tintColor != 0) {
                view.setColorFilter(tintColor, PorterDuff.Mode.MULTIPLY);
            }
        }
    }
}
