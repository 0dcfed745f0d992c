/*
 * Starts SplashActivity as the launcher would and checks the start sequence: the EULA dialog, then
 * the app config from the config server, then the main screen or a blocking dialog. asked counts
 * config requests. saveConfig plants a cached config of a given age and resets requests, the
 * Notifications singleton and recorded activity starts, so each launch is judged alone. fetch
 * plants an empty, day-old config so that the start must ask the server. The Callable helpers are
 * conditions for until to wait on.
 */
package quabetro.freemusic.mp3musicdownload;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.akexorcist.roundcornerprogressbar.RoundCornerProgressBar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import host.Host;
import quabetro.freemusic.mp3musicdownload.activity.MainActivity;
import quabetro.freemusic.mp3musicdownload.activity.SplashActivity;
import quabetro.freemusic.mp3musicdownload.module.notification.Notification;
import quabetro.freemusic.mp3musicdownload.module.notification.Notifications;
import quabetro.freemusic.mp3musicdownload.utils.MPDPrefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartTest extends AppTest {

    /**
     * asked counts only exact matches of this URL.
     */
    private static final String CONFIG_URL = "https://appconfig.example/com.example.musicapp.json";

    // The first run from the launcher
    @Test
    public void firstRunAsksEulaThenFetchesConfigAndOpensMain() {
        SplashActivity splash = launch();
        Dialog eula = ShadowDialog.getLatestDialog();
        assertTrue(eula.isShowing());
        // The EULA cannot be dismissed by cancelling; it has to be accepted or exited.
        assertFalse(shadowOf(eula).isCancelable());
        WebView page = eula.findViewById(R.id.eula_webview);
        assertEquals("file:///android_asset/arc_pvc.html", shadowOf(page).getLastLoadedUrl());
        eula.findViewById(R.id.eula_exit).performClick();
        assertTrue(splash.isFinishing());
        assertFalse(MPDPrefs.getBooleanSetting(app(), "eula_accept", false));
        // Exiting stores no acceptance and asks for no config.
        assertEquals(0, asked());

        splash = launch();
        ShadowDialog.getLatestDialog().findViewById(R.id.eula_accept).performClick();
        until(mainStarted());
        assertTrue(MPDPrefs.getBooleanSetting(app(), "eula_accept", false));
        assertEquals(1, asked());
        // The fetched config yields four notifications for this test data.
        assertEquals(4, Notifications.getInstance().getAppSettings().count());
        // The progress bar stops at 99 as the main screen starts.
        assertEquals(99, (int) ((RoundCornerProgressBar) splash.findViewById(R.id.progress_bar)).getProgress());
        assertTrue(splash.isFinishing());
        launchNext(MainActivity.class);
    }

    @Test
    public void savedConfigIsUsedForSixHoursUnlessUnreadable() {
        String saved = Host.config.replace("Free music of the week", "Saved copy");
        MPDPrefs.setSetting(app(), "eula_accept", true);

        // Five hours old is still fresh: no request is made and the saved title shows. Seven hours
        // old triggers a fetch, so the cutoff lies between these ages.
        saveConfig(saved, 5);
        launch();
        until(mainStarted());
        assertEquals(0, asked());
        assertEquals("Saved copy", firstTitle());

        saveConfig(saved, 7);
        launch();
        until(mainStarted());
        assertEquals(1, asked());
        assertEquals("Free music of the week", firstTitle());
        assertEquals(Host.config, MPDPrefs.getStringValue(app(), "appsetting_server", ""));
        // After a fetch, the answer and its time are stored; the time must be within the last
        // minute.
        assertTrue(System.currentTimeMillis() - MPDPrefs.getLongSetting(app(), "refresh_last_upd", 0) < 60000);

        // An unparsable saved config triggers a fetch even when only an hour old.
        saveConfig("{\"app_settings\": [", 1);
        launch();
        until(mainStarted());
        assertEquals(1, asked());
        assertEquals("Free music of the week", firstTitle());
    }

    @Test
    public void newerVersionsWarnOrAddAnUpdateNotice() {
        MPDPrefs.setSetting(app(), "eula_accept", true);
        String config = Host.config;

        // A non-empty newpkg brings up a warning, and its positive button opens the market page
        // for that package.
        fetch(config.replace("\"newpkg\": \"\"", "\"newpkg\": \"com.example.newplayer\""));
        AlertDialog warning = assertBlockedByUpdateWarning();
        warning.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the tasks the click posted on the main looper before the started activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("market://details?id=com.example.newplayer", shadowOf(app()).getNextStartedActivity().getDataString());

        // A higher version flagged as a major update also blocks the start.
        fetch(config.replace("1411", "1500").replace("\"major_update\": false", "\"major_update\": true"));
        assertBlockedByUpdateWarning();

        // A minor version bump starts the main screen and puts an update notice first, so the
        // count rises from four to five.
        fetch(config.replace("1411", "1412"));
        until(mainStarted());
        Notification notice = Notifications.getInstance().getAppSettings().getNotification().get(0);
        assertEquals("update", notice.getType());
        assertEquals("New Version Found: 1412", notice.getTitle());
        assertEquals(5, Notifications.getInstance().getAppSettings().count());
    }

    @Test
    public void noDataPanelRetriesExitsOrForcesTheStart() {
        MPDPrefs.setSetting(app(), "eula_accept", true);
        // With this config, each start and each retry shows one more dialog. The shown-dialog
        // count is never reset here, so the targets are cumulative: 1, 2, 3.
        Host.config = Host.config.replace("\"newpkg\": \"\"", "\"newpkg\": \"com.example.newplayer\"");
        SplashActivity splash = launch();
        until(dialogsShown(1));

        splash.findViewById(R.id.empty_msg_action).performClick();
        until(dialogsShown(2));

        splash.findViewById(R.id.splash_forcerun).performClick();
        until(mainStarted());
        // Forcing the run starts MainActivity despite the notice.
        assertEquals(MainActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());

        splash = launch();
        until(dialogsShown(3));
        splash.findViewById(R.id.splash_exit).performClick();
        assertTrue(splash.isFinishing());
        // Settles first so that a late activity start would still be caught.
        Host.settle();
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    private static SplashActivity launch() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setComponent(new ComponentName(app(), SplashActivity.class));
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        Host.settle();
        return splash;
    }

    /** A saved config fetched the given hours ago; the next start begins afresh. */
    private static void saveConfig(String json, int hoursAgo) {
        MPDPrefs.setStringValue(app(), "appsetting_server", json);
        // The L keeps the product long; seven hours sets the time 25,200,000 ms back.
        MPDPrefs.setSetting(app(), "refresh_last_upd", System.currentTimeMillis() - hoursAgo * 3600000L);
        Host.requests.clear();
        // Dropping the singleton makes the next start parse the config again.
        Notifications.setInstance(null);
        // mainStarted then sees only starts from the next launch.
        shadowOf(app()).clearNextStartedActivities();
    }

    /** A start that must ask the server, which answers json. */
    private static void fetch(String json) {
        saveConfig("", 24);
        Host.config = json;
        // Reset so that only a dialog from this launch counts as the latest.
        ShadowAlertDialog.reset();
        launch();
        // Waits until the start either shows a dialog or starts an activity.
        until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowAlertDialog.getLatestAlertDialog() != null || shadowOf(app()).peekNextStartedActivity() != null;
            }
        });
    }

    private static AlertDialog assertBlockedByUpdateWarning() {
        AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(warning.isShowing());
        assertFalse(shadowOf(warning).isCancelable());
        Host.settle();
        // After settling, no activity has started: the warning holds the app on the splash screen.
        assertNull(shadowOf(app()).getNextStartedActivity());
        return warning;
    }

    private static int asked() {
        int count = 0;
        // Works on an array snapshot because server threads may still append to the list.
        for (String url : Host.requests.toArray(new String[0])) {
            if (url.equals(CONFIG_URL)) count++;
        }
        return count;
    }

    private static String firstTitle() {
        return Notifications.getInstance().getAppSettings().getNotification().get(0).getTitle();
    }

    private static Callable<Boolean> mainStarted() {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Peeks without consuming, so launchNext or getNextStartedActivity can still take
                // the intent afterwards.
                return shadowOf(app()).peekNextStartedActivity() != null;
            }
        };
    }

    private static Callable<Boolean> dialogsShown(final int count) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowDialog.getShownDialogs().size() >= count;
            }
        };
    }
}
