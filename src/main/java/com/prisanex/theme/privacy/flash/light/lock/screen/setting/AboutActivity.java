/*
 * Shows the app's version under a toolbar with an up arrow, and opens AnalyticsAdvertisingActivity
 * from the consent row.
 */
package com.prisanex.theme.privacy.flash.light.lock.screen.setting;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.prisanex.theme.privacy.flash.light.lock.screen.R;

/**
 * About screen: app version and the row to the analytics and advertising consent screen.
 */
public class AboutActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.setting_about);
        setSupportActionBar(toolbar);
        // The toolbar was just set as the support action bar, so getSupportActionBar() is not null
        // here.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        try {
            // versionName is read for this package; if the lookup fails, the version view keeps
            // its layout text.
            String version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            ((TextView) findViewById(R.id.about_version)).setText(getString(R.string.setting_about_version, version));
        } catch (PackageManager.NameNotFoundException e) {
        }
        findViewById(R.id.about_gdpr).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(AboutActivity.this, AnalyticsAdvertisingActivity.class));
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow just closes this screen instead of navigating to a parent activity.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
