/*
 * Turns a byte count into short readable text, in steps of 1024.
 */
package quabetro.freemusic.mp3musicdownload.console;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class FileSizeFormatter {

    private static final String[] UNITS = {"B", "KB", "MB", "GB", "TB"};

    /**
     * Bytes in 1024 steps with at most one decimal, e.g. "512 B", "1.5 KB", "3.2 MB".
     */
    public static String formatFileSize(long size) {
        double value = size;
        int unit = 0;
        // Stops at TB, so larger sizes show as a big TB number. Example: 1536 divides once to 1.5,
        // giving "1.5 KB".
        while (value >= 1024 && unit < UNITS.length - 1) {
            value = value / 1024;
            unit++;
        }
        // Locale.US keeps the decimal point a dot. "#.#" drops a zero fraction, so 1024 prints "1
        // KB". A negative size skips the loop and prints in bytes.
        return new DecimalFormat("#.#", DecimalFormatSymbols.getInstance(Locale.US)).format(value) + " " + UNITS[unit];
    }
}
