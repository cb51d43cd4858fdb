// Stand-in for the maker's promotion library screen net.afpro.prmotion.SettingsActivity: a plain
// settings screen with its title.
package net.afpro.prmotion;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.ikeyboard.theme.cute.galaxy.wings.R;

public class SettingsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.prmotion_settings_title);
    }
}
