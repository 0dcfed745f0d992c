/*
 * Checks the equalizer screen opened from the player's toolbar. A local track is played first, and
 * the menu action is allowed to start EqualizerActivity. That screen must get the session id the
 * app last broadcast under SESSION_EXTRA. Its five seek bars are then checked to set band levels
 * relative to the device range. DeviceEqualizer supplies that range, since Robolectric's own range
 * is 0..0.
 */
package quabetro.freemusic.mp3musicdownload;

import android.content.Intent;
import android.media.audiofx.Equalizer;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.SeekBar;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEqualizer;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Optional;
import java.util.concurrent.Callable;

import quabetro.freemusic.mp3musicdownload.activity.EqualizerActivity;
import quabetro.freemusic.mp3musicdownload.activity.MainActivity;
import quabetro.freemusic.mp3musicdownload.module.BookMarks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;
import static quabetro.freemusic.mp3musicdownload.LocalTest.playing;

/**
 * Installs the shadow below for this class's tests only.
 */
@Config(shadows = EqualizerTest.DeviceEqualizer.class)
public class EqualizerTest extends AppTest {

    /** Robolectric's equalizer with a device's level range, -1500..1500 mB (its own is 0..0). */
    @Implements(Equalizer.class)
    public static class DeviceEqualizer extends ShadowEqualizer {
        @Override
        protected Optional<ByteBuffer> getDefaultParameter(ByteBuffer parameter) {
            // Matches a 4-byte query holding PARAM_LEVEL_RANGE; the duplicate is read so the
            // caller's buffer position does not move.
            if (parameter.remaining() == 4 && parameter.duplicate().order(ByteOrder.nativeOrder()).getInt() == Equalizer.PARAM_LEVEL_RANGE) {
                // Minimum then maximum as shorts, in native byte order.
                ByteBuffer range = ByteBuffer.allocate(4).order(ByteOrder.nativeOrder()).putShort((short) -1500).putShort((short) 1500);
                // Flipping sets position 0 and limit 4, so readers see both shorts.
                range.flip();
                return Optional.of(range);
            }
            // Every other parameter keeps Robolectric's default.
            return super.getDefaultParameter(parameter);
        }
    }

    // The toolbar action opens an equalizer on the player's session whose bars set the bands
    @Test
    public void toolbarActionOpensTheEqualizerOfThePlayersSession() {
        MainActivity main = startMain();
        File song = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), "Road Trip/Highway Sun.mp3");
        ArrayList<BookMarks> tracks = new ArrayList<>();
        tracks.add(new BookMarks("Highway Sun", song.getPath(), "The Lowlands", "", "", "", "", "mp3"));
        main.startPlayerWithList(tracks, 0, true);
        // The equalizer is opened only once the player reports this track.
        until(playing(song.getPath()));

        shadowOf(main).clickMenuItem(R.id.action_equalizer);
        until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Peeking leaves the intent in place for launchNext to consume.
                return shadowOf(app()).peekNextStartedActivity() != null;
            }
        });
        EqualizerActivity activity = launchNext(EqualizerActivity.class);
        int session = activity.getIntent().getIntExtra("session_id", 0);
        assertNotEquals(0, session);
        int sent = 0;
        for (Intent i : shadowOf(app()).getBroadcastIntents()) {
            // The last broadcast carrying SESSION_EXTRA wins.
            if (i.hasExtra("SESSION_EXTRA")) sent = i.getIntExtra("SESSION_EXTRA", 0);
        }
        assertEquals(sent, session);

        Equalizer equalizer = ReflectionHelpers.getField(activity, "equalizer");
        ViewGroup bands = (ViewGroup) activity.findViewById(R.id.eq_bands);
        ArrayList<SeekBar> bars = new ArrayList<>();
        for (int i = 0; i < bands.getChildCount(); i++) {
            if (bands.getChildAt(i) instanceof SeekBar) bars.add((SeekBar) bands.getChildAt(i));
        }
        assertEquals(5, bars.size());
        // Bar progress is the level minus the minimum, so 1500 is 0 mB; 2500 maps to 1000 mB and 0
        // to -1500 mB.
        assertEquals(1500, bars.get(2).getProgress());
        bars.get(2).setProgress(2500);
        assertEquals(1000, equalizer.getBandLevel((short) 2));
        bars.get(4).setProgress(0);
        assertEquals(-1500, equalizer.getBandLevel((short) 4));
    }
}
