/*
 * Reads and writes int values by key in the default shared preferences, the same store MPDPrefs
 * uses.
 */
package quabetro.freemusic.mp3musicdownload.activity.adsPanel;

import android.content.Context;
import android.preference.PreferenceManager;

public class AdsPrefUtil {

    public static int getIntSetting(Context context, String key, int defValue) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(key, defValue);
    }

    public static void setSetting(Context context, String key, int value) {
        // apply writes to disk in the background, but getIntSetting sees the new value at once.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(key, value).apply();
    }
}
