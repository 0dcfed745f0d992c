/*
 * Holds a poster Palette and picks the swatch that covers the most pixels. getMostPopulousSwatch
 * scans every swatch and keeps the earliest on ties. It returns null for a null palette or one
 * with no swatches.
 */
package quabetro.freemusic.mp3musicdownload.utils;

import android.support.v4.content.ContextCompat;
import android.support.v7.graphics.Palette;
import android.widget.LinearLayout;

public class PaletteModel {
    public android.support.v7.graphics.Palette posterPalette;

    private void setUpInfoBackgroundColor(LinearLayout linearLayout, Palette palette) {

        android.support.v7.graphics.Palette.Swatch mutedSwatch = getMostPopulousSwatch(palette);


            if (mutedSwatch != null) {

                int defaultBackgroundColor =
                        ContextCompat.getColor(linearLayout.getContext(), android.R.color.darker_gray);

                int titleColor = mutedSwatch.getRgb();

            }
    }

    public static Palette.Swatch getMostPopulousSwatch(Palette palette) {
        Palette.Swatch mostPopulous = null;
        if (palette != null) {
            for (Palette.Swatch swatch : palette.getSwatches()) {
                // The strict greater-than keeps the earlier swatch when populations are equal; for
                // example, populations 50, 80, 80 select the second swatch.
                if ((mostPopulous == null) || (swatch.getPopulation() > mostPopulous.getPopulation())) {
                    mostPopulous = swatch;
                }
            }
        }
        return mostPopulous;
    }
    public Palette getPosterPalette() {
        return posterPalette;
    }

    public void setPosterPalette(Palette posterPalette) {
        this.posterPalette = posterPalette;
    }
}
