/*
 * Reads music preferences through MPDPrefs and normalises them: the download format, the search
 * category and the auto-download switch, plus a fixed page size of 10.
 */
package quabetro.freemusic.mp3musicdownload.utils;

import android.content.Context;

import quabetro.freemusic.mp3musicdownload.R;

/**
 * This class will contain Music Constants based on user Selection and some Hardcode values
 */
public class MusicConstants {

    public static String getSupportedFormat(Context context) {
        String def = "mp3";
        String format = MPDPrefs.getStringValue(context, context.getString(R.string.s_key_format), def);
        // A stored empty value also falls back to "mp3", not just a missing key.
        if (format.length() == 0) {
            format = def;
        }
        LogUtil.printLog("getSupportedFormat", format);
        return format;
    }

    public static String getMusicCategory(Context context) {
        String keyCategory = MPDPrefs.getStringValue(context, context.getString(R.string.search_key_cat), "");
        // The first m_cat entry, compared case-insensitively, gives the same empty result as an
        // unset key.
        if (keyCategory.equalsIgnoreCase(context.getResources().getStringArray(R.array.m_cat)[0]))
            keyCategory = "";
        return keyCategory;
    }

    public static final int LIMIT_PER_PAGE = 10;

    /**
     * Defaults to true when the preference was never set.
     */
    public static boolean isDownloadAuto(Context context) {
        return MPDPrefs.getBooleanSetting(context, context.getString(R.string.s_key_dwn), true);
    }

}
