// Stand-in for the maker's promotion library screen net.afpro.prmotion.SettingsActivity: a plain
// settings screen that opens and shows the installed version.
package net.afpro.prmotion;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.widget.TextView;

import com.ikeyboard.theme.cute.galaxy.wings.R;

public class SettingsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.prmotion_settings_title);
        String version;
        try {
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            version = "-";
        }
        TextView versionView = new TextView(this);
        versionView.setGravity(Gravity.CENTER);
        versionView.setText(getString(R.string.prmotion_settings_version, version));
        setContentView(versionView);
    }
}
