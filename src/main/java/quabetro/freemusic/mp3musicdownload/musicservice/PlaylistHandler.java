/*
 * Keeps one static current song list and hands out named Playlist snapshots of it. addPlayList and
 * addSingleSong replace the whole list. getPlaylist gives each playlist a shallow clone, so later
 * replacements don't change playlists already returned, though the BookMarks objects are shared.
 */
package quabetro.freemusic.mp3musicdownload.musicservice;

import android.content.Context;

import java.util.ArrayList;

import quabetro.freemusic.mp3musicdownload.module.BookMarks;

public class PlaylistHandler {

    private static ArrayList<BookMarks> songList = new ArrayList<>();

    public static Playlist getPlaylist(Context context, String name) {
        Playlist temp = new Playlist();
        temp.setName(name);
        temp.setSongs((ArrayList<BookMarks>) songList.clone());
        return temp;

    }

    public static void addPlayList(ArrayList<BookMarks> list) {
        songList.clear();
        songList = (ArrayList<BookMarks>) list.clone();
    }

    public static void addSingleSong(BookMarks bookMarks) {
        songList.clear();
        songList.add(bookMarks);
    }

}
