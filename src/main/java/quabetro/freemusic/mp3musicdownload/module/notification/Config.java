/*
 * Gson-mapped flags and numbers read from the "config" JSON object. Each field has a default for
 * when the object is built directly. The fields are boxed types, so an explicit JSON null leaves a
 * getter returning null, and unboxing that value throws NullPointerException.
 */
package quabetro.freemusic.mp3musicdownload.module.notification;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Config {

    @SerializedName("newpkg")
    @Expose
    private String newpkg = "";
    @SerializedName("streaming")
    @Expose
    private Boolean streaming = false;
    @SerializedName("major_update")
    @Expose
    private Boolean major_update = false;
    @SerializedName("version")
    @Expose
    private Integer version = 0;
    @SerializedName("jamnd")
    @Expose
    private Boolean jamnd = false;
    /**
     * Defaults to 1 until the parsed config or setAdsinterval supplies another value.
     */
    @SerializedName("adsinterval")
    @Expose
    private Integer adsinterval = 1;
    @SerializedName("ccmix")
    @Expose
    private Boolean ccmix = true;

    public Integer getVersion() {
        return version;
    }

    public void setVersion(Integer version) {
        this.version = version;
    }

    /**
     * Reports only streaming, jamnd and ccmix; newpkg, major_update, version and adsinterval are
     * left out of the string, so it cannot be used to compare or log a full config.
     */
    @Override
    public String toString() {
        return "Config{" +
                "streaming=" + streaming +
                ", jamnd=" + jamnd +
                ", ccmix=" + ccmix +
                '}';
    }

    public Integer getAdsinterval() {
        return adsinterval;
    }

    public void setAdsinterval(Integer adsinterval) {
        this.adsinterval = adsinterval;
    }


    public String getNewpkg() {
        return newpkg;
    }

    public void setNewpkg(String newpkg) {
        this.newpkg = newpkg;
    }

    public Boolean getStreaming() {
        return streaming;
    }

    public void setStreaming(Boolean streaming) {
        this.streaming = streaming;
    }

    public Boolean getMajor_update() {
        return major_update;
    }

    public void setMajor_update(Boolean major_update) {
        this.major_update = major_update;
    }

    public Boolean getJamnd() {
        return jamnd;
    }

    public void setJamnd(Boolean jamnd) {
        this.jamnd = jamnd;
    }

    public Boolean getCcmix() {
        return ccmix;
    }

    public void setCcmix(Boolean ccmix) {
        this.ccmix = ccmix;
    }
}
