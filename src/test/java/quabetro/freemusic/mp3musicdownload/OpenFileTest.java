/*
 * Tests of SplashActivity started with a VIEW intent for an audio URI, as another app would send
 * it. open builds the activity through setup and settles; songUri looks up the MediaStore id of a
 * known file under Music, so the URI resolves. For a known URI the splash must broadcast loading,
 * loaded and play in that order, put the track first in "My Playlist" and finish without starting
 * another screen. An unknown id must fall back to the normal start, which fetches the app config
 * and starts MainActivity. With notifications off, the splash must open settings, and a cancelled
 * result there must still lead to playback.
 */
package quabetro.freemusic.mp3musicdownload;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNotificationManager;

import java.io.File;
import java.util.List;
import java.util.concurrent.Callable;

import host.Host;
import quabetro.freemusic.mp3musicdownload.activity.MainActivity;
import quabetro.freemusic.mp3musicdownload.activity.SplashActivity;
import quabetro.freemusic.mp3musicdownload.module.BookMarks;
import quabetro.freemusic.mp3musicdownload.musicservice.PlayerService;
import quabetro.freemusic.mp3musicdownload.musicservice.PlaylistHandler;
import quabetro.freemusic.mp3musicdownload.utils.MPDPrefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class OpenFileTest extends AppTest {

    // Another app opens a device MP3 with the splash
    @Test
    public void sharedAudioFileIsLoadedAndPlayed() {
        final SplashActivity splash = open(songUri());
        untilPlayed(splash);
        List<String> sent = PlaybackTest.broadcasts();
        // indexOf finds each action's first broadcast, so these compare the first loading, loaded
        // and play in turn.
        assertTrue(sent.indexOf(PlayerService.LOADING_ACTION) < sent.indexOf(PlayerService.LOADED_ACTION));
        assertTrue(sent.indexOf(PlayerService.LOADED_ACTION) < sent.indexOf(PlayerService.PLAY_ACTION));
        // The played track is the first song of "My Playlist", whose path and name must match the
        // file and its tag.
        BookMarks played = PlaylistHandler.getPlaylist(app(), "My Playlist").getSongs().get(0);
        assertEquals(song().getPath(), played.path);
        assertEquals("Motel Neon", played.name);
        // Nothing else was started: the splash plays and finishes on its own.
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    @Test
    public void unknownUriFallsBackToTheNormalStart() {
        // Marks the EULA accepted beforehand, so the fallback can go on to MainActivity.
        MPDPrefs.setSetting(app(), "eula_accept", true);
        open("content://media/external/audio/media/9999");
        until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(app()).peekNextStartedActivity() != null;
            }
        });
        assertTrue(Host.requests.contains("https://appconfig.example/com.example.musicapp.json"));
        launchNext(MainActivity.class);
    }

    // The notification settings screen answers cancelled; notifications turned on there let the file play
    @Test
    public void notificationsTurnedOnInSettingsLetTheFilePlay() {
        // Notifications start off so the splash asks through settings; enabling them before the
        // cancelled result is delivered shows that playback follows the notification state, not
        // the result code.
        ShadowNotificationManager notifications = shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE));
        notifications.setNotificationsEnabled(false);
        SplashActivity splash = open(songUri());
        Intent settings = shadowOf(splash).getNextStartedActivityForResult().intent;
        notifications.setNotificationsEnabled(true);
        shadowOf(splash).receiveResult(settings, Activity.RESULT_CANCELED, null);
        untilPlayed(splash);
    }

    private static File song() {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), "Road Trip/Motel Neon.mp3");
    }

    /** The shared file's MediaStore URI, as another app would send it. */
    private static String songUri() {
        // Looks up the audio row whose DATA equals the file's path; the assert fails the test when
        // there is none, and the URI is built from its _ID.
        Cursor row = app().getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Media._ID}, MediaStore.Audio.Media.DATA + " = ?", new String[]{song().getPath()}, null);
        assertTrue(row.moveToFirst());
        String uri = "content://media/external/audio/media/" + row.getLong(0);
        row.close();
        return uri;
    }

    private static void untilPlayed(final SplashActivity splash) {
        until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Both must hold at once: a PLAY_ACTION broadcast has been recorded and the splash
                // is finishing.
                return PlaybackTest.broadcasts().contains(PlayerService.PLAY_ACTION) && splash.isFinishing();
            }
        });
    }

    private static SplashActivity open(String uri) {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        // setup carries the activity through create, start and resume, and the settle lets its
        // work run before the caller checks results.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, view).setup().get();
        Host.settle();
        return splash;
    }
}
