package quabetro.freemusic.mp3musicdownload;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.concurrent.Callable;

import download.manager.arc.DownloadManager.DownloadBind;
import host.Host;
import io.reactivex.schedulers.Schedulers;
import quabetro.freemusic.mp3musicdownload.activity.MainActivity;
import quabetro.freemusic.mp3musicdownload.activity.SplashActivity;
import quabetro.freemusic.mp3musicdownload.module.notification.Notifications;
import quabetro.freemusic.mp3musicdownload.utils.MPDPrefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's tests: the host's stand-ins are installed and the app's static state is that
 * of a fresh process; helpers launch screens the way the app and the system do.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    @Before
    public void installHost() {
        // Static singletons are cleared so no state carries over from an earlier test, as in a new
        // process.
        Host.install();
        Notifications.setInstance(null);
        ReflectionHelpers.setStaticField(MainActivity.class, "instance", null);
        DownloadBind.getQueue().clear();
    }

    /**
     * The process ends: its services stop (a playing track's time updates would keep every later
     * test's looper busy) and so do the connectivity checks NetworkChangeReceiver leaves running.
     */
    @After
    public void endProcess() {
        Host.stopServices();
        // Shutdown stops the running work; start makes the schedulers usable again for the next
        // test.
        Schedulers.shutdown();
        Schedulers.start();
    }

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The start after the EULA was accepted: the splash fetches the config and opens MainActivity. */
    protected static MainActivity startMain() {
        // With the EULA already accepted the splash moves on to MainActivity.
        MPDPrefs.setSetting(app(), "eula_accept", true);
        Robolectric.buildActivity(SplashActivity.class).setup();
        Host.settle();
        return launchNext(MainActivity.class);
    }

    /** Creates the activity the app asked the system for last, as the system would. */
    protected static <T extends Activity> T launchNext(Class<T> type) {
        // Taking the intent removes it, so each started activity is launched once.
        Intent intent = shadowOf(app()).getNextStartedActivity();
        assertNotNull("no activity started", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        Host.settle();
        return activity;
    }

    /**
     * Runs the main looper, background threads and started services until the condition holds
     * (for screens that never go quiet, such as a playing track's time updates), ten seconds at most.
     */
    protected static void until(Callable<Boolean> condition) {
        try {
            // 100 rounds of 100 ms, about ten seconds; the condition is checked once more after
            // the last round.
            for (int i = 0; i < 100 && !condition.call(); i++) {
                // Started again every round so services started during the wait also run.
                Host.startServices();
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                // Real time for background threads, which idling the looper does not advance.
                Thread.sleep(100);
            }
            assertTrue("condition not reached", condition.call());
        } catch (Exception e) {
            // Checked exceptions from the condition or the sleep become test failures; a failed
            // assertTrue is already an Error and passes through as is.
            throw new AssertionError(e);
        }
    }

    /** Taps a row of a list as a user would. */
    protected static void tapRow(ListView list, int position) {
        // A new row is built for the click (no view to reuse); its position also serves as its id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        Host.settle();
    }
}
