/*
 * Describes a file's format as nested under file_format_info and filled by Gson. Every field is a
 * String except zipdir, which Gson fills as a further nested object.
 */
package quabetro.freemusic.mp3musicdownload.module;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class FileFormatInfo {

    @SerializedName("media-type")
    @Expose
    private String mediaType;
    @SerializedName("format-name")
    @Expose
    private String formatName;
    @SerializedName("default-ext")
    @Expose
    private String defaultExt;
    @SerializedName("mime_type")
    @Expose
    private String mimeType;
    /**
     * These four values arrive as text under short keys and are stored unparsed. Any numeric use
     * needs a conversion that can fail on empty or malformed text.
     */
    @SerializedName("sr")
    @Expose
    private String sr;
    @SerializedName("ch")
    @Expose
    private String ch;
    @SerializedName("ps")
    @Expose
    private String ps;
    @SerializedName("br")
    @Expose
    private String br;
    @SerializedName("zipdir")
    @Expose
    private Zipdir zipdir;

    public String getMediaType() {
        return mediaType;
    }

    public void setMediaType(String mediaType) {
        this.mediaType = mediaType;
    }

    public String getFormatName() {
        return formatName;
    }

    public void setFormatName(String formatName) {
        this.formatName = formatName;
    }

    public String getDefaultExt() {
        return defaultExt;
    }

    public void setDefaultExt(String defaultExt) {
        this.defaultExt = defaultExt;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public String getSr() {
        return sr;
    }

    public void setSr(String sr) {
        this.sr = sr;
    }

    public String getCh() {
        return ch;
    }

    public void setCh(String ch) {
        this.ch = ch;
    }

    public String getPs() {
        return ps;
    }

    public void setPs(String ps) {
        this.ps = ps;
    }

    public String getBr() {
        return br;
    }

    public void setBr(String br) {
        this.br = br;
    }

    public Zipdir getZipdir() {
        return zipdir;
    }

    public void setZipdir(Zipdir zipdir) {
        this.zipdir = zipdir;
    }

}
