/*
 * Process-wide holder for the parsed "app_settings" object. getInstance lazily creates a
 * Notifications with default AppSettings on first use, and setInstance swaps in another object
 * that every later getInstance call returns.
 */
package quabetro.freemusic.mp3musicdownload.module.notification;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Notifications {

    private static Notifications INSTANCE;
    @SerializedName("app_settings")
    @Expose
    private AppSettings appSettings = new AppSettings();

    public static Notifications getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new Notifications();
        }
        return INSTANCE;


    }


    /**
     * @param notifications notifications
     */
    public static void setInstance(Notifications notifications) {
        // Passing null makes the next getInstance build a fresh default instance.
        INSTANCE = notifications;
    }

    /**
     * @return The appSettings
     */
    public AppSettings getAppSettings() {
        return appSettings;
    }

    /**
     * @param appSettings appSettings
     */
    public void setAppSettings(AppSettings appSettings) {
        this.appSettings = appSettings;
    }
}
