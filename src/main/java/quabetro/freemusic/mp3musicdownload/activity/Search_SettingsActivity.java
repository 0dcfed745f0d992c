/*
 * Hosts SearchSettingFragment in settings_container, under a toolbar with an up arrow and the
 * nav_settings title.
 */
package quabetro.freemusic.mp3musicdownload.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;

import quabetro.freemusic.mp3musicdownload.R;
import quabetro.freemusic.mp3musicdownload.fragments.SearchSettingFragment;

public class Search_SettingsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        setTitle(R.string.nav_settings);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        showBackButton();
        // replace instead of add, so the container holds a single settings fragment.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.settings_container, new SearchSettingFragment())
                .commit();
    }
}
