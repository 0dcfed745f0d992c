package quabetro.freemusic.mp3musicdownload.module.JmdMusic;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One track of the Jamendo answer; the keys are the fields the request URL asks for.
 */
public class Jmmusic {

    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("artist_name")
    @Expose
    private String artistName;
    @SerializedName("stream")
    @Expose
    private String stream;
    /**
     * In seconds; boxed, so it is null when the key is absent.
     */
    @SerializedName("duration")
    @Expose
    private Integer duration;
    @SerializedName("license_name")
    @Expose
    private String licenseName;
    @SerializedName("license_url")
    @Expose
    private String licenseUrl;
    @SerializedName("artist_image")
    @Expose
    private String artistImage;
    @SerializedName("file_class")
    @Expose
    private String fileClass;

    public String getName() {
        return name;
    }

    public String getArtistName() {
        return artistName;
    }

    public String getStream() {
        return stream;
    }

    public Integer getDuration() {
        return duration;
    }

    public String getLicenseName() {
        return licenseName;
    }

    public String getLicenseUrl() {
        return licenseUrl;
    }

    public String getArtistImage() {
        return artistImage;
    }

    public String getFileClass() {
        return fileClass;
    }
}
