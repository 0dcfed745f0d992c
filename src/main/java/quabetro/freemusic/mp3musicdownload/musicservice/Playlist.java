/*
 * A named list of BookMarks tracks. songs starts as an empty list, not null. The getter and setter
 * share the list object, so changes a caller makes to it change the playlist; name stays null
 * until set.
 */
package quabetro.freemusic.mp3musicdownload.musicservice;

import java.util.ArrayList;

import quabetro.freemusic.mp3musicdownload.module.BookMarks;

public class Playlist {

    private String name;
    private ArrayList<BookMarks> songs = new ArrayList<>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ArrayList<BookMarks> getSongs() {
        return songs;
    }

    public void setSongs(ArrayList<BookMarks> songs) {
        this.songs = songs;
    }
}
