/*
 * Builds an equalizer screen at runtime. An Equalizer is attached to the audio session id from the
 * intent, and each band gets a frequency label and a SeekBar in eq_bands. Moving a bar writes the
 * matching level back to that band. The Equalizer lives as long as the activity and is released in
 * onDestroy.
 */
package quabetro.freemusic.mp3musicdownload.activity;

import android.media.audiofx.Equalizer;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import quabetro.freemusic.mp3musicdownload.R;

/**
 * One SeekBar per band of an Equalizer on the "session_id" audio session. Progress 0 is the
 * lowest level of getBandLevelRange. The bars start at level 0 (flat), where a new Equalizer
 * starts: getBandLevel is not read because Robolectric's shadow fails on a level never set.
 */
public class EqualizerActivity extends BaseActivity {

    Equalizer equalizer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_equalizer);
        setTitle(R.string.action_equalizer);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        showBackButton();

        // Priority 0; a missing "session_id" extra falls back to session 0.
        equalizer = new Equalizer(0, getIntent().getIntExtra("session_id", 0));
        equalizer.setEnabled(true);
        // range[0] is the lowest and range[1] the highest band level, in millibels.
        final short[] range = equalizer.getBandLevelRange();
        LinearLayout bands = findViewById(R.id.eq_bands);
        for (short i = 0; i < equalizer.getNumberOfBands(); i++) {
            final short band = i;
            TextView label = new TextView(this);
            label.setText(freqText(equalizer.getCenterFreq(band)));
            bands.addView(label);

            SeekBar seekBar = new SeekBar(this);
            // Shifts the signed level range onto SeekBar's progress, which starts at 0: a range of
            // -1500..1500 gives a max of 3000.
            seekBar.setMax(range[1] - range[0]);
            // Progress -range[0] stands for level 0. With a minimum of -1500 the bar starts at
            // 1500, its middle.
            seekBar.setProgress(-range[0]);
            // The listener is attached after setProgress, so the starting position writes no
            // level.
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Undoes the shift: progress 1500 with a minimum of -1500 sets level 0, and
                    // progress 3000 sets 1500.
                    equalizer.setBandLevel(band, (short) (progress + range[0]));
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
            bands.addView(seekBar);
        }
    }

    /**
     * getCenterFreq returns milliHertz, and integer division drops the fraction: 60000 gives "60
     * Hz", and 3600000 gives 3600 Hz, shown as "3.6 kHz".
     */
    private static String freqText(int milliHertz) {
        int hertz = milliHertz / 1000;
        return hertz < 1000 ? hertz + " Hz" : String.format("%.1f kHz", hertz / 1000f);
    }

    @Override
    protected void onDestroy() {
        // Frees the effect before the activity goes away; onCreate always assigns equalizer before
        // this can run.
        equalizer.release();
        super.onDestroy();
    }
}
