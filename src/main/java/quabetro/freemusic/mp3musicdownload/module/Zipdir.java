package quabetro.freemusic.mp3musicdownload.module;

/**
 * The "zipdir" object of file_format_info; none of its keys are read.
 */
public class Zipdir {

}
