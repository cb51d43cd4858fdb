// Stand-in for the maker's promotion library screen net.afpro.prmotion.SettingsActivity: a plain
// settings screen with "rate this theme" (its store page), "share" (a link to that page) and the
// installed version.
package net.afpro.prmotion;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.common.util.GooglePlay;
import com.ikeyboard.theme.cute.galaxy.wings.R;

public class SettingsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.prmotion_settings);
        setTitle(R.string.prmotion_settings_title);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        findViewById(R.id.prmotion_settings_rate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GooglePlay.startGooglePlayByKochava(getPackageName(), SettingsActivity.this);
            }
        });
        findViewById(R.id.prmotion_settings_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent send = new Intent(Intent.ACTION_SEND);
                send.setType("text/plain");
                send.putExtra(Intent.EXTRA_TEXT, getString(R.string.app_name)
                        + " https://play.google.com/store/apps/details?id=" + getPackageName());
                startActivity(Intent.createChooser(send, getString(R.string.prmotion_settings_share)));
            }
        });

        String version;
        try {
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            version = null;
        }
        TextView versionView = (TextView) findViewById(R.id.prmotion_settings_version);
        versionView.setText(getString(R.string.prmotion_settings_version, version == null ? "-" : version));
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
