/*
 * Callback run when an ad step ends; false means none was shown.
 */
package quabetro.freemusic.mp3musicdownload.activity.adsPanel;

public interface AdCloseListener {
    void onAdClosed(boolean shouldRun);
}
