/*
 * Maps the object under a Musicobj's upload_extra key. Gson fills each field from its annotated
 * key, and the accessors only read and write. Tags arrive here as single Strings.
 */
package quabetro.freemusic.mp3musicdownload.module;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class UploadExtra {

    @SerializedName("usertags")
    @Expose
    private String usertags;
    /**
     * Same key name as in FileExtra, but it is a separate field, and the two values are not
     * linked.
     */
    @SerializedName("ccud")
    @Expose
    private String ccud;
    @SerializedName("systags")
    @Expose
    private String systags;
    /**
     * nsfw and ccplus are boxed Boolean, so each has three states: true, false, and null for an
     * absent key. Unboxing null in a condition throws NullPointerException.
     */
    @SerializedName("nsfw")
    @Expose
    private Boolean nsfw;
    @SerializedName("relative_dir")
    @Expose
    private String relativeDir;
    /**
     * Held as text, so any arithmetic must parse it and handle empty or malformed values.
     */
    @SerializedName("bpm")
    @Expose
    private String bpm;
    @SerializedName("featuring")
    @Expose
    private String featuring;
    @SerializedName("last_op")
    @Expose
    private String lastOp;
    /**
     * A boxed Integer, so an absent key yields null rather than zero.
     */
    @SerializedName("num_reviews")
    @Expose
    private Integer numReviews;
    @SerializedName("ccplus")
    @Expose
    private Boolean ccplus;

    public String getUsertags() {
        return usertags;
    }

    public void setUsertags(String usertags) {
        this.usertags = usertags;
    }

    public String getCcud() {
        return ccud;
    }

    public void setCcud(String ccud) {
        this.ccud = ccud;
    }

    public String getSystags() {
        return systags;
    }

    public void setSystags(String systags) {
        this.systags = systags;
    }

    public Boolean getNsfw() {
        return nsfw;
    }

    public void setNsfw(Boolean nsfw) {
        this.nsfw = nsfw;
    }

    public String getRelativeDir() {
        return relativeDir;
    }

    public void setRelativeDir(String relativeDir) {
        this.relativeDir = relativeDir;
    }

    public String getBpm() {
        return bpm;
    }

    public void setBpm(String bpm) {
        this.bpm = bpm;
    }

    public String getFeaturing() {
        return featuring;
    }

    public void setFeaturing(String featuring) {
        this.featuring = featuring;
    }

    public String getLastOp() {
        return lastOp;
    }

    public void setLastOp(String lastOp) {
        this.lastOp = lastOp;
    }

    public Integer getNumReviews() {
        return numReviews;
    }

    public void setNumReviews(Integer numReviews) {
        this.numReviews = numReviews;
    }

    public Boolean getCcplus() {
        return ccplus;
    }

    public void setCcplus(Boolean ccplus) {
        this.ccplus = ccplus;
    }

}
