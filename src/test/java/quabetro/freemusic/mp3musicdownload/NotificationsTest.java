/*
 * Tests of the notification screen and of the notice posted when a connectivity broadcast arrives.
 * The bell test checks the badge count, each entry's link, the contact button and clearing the
 * list. The connectivity tests count exact matches of CHECK_URL in Host.requests to see when a
 * check has run, and read the refresh_time setting that the first check stamps. The last test
 * replaces RxJava's io scheduler with a TestScheduler so the check's period can be stepped by
 * hand; RxJavaPlugins.reset in finally puts the default back for later tests.
 */
package quabetro.freemusic.mp3musicdownload;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.LayerDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import host.Host;
import io.reactivex.Scheduler;
import io.reactivex.functions.Function;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;
import quabetro.freemusic.mp3musicdownload.activity.MainActivity;
import quabetro.freemusic.mp3musicdownload.activity.NotificationActivity;
import quabetro.freemusic.mp3musicdownload.activity.SplashActivity;
import quabetro.freemusic.mp3musicdownload.utils.MPDPrefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class NotificationsTest extends AppTest {

    /**
     * Only requests equal to this exact string are counted as checks.
     */
    private static final String CHECK_URL = "http://clients3.google.com/generate_204";

    // The toolbar bell opens the config's notifications
    @Test
    public void bellListsNotificationsThatOpenTheirLinks() {
        MainActivity main = startMain();
        Menu menu = ((Toolbar) main.findViewById(R.id.toolbar)).getMenu();
        LayerDrawable bell = (LayerDrawable) menu.findItem(R.id.action_notification).getIcon();
        // The badge number is read by reflection from the badge layer's mCount field and must
        // match the four listed entries.
        assertEquals("4", ReflectionHelpers.getField(bell.findDrawableByLayerId(R.id.ic_badge), "mCount"));
        menu.performIdentifierAction(R.id.action_notification, 0);
        NotificationActivity screen = launchNext(NotificationActivity.class);

        ListView list = screen.findViewById(R.id.list_noti);
        assertEquals(4, list.getAdapter().getCount());
        View row = list.getAdapter().getView(2, null, list);
        assertEquals("Try our radio app", ((TextView) row.findViewById(R.id.file_name)).getText().toString());
        // Each tapped row must start a VIEW intent on its link; the last row links to this app's
        // own store page.
        tapRow(list, 0);
        assertOpened(Intent.ACTION_VIEW, "http://ccmixter.org/picks");
        tapRow(list, 2);
        assertOpened(Intent.ACTION_VIEW, "market://details?id=com.example.radioapp");
        tapRow(list, 3);
        assertOpened(Intent.ACTION_VIEW, "market://details?id=" + app().getPackageName());

        // The fab must start a SENDTO intent on a bare mailto URI.
        screen.findViewById(R.id.fab).performClick();
        assertOpened(Intent.ACTION_SENDTO, "mailto:");

        ((Toolbar) screen.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_clear_all, 0);
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.empty_list_n).getVisibility());
    }

    // The internet-back notice, at most once in six hours
    @Test
    public void connectivityBroadcastPostsTheReloadNoticeOnce() {
        final NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        // The first broadcast must post notification 1 with the internet_reload text and a content
        // intent for SplashActivity, request the check address, and stamp refresh_time within the
        // last 60000 ms.
        app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(manager).getNotification(1) != null;
            }
        });
        Notification notice = shadowOf(manager).getNotification(1);
        assertEquals(app().getString(R.string.internet_reload), notice.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(SplashActivity.class.getName(), shadowOf(notice.contentIntent).getSavedIntent().getComponent().getClassName());
        assertTrue(Host.requests.contains(CHECK_URL));
        assertTrue(System.currentTimeMillis() - MPDPrefs.getLongSetting(app(), "refresh_time", 0) < 60000);

        // After cancelling, the second wait is on a further check request rather than on the
        // notice, so the check is known to have run before its absence is asserted.
        manager.cancelAll();
        final int checks = checks();
        app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return checks() > checks;
            }
        });
        // Settles after the request so a notice the check might post has had its chance before the
        // null check.
        Host.settle();
        assertNull(shadowOf(manager).getNotification(1));
    }

    // Broadcasts in a row leave one connectivity check running
    @Test
    public void repeatedBroadcastsKeepOneCheckRunning() {
        // With this clock, io-scheduled work runs only on triggerActions or advanceTimeBy.
        final TestScheduler clock = new TestScheduler();
        RxJavaPlugins.setIoSchedulerHandler(new Function<Scheduler, Scheduler>() {
            @Override
            public Scheduler apply(Scheduler scheduler) {
                return clock;
            }
        });
        try {
            // Three broadcasts queue before any scheduled work runs; triggerActions runs what is
            // due at time zero.
            for (int i = 0; i < 3; i++) app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            shadowOf(Looper.getMainLooper()).idle();
            clock.triggerActions();
            int checks = checks();
            // If the three broadcasts had each left a check running, one period would add three
            // requests instead of one.
            clock.advanceTimeBy(2, TimeUnit.SECONDS); // one period of the check
            assertEquals(checks + 1, checks());
        } finally {
            RxJavaPlugins.reset();
        }
    }

    /**
     * Counts exact matches over an array copy of Host.requests.
     */
    private static int checks() {
        int count = 0;
        for (String url : Host.requests.toArray(new String[0])) {
            if (url.equals(CHECK_URL)) count++;
        }
        return count;
    }

    /**
     * Takes the next started activity off the queue and checks its action and data string.
     */
    private static void assertOpened(String action, String data) {
        Intent intent = shadowOf(app()).getNextStartedActivity();
        assertEquals(action, intent.getAction());
        assertEquals(data, intent.getDataString());
    }
}
