package quabetro.freemusic.mp3musicdownload;

import android.content.Intent;
import android.os.Looper;
import org.junit.Test;
import org.robolectric.Robolectric;
import host.Host;
import quabetro.freemusic.mp3musicdownload.activity.SplashActivity;
import quabetro.freemusic.mp3musicdownload.utils.MPDPrefs;
import static org.robolectric.Shadows.shadowOf;

public class ZzH1ProbeTest extends AppTest {
    @Test
    public void probe() throws Exception {
        Robolectric.buildActivity(android.app.Activity.class).setup();
        MPDPrefs.setSetting(app(), "eula_accept", true);
        long t = System.currentTimeMillis();
        Robolectric.buildActivity(SplashActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
        System.out.println("PROBE setup " + (System.currentTimeMillis() - t));
        for (int i = 0; i < 60; i++) {
            Host.startServices();
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            Thread.sleep(100);
            System.out.println("PROBE " + (System.currentTimeMillis() - t) + " idle=" + shadowOf(Looper.getMainLooper()).isIdle() + " next=" + shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis() + " now=" + android.os.SystemClock.uptimeMillis() + " started=" + (shadowOf(app()).peekNextStartedActivity() != null));
        }
    }
}
