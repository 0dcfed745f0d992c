/*
 * Defines a callback contract with hooks for the before, during, after and cancelled stages of a
 * task.
 */
package quabetro.freemusic.mp3musicdownload.console;

public interface onTaskNotifyListener {

    void onPreNotify();

    void onRunningNotify();

    void onPostNotify();

    void onCancelNotify();
}
