/*
 * Maps the small object under a File's file_extra key. Gson fills the three String fields, and any
 * key the JSON lacks stays null.
 */
package quabetro.freemusic.mp3musicdownload.module;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class FileExtra {

    @SerializedName("sha1")
    @Expose
    private String sha1;
    /**
     * The same key name appears in UploadExtra as a separate, unlinked field.
     */
    @SerializedName("ccud")
    @Expose
    private String ccud;
    @SerializedName("type")
    @Expose
    private String type;

    public String getSha1() {
        return sha1;
    }

    public void setSha1(String sha1) {
        this.sha1 = sha1;
    }

    public String getCcud() {
        return ccud;
    }

    public void setCcud(String ccud) {
        this.ccud = ccud;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

}
