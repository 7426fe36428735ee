package com.prisanex.theme.privacy.flash.light.lock.screen.setting;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

/**
 * Launcher entry of the settings UI. Forwards to SettingMainActivity and marks the very first
 * launch with EXTRA_IS_FIRST_LAUNCH.
 */
public class FirstLaunchActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences prefs = getSharedPreferences("first_launch", MODE_PRIVATE);
        Intent intent = new Intent(this, SettingMainActivity.class);
        if (prefs.getBoolean("is_first_launch", true)) {
            prefs.edit().putBoolean("is_first_launch", false).apply();
            intent.putExtra("EXTRA_IS_FIRST_LAUNCH", true);
        }
        startActivity(intent);
        finish();
    }
}
