package quabetro.freemusic.mp3musicdownload.utils;

/**
 * This class will contain Application level Constants
 */
public class Constants {
    /**
     * Empty, so appending it leaves file names unchanged.
     */
    public static final String FILE_NAME_POSTFIX = "";
}
