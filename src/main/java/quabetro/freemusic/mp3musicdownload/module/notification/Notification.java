package quabetro.freemusic.mp3musicdownload.module.notification;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Notification {

    /**
     * The empty-string defaults stay when a key is absent from the parsed JSON.
     */
    @SerializedName("title")
    @Expose
    private String title = "";
    @SerializedName("description")
    @Expose
    private String description = "";
    @SerializedName("image")
    @Expose
    private String image = "";
    @SerializedName("link")
    @Expose
    private String link = "";
    /**
     * "update" opens this app's store page, "gp" the store page named by link; any other type
     * opens link when it is a URL.
     */
    @SerializedName("type")
    @Expose
    private String type = "";

    /**
     * Arguments replace the defaults as given, null included. A null passed here comes back from
     * its getter.
     */
    public Notification(String title, String description, String image, String link, String type) {
        this.title = title;
        this.description = description;
        this.image = image;
        this.link = link;
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getImage() {
        return image;
    }

    public String getLink() {
        return link;
    }

    public String getType() {
        return type;
    }
}
