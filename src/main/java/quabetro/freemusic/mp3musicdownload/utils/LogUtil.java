/*
 * Debug logging gated by a compile-time flag; with IS_TESTING_MODE_ON false, printLog writes
 * nothing.
 */
package quabetro.freemusic.mp3musicdownload.utils;

import android.util.Log;

public class LogUtil {
    public static final String TAG = "LogUtil";
    public static final boolean IS_TESTING_MODE_ON = false;


    public static void printLog(String Tag, String Message) {
        if (IS_TESTING_MODE_ON) {
            Log.d(Tag, Message);
        }
    }
}
