/*
 * Serves as the top-level JSON wrapper whose musicobj key holds the list of Musicobj entries.
 */
package quabetro.freemusic.mp3musicdownload.module;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class MusicObjects {

    /**
     * Starts as an empty list, so a response without this key yields no entries instead of null.
     */
    @SerializedName("musicobj")
    @Expose
    private List<Musicobj> musicobj = new ArrayList<Musicobj>();

    public List<Musicobj> getMusicobj() {
        return musicobj;
    }

    public void setMusicobj(List<Musicobj> musicobj) {
        this.musicobj = musicobj;
    }

}
