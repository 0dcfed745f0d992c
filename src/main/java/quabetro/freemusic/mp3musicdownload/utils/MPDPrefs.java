/*
 * Static helpers that read and write string, boolean and long values by key. Each call gets the
 * default SharedPreferences through getPrefs. The setters apply their change at once, while
 * getEditor hands out an editor for the caller to fill and apply.
 */
package quabetro.freemusic.mp3musicdownload.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Works on the default shared preferences, the file the settings screen writes.
 */
public class MPDPrefs {

    private static SharedPreferences getPrefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Each call returns a new editor, and its changes are saved only when the caller calls apply
     * or commit.
     */
    public static SharedPreferences.Editor getEditor(Context context) {
        return getPrefs(context).edit();
    }

    public static String getStringValue(Context context, String key, String defValue) {
        return getPrefs(context).getString(key, defValue);
    }

    public static void setStringValue(Context context, String key, String value) {
        getEditor(context).putString(key, value).apply();
    }

    public static boolean getBooleanSetting(Context context, String key, boolean defValue) {
        return getPrefs(context).getBoolean(key, defValue);
    }

    /**
     * Overloaded on the value's type. An int argument widens to long, so setSetting(context, key,
     * 5) calls the long version.
     */
    public static void setSetting(Context context, String key, boolean value) {
        getEditor(context).putBoolean(key, value).apply();
    }

    /**
     * getLong throws ClassCastException if the key holds a value of another type.
     */
    public static long getLongSetting(Context context, String key, long defValue) {
        return getPrefs(context).getLong(key, defValue);
    }

    public static void setSetting(Context context, String key, long value) {
        getEditor(context).putLong(key, value).apply();
    }
}
