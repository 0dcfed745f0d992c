/*
 * Tests of playback through PlayerService, MainActivity's player panel, its notification and its
 * media session, plus helpers other tests use. The service's MediaPlayer and media session are
 * read by reflection by field name, so these helpers depend on those private names. untilPlaying
 * polls the real player state and, when given a track name, the panel as well. The single test
 * walks one session in order: play, skipping past both ends of the list, pause and resume, audio
 * focus, seeking, hiding and showing the panel, stopping from the notification, commands after
 * stop, and a playlist started at a chosen index.
 */
package quabetro.freemusic.mp3musicdownload;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaMetadata;
import android.media.MediaPlayer;
import android.media.session.MediaSession;
import android.os.Looper;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import host.Host;
import quabetro.freemusic.mp3musicdownload.activity.MainActivity;
import quabetro.freemusic.mp3musicdownload.module.BookMarks;
import quabetro.freemusic.mp3musicdownload.musicservice.PlayerService;
import quabetro.freemusic.mp3musicdownload.musicservice.PlaylistHandler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PlaybackTest extends AppTest {

    /**
     * Reads a private field of the running PlayerService by name; the caller's variable sets the
     * returned type.
     */
    static <T> T service(String field) {
        return ReflectionHelpers.getField(Host.service(PlayerService.class), field);
    }

    static MediaPlayer player() {
        // Null while no service instance exists, so untilPlaying can poll before playback has
        // started.
        return Host.service(PlayerService.class) == null ? null : (MediaPlayer) service("player");
    }

    /** Waits until the player plays (or not); with a name, until the panel shows that track playing. */
    static void untilPlaying(final MainActivity main, final String name, final boolean playing) {
        until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                boolean isPlaying = player() != null && player().isPlaying();
                return name == null ? isPlaying == playing
                        : isPlaying && main.isPlayerPanelShowing() && text(main, R.id.pan_name).equals(name);
            }
        });
    }

    /** Taps a row and waits until its track plays. */
    static void play(MainActivity main, ListView list, int position) {
        // Clicks by position and id alone, with no row view, then waits on the name SearchTest.row
        // reads for that row.
        list.performItemClick(null, position, position);
        untilPlaying(main, SearchTest.row(list, position), true);
    }

    static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    static List<String> broadcasts() {
        List<String> actions = new ArrayList<>();
        for (Intent intent : shadowOf(app()).getBroadcastIntents()) actions.add(intent.getAction());
        return actions;
    }

    static int image(MainActivity main, int id) {
        // The resource id the shown drawable came from, so the play and pause icons can be
        // compared with R.drawable values.
        return shadowOf(((ImageView) main.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    static void tap(MainActivity main, int id) {
        main.findViewById(id).performClick();
        Host.settle();
    }

    /**
     * Does what the system's media session service does and Robolectric's does not: the player
     * session's controller sees its metadata, and the returned callback takes its media buttons.
     */
    static MediaSession.Callback session() {
        // The metadata is pulled from the compat session's mImpl and copied into the shadow
        // controller; the callback is unwrapped from the platform session's mCallback twice.
        MediaSessionCompat session = service("mediaSessionCompat");
        MediaMetadataCompat metadata = ReflectionHelpers.getField(ReflectionHelpers.getField(session, "mImpl"), "mMetadata");
        ShadowMediaController controller = Shadow.extract(session.getController().getMediaController());
        controller.setMetadata((MediaMetadata) metadata.getMediaMetadata());
        return ReflectionHelpers.getField(ReflectionHelpers.getField(session.getMediaSession(), "mCallback"), "mCallback");
    }

    static void focus(int... changes) {
        // Calls the service's focus listener directly, once per change and in the order given.
        for (int change : changes) Host.service(PlayerService.class).onAudioFocusChange(change);
    }

    // A tapped track loads and plays; next / previous; play / pause, focus, seek on release, times, panel, notification, commands after stop, a list's chosen track
    @Test
    public void tappedTrackPlays() throws Exception {
        final MainActivity main = startMain();
        // An empty search fills the list; starting at row 1 leaves exactly one track before it.
        ListView list = SearchTest.search(main, "");
        play(main, list, 1);
        List<String> actions = broadcasts();
        assertTrue(actions.contains(PlayerService.LOADING_ACTION));
        assertTrue(actions.indexOf(PlayerService.LOADING_ACTION) < actions.indexOf(PlayerService.LOADED_ACTION));
        assertEquals(R.drawable.m_pause, image(main, R.id.pan_play));
        assertEquals("00:05", text(main, R.id.pan_current));

        main.findViewById(R.id.pan_previous).performClick();
        untilPlaying(main, SearchTest.row(list, 0), true);
        // Previous at row 0 and next at the last row each show a toast, so the count must rise by
        // two, the first with no_music_found.
        int toasts = ShadowToast.shownToastCount();
        main.findViewById(R.id.pan_previous).performClick();
        assertEquals(app().getString(R.string.no_music_found), ShadowToast.getTextOfLatestToast());
        play(main, list, list.getCount() - 2);
        main.findViewById(R.id.pan_next).performClick();
        untilPlaying(main, SearchTest.row(list, list.getCount() - 1), true);
        main.findViewById(R.id.pan_next).performClick();
        assertEquals(toasts + 2, ShadowToast.shownToastCount());

        MediaSession.Callback session = session();
        main.findViewById(R.id.pan_play).performClick();
        untilPlaying(main, null, false);
        assertEquals(R.drawable.m_play, image(main, R.id.pan_play));
        main.findViewById(R.id.pan_play).performClick();
        untilPlaying(main, null, true);
        // A transient loss followed by a gain resumes playback; after a user pause, a duck loss
        // and a gain must leave the player paused.
        focus(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT, AudioManager.AUDIOFOCUS_GAIN);
        assertTrue(player().isPlaying());
        main.findViewById(R.id.pan_play).performClick();
        untilPlaying(main, null, false);
        focus(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK, AudioManager.AUDIOFOCUS_GAIN);
        assertFalse(player().isPlaying());

        SeekBar seek = (SeekBar) main.findViewById(R.id.pan_seek);
        SeekBar.OnSeekBarChangeListener drag = shadowOf(seek).getOnSeekBarChangeListener();
        int before = player().getCurrentPosition();
        // While dragging, the panel's end text follows the thumb (progress 4 gives "00:04") but
        // the player keeps its position; only release seeks, to 4 × 1000 = 4000 ms.
        drag.onStartTrackingTouch(seek);
        drag.onProgressChanged(seek, 4, true);
        Host.settle();
        assertEquals("00:04", text(main, R.id.pan_end));
        assertEquals(before, player().getCurrentPosition());
        drag.onStopTrackingTouch(seek);
        Host.settle();
        assertEquals(4000, player().getCurrentPosition());

        // pan_open_ex hides the panel and shows fab_player; tapping the fab brings the panel back
        // and hides the fab.
        tap(main, R.id.pan_open_ex);
        assertFalse(main.isPlayerPanelShowing());
        assertEquals(View.VISIBLE, main.findViewById(R.id.fab_player).getVisibility());
        tap(main, R.id.fab_player);
        assertTrue(main.isPlayerPanelShowing());
        assertTrue(main.findViewById(R.id.fab_player).getVisibility() != View.VISIBLE);

        NotificationManager notifications = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification 345 must carry three actions, the third being Stop; its intent is sent and
        // the service intent it starts is handed to the session as a media button, which must
        // broadcast STOP_PLAYER_ACTION and hide the panel.
        Notification.Action[] buttons = shadowOf(notifications).getNotification(345).actions;
        assertEquals(3, buttons.length);
        assertEquals("Equalizer Play Stop", buttons[0].title + " " + buttons[1].title + " " + buttons[2].title);
        buttons[2].actionIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        session.onMediaButtonEvent(shadowOf(app()).peekNextStartedService());
        Host.settle();
        assertTrue(broadcasts().contains(PlayerService.STOP_PLAYER_ACTION));
        assertFalse(main.isPlayerPanelShowing());

        // Previous, fast-forward and rewind after the stop carry no assertions; they pass if
        // nothing throws.
        PlayerService.startActionPreviousSong(app());
        Host.settle();
        session.onFastForward();
        session.onRewind();
        // MainActivity's allBookMarks, read by reflection, becomes "My Playlist", started at index
        // 2; the player's data source must be that song's path.
        ArrayList<BookMarks> songs = ReflectionHelpers.getField(main, "allBookMarks");
        PlaylistHandler.addPlayList(songs);
        PlayerService.startActionSetPlaylistAndPlay(app(), "My Playlist", 2);
        untilPlaying(main, null, true);
        assertEquals(songs.get(2).path, ReflectionHelpers.getField(shadowOf(player()).getDataSource(), "dataSource"));
    }
}
