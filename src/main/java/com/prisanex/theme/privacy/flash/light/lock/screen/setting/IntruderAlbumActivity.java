package com.prisanex.theme.privacy.flash.light.lock.screen.setting;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.prisanex.theme.privacy.flash.light.lock.screen.R;

/**
 * Album of intruder selfies. Nothing in the app takes or stores such photos yet, so it shows its
 * empty state.
 */
public class IntruderAlbumActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intruder_album);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.intruder_selfie_album);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
