/*
 * Settings screen for search, built from search_setting_pref, that keeps list summaries and
 * checkbox states matched to the default SharedPreferences. onCreatePreferences loads the XML,
 * syncs six keys once by hand and wires the credits, feedback and clear-cache items. The change
 * listener is registered in onResume and removed in onPause, so edits made while the screen is
 * visible update their summaries. Clear cache empties MPDPrefs and relaunches the app from its
 * launch intent.
 */
package quabetro.freemusic.mp3musicdownload.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.preference.CheckBoxPreference;
import android.support.v7.preference.ListPreference;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.preference.PreferenceManager;

import quabetro.freemusic.mp3musicdownload.R;
import quabetro.freemusic.mp3musicdownload.activity.MainActivity;
import quabetro.freemusic.mp3musicdownload.utils.AppUtils;
import quabetro.freemusic.mp3musicdownload.utils.MPDPrefs;
import quabetro.freemusic.mp3musicdownload.utils.Utils;

public class SearchSettingFragment extends PreferenceFragmentCompat implements SharedPreferences.OnSharedPreferenceChangeListener {

    SharedPreferences sharedPreferences;

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.search_setting_pref, rootKey);
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // The listener only fires on later changes, so each key is passed through it here once to
        // fill in summaries and checkbox states at start.
        onSharedPreferenceChanged(sharedPreferences, getString(R.string.search_key_cat));
        onSharedPreferenceChanged(sharedPreferences, getString(R.string.s_key_dwn));
        onSharedPreferenceChanged(sharedPreferences, getString(R.string.s_key_lst_save));
        onSharedPreferenceChanged(sharedPreferences, getString(R.string.s_key_format));
        onSharedPreferenceChanged(sharedPreferences, getString(R.string.s_key_service));
        onSharedPreferenceChanged(sharedPreferences, getString(R.string.s_key_player));
        
        findPreference("graphics").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                AppUtils.credits(getContext());
                // Returns true to mark the click handled; the feedback and clear-cache items
                // return false.
                return true;
            }
        });
        findPreference("feedback").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Utils.sendFeedBack(getActivity());
                return false;
            }
        });
        findPreference("clear_cache").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setCancelable(true);
                builder.setIcon(R.drawable.ic_delete_forever_red_24dp);
                builder.setTitle(getContext().getString(R.string.clear_cache));
                builder.setMessage(R.string.clear_msg);

                // The destructive action sits on the negative button, which is coloured red below.
                builder.setNegativeButton(R.string.clear_all, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        SearchSettingFragment.this.eraseDataAndRestart();
                    }
                });
                builder.setNeutralButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                AlertDialog alert = builder.create();

                alert.show();
                // getButton returns null until the dialog is shown, so the colours can only be set
                // after show().
                alert.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(Color.RED);
                alert.getButton(AlertDialog.BUTTON_NEUTRAL).setTextColor(Color.BLACK);
                return false;
            }
        });
    }

    private void eraseDataAndRestart() {
        // commit writes synchronously, so the preferences are already cleared before the app
        // restarts.
        MPDPrefs.getEditor(getContext()).clear().commit();

        try {
            if (MainActivity.getInstance() != null)
                MainActivity.getInstance().finish();
            // Relaunches the app from its own launch intent with CLEAR_TOP; any failure, such as a
            // missing launch intent, is swallowed, which leaves the preferences cleared without a
            // restart.
            Intent mStartActivity = getContext().getPackageManager().getLaunchIntentForPackage(getContext().getApplicationContext().getPackageName());
            mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(mStartActivity);
            getActivity().finish();
        }catch (Exception ignored){}
    }

    @Override
    public void onResume() {
        super.onResume();
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Keys with no preference on this screen give null, which matches neither branch;
        // checkboxes read false when the key is unset.
        Preference preference = findPreference(key);
        if (preference instanceof ListPreference) {
            ListPreference listPref = (ListPreference) preference;
            int prefIndex = listPref.findIndexOfValue(sharedPreferences.getString(key, ""));
            // A value not among the entries falls back to the first label; for example, an unset
            // key reads "", which gives index -1 and so index 0.
            if (prefIndex < 0) {
                prefIndex = 0;
            }
            if (prefIndex >= 0) {
                preference.setSummary(listPref.getEntries()[prefIndex]);
            }
        } else if (preference instanceof CheckBoxPreference) {
            ((CheckBoxPreference) preference).setChecked(sharedPreferences.getBoolean(key, false));
        }
    }

    @Override
    public boolean onPreferenceTreeClick(Preference preference) {
        return super.onPreferenceTreeClick(preference);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the registration in onResume, so no change events arrive while the screen is
        // paused.
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }
}
