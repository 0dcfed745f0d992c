/*
 * Gson-mapped holder for the "jmmusic" JSON array, exposing it as a list of Jmmusic entries
 * through a getter and setter.
 */
package quabetro.freemusic.mp3musicdownload.module.JmdMusic;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class JmdAllMusic {

    /**
     * Starts as an empty list, so the getter returns a usable list unless the setter or parsed
     * JSON replaces it.
     */
    @SerializedName("jmmusic")
    @Expose
    private List<Jmmusic> jmmusic = new ArrayList<Jmmusic>();

    /**
     *
     * @return
     * The jmmusic
     */
    public List<Jmmusic> getJmmusic() {
        return jmmusic;
    }

    /**
     *
     * @param jmmusic
     * The jmmusic
     */
    public void setJmmusic(List<Jmmusic> jmmusic) {
        this.jmmusic = jmmusic;
    }

}
