/*
 * Gson model for a list stored under the JSON key allobject. The field starts as an empty list, so
 * a new instance returns an empty list, not null.
 */
package quabetro.freemusic.mp3musicdownload.console;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class AllData {
    @SerializedName("allobject")
    @Expose
    private ArrayList<MusicObject> allobject = new ArrayList<MusicObject>();

    /**
     *
     * @return
     * The allobject
     */
    public ArrayList<MusicObject> getAllobject() {
        return allobject;
    }

    /**
     *
     * @param allobject
     * The allobject
     */
    public void setAllobject(ArrayList<MusicObject> allobject) {
        this.allobject = allobject;
    }

}
