/*
 * Single-method callback that signals a task has finished; Scanner calls it when scanning
 * completes.
 */
package quabetro.freemusic.mp3musicdownload.utils;

public interface OnCompleteListener {

    void onComplete();

}
