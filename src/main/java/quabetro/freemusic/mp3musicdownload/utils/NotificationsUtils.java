/*
 * Checks whether this app may post notifications, and opens the system screen where that is
 * changed. Both goToNotificationSettings overloads build the same intent in getSettingsIntent; the
 * second starts it for a result.
 */
package quabetro.freemusic.mp3musicdownload.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.NotificationManagerCompat;

public class NotificationsUtils {

    public static boolean isNotificationEnabled(Context context) {
        // Reports the app-wide switch, not the state of any single channel.
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    public static void goToNotificationSettings(String channel, Context context) {
        context.startActivity(getSettingsIntent(context));
    }

    public static void goToNotificationSettings(String channel, Activity activity, int requestCode) {
        // requestCode comes back in onActivityResult when the user returns, so the caller can call
        // isNotificationEnabled again.
        activity.startActivityForResult(getSettingsIntent(activity), requestCode);
    }

    /**
     * This app's notification settings; before Android O, its app details screen.
     */
    private static Intent getSettingsIntent(Context context) {
        // ACTION_APP_NOTIFICATION_SETTINGS exists from Android O (API 26), so older versions get
        // the app details screen.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                    .putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
        }
        // The "package:" URI picks this app's details page.
        return new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", context.getPackageName(), null));
    }
}
