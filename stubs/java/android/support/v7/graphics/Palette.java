// Stand-in for the palette-v7 support library (not served): a holder of colour swatches.
package android.support.v7.graphics;

import java.util.List;

public final class Palette {

    private final List<Swatch> swatches;

    public Palette(List<Swatch> swatches) {
        this.swatches = swatches;
    }

    /**
     * Returns the given list itself, open to change; the library returns an unmodifiable view.
     */
    public List<Swatch> getSwatches() {
        return swatches;
    }

    public static final class Swatch {

        private final int rgb;
        private final int population;

        public Swatch(int rgb, int population) {
            this.rgb = rgb;
            this.population = population;
        }

        public int getRgb() {
            return rgb;
        }

        public int getPopulation() {
            return population;
        }
    }
}
