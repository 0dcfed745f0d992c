/*
 * Opens the settings screen from the main drawer and checks that its preferences show, change and
 * clear the values the app reads through MusicConstants and MPDPrefs. The test assigns the screen
 * field after launch, and the pref and choose helpers rely on it. choose works a list preference's
 * dialog as a user would. Settling after each click lets the change land before the assertions.
 * The test ends with clearing the cache, which wipes the stored keys and restarts the app from the
 * splash screen.
 */
package quabetro.freemusic.mp3musicdownload;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.v7.preference.CheckBoxPreference;
import android.support.v7.preference.ListPreference;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import host.Host;
import quabetro.freemusic.mp3musicdownload.activity.MainActivity;
import quabetro.freemusic.mp3musicdownload.activity.Search_SettingsActivity;
import quabetro.freemusic.mp3musicdownload.activity.SplashActivity;
import quabetro.freemusic.mp3musicdownload.utils.MPDPrefs;
import quabetro.freemusic.mp3musicdownload.utils.MusicConstants;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettingsTest extends AppTest {

    /**
     * Null until the test finds the settings fragment; pref and choose throw before then.
     */
    private PreferenceFragmentCompat screen;

    private Preference pref(int key) {
        return screen.findPreference(app().getString(key));
    }

    /** Picks a value in a list preference's dialog as a user would. */
    private void choose(int key, String value) {
        ListPreference list = (ListPreference) pref(key);
        list.performClick();
        Host.settle();
        // The list preference's dialog is the support-library AlertDialog, hence the cast.
        ListView items = ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Matches by stored value, not label. An unknown value gives -1, and the click then fails.
        int index = list.findIndexOfValue(value);
        items.performItemClick(items.getAdapter().getView(index, null, items), index, index);
        Host.settle();
    }

    // Drawer Settings shows and changes the stored values; credits, feedback, clear cache
    @Test
    public void settingsShowChangeAndClearTheStoredValues() {
        // Stored before the start so the summary can show it.
        MPDPrefs.setStringValue(app(), app().getString(R.string.search_key_cat), "piano");
        MainActivity main = startMain();
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_settings, 0);
        // Takes the activity the drawer's settings item started.
        Search_SettingsActivity settings = launchNext(Search_SettingsActivity.class);
        screen = (PreferenceFragmentCompat) settings.getSupportFragmentManager().findFragmentById(R.id.settings_container);

        assertEquals("piano", pref(R.string.search_key_cat).getSummary());
        // With nothing stored, the format summary shows the mp3 fallback, and all three checkboxes
        // start checked.
        assertEquals("mp3", pref(R.string.s_key_format).getSummary());
        assertTrue(((CheckBoxPreference) pref(R.string.s_key_dwn)).isChecked());
        assertTrue(((CheckBoxPreference) pref(R.string.s_key_lst_save)).isChecked());
        assertTrue(((CheckBoxPreference) pref(R.string.s_key_player)).isChecked());

        choose(R.string.search_key_cat, "ambient");
        choose(R.string.s_key_format, "ogg");
        // Clicking the checked box unchecks it, which turns automatic download off.
        pref(R.string.s_key_dwn).performClick();
        assertEquals("ambient", pref(R.string.search_key_cat).getSummary());
        assertEquals("ogg", pref(R.string.s_key_format).getSummary());
        assertEquals("ambient", MusicConstants.getMusicCategory(main));
        assertEquals("ogg", MusicConstants.getSupportedFormat(main));
        assertFalse(MusicConstants.isDownloadAuto(main));
        choose(R.string.search_key_cat, "All");
        // The "All" entry is stored so that the category reads as empty.
        assertEquals("", MusicConstants.getMusicCategory(main));

        screen.findPreference("graphics").performClick();
        AlertDialog credits = ShadowAlertDialog.getLatestAlertDialog();
        String[] licenses = app().getResources().getStringArray(R.array.license);
        // The credits list has one item per license entry; item 1 opens that library's page in a
        // VIEW intent.
        assertEquals(licenses.length, credits.getListView().getAdapter().getCount());
        assertEquals("Glide", credits.getListView().getAdapter().getItem(1));
        shadowOf(credits).clickOnItem(1);
        Intent link = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://github.com/bumptech/glide", link.getDataString());

        screen.findPreference("feedback").performClick();
        Intent mail = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // Feedback opens a SENDTO intent with a mailto address.
        assertEquals("mailto", mail.getData().getScheme());

        screen.findPreference("clear_cache").performClick();
        AlertDialog clear = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app().getString(R.string.clear_all), clear.getButton(DialogInterface.BUTTON_NEGATIVE).getText());
        // The negative button is the one labelled clear_all.
        clear.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Host.settle();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app());
        assertFalse(prefs.contains("eula_accept"));
        // Clearing removes the EULA acceptance along with the search settings.
        assertFalse(prefs.contains(app().getString(R.string.search_key_cat)));
        assertFalse(prefs.contains(app().getString(R.string.s_key_dwn)));
        Intent relaunch = shadowOf(app()).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), relaunch.getComponent().getClassName());
        // The relaunch goes to the splash screen as a launcher start, and both open activities
        // finish.
        assertTrue(relaunch.hasCategory(Intent.CATEGORY_LAUNCHER));
        assertTrue(main.isFinishing());
        assertTrue(settings.isFinishing());
    }
}
