/*
 * Shows PasswordSelectFragment in frame_content below a toolbar whose up arrow finishes the
 * activity.
 */
package com.prisanex.theme.privacy.flash.light.lock.screen;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.prisanex.theme.privacy.flash.light.lock.screen.setting.PasswordSelectFragment;
import com.prisanex.theme.privacy.flash.light.lock.screen.util.ActivityUtils;

public class SetPasswordActivity extends AppCompatActivity {

    /**
     * Kept so that the fragment is created or looked up once per activity instance.
     */
    private PasswordSelectFragment settingFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_password);
        ActivityUtils.applyWindowStyle(this);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.intruder_selfie_guide_password_button);
        toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.windowBackground));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        showSettingFragment(savedInstanceState);
    }

    private void showSettingFragment(Bundle savedInstanceState) {
        if (settingFragment == null) {
            // On a recreation the fragment manager has already restored the fragment added before.
            settingFragment = (PasswordSelectFragment) getSupportFragmentManager().findFragmentById(R.id.frame_content);
        }
        if (settingFragment == null) {
            settingFragment = new PasswordSelectFragment();
        }
        // Receives the saved state on every creation, null on a first launch, even when the
        // fragment was restored.
        settingFragment.setLaunchArgs(savedInstanceState);
        // A restored fragment is already attached, and adding it again would throw, so the add is
        // skipped.
        if (settingFragment.isAdded()) {
            return;
        }
        // commitAllowingStateLoss lets the add go through even after state has been saved, at the
        // cost of not recording it in that state.
        getSupportFragmentManager().beginTransaction().add(R.id.frame_content, settingFragment).commitAllowingStateLoss();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes this screen instead of navigating to a parent activity.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
