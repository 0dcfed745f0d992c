/*
 * Holds one upload entry from the musicobj list, which Gson maps from JSON field by field. It
 * links down to an UploadExtra object and a list of File entries, and Gson fills these in the same
 * pass, so a single parse yields the whole tree. The accessors only read and write fields, and no
 * field is checked or derived from another. Defaults differ from field to field, so callers must
 * allow for each one when a key is missing.
 */
package quabetro.freemusic.mp3musicdownload.module;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * File here resolves to the class in this package, not java.io.File, because only the same-package
 * type is in scope.
 */
public class Musicobj {


    /**
     * uploadId and uploadNumScores are boxed Integer, so a missing key leaves null, and unboxing
     * that null throws NullPointerException.
     */
    @SerializedName("upload_id")
    @Expose
    private Integer uploadId;
    @SerializedName("upload_name")
    @Expose
    private String uploadName;
    @SerializedName("upload_extra")
    @Expose
    private UploadExtra uploadExtra;
    @SerializedName("user_name")
    @Expose
    private String userName;
    @SerializedName("upload_tags")
    @Expose
    private String uploadTags;
    @SerializedName("upload_num_scores")
    @Expose
    private Integer uploadNumScores;
    @SerializedName("file_page_url")
    @Expose
    private String filePageUrl;
    @SerializedName("user_real_name")
    @Expose
    private String userRealName;
    @SerializedName("artist_page_url")
    @Expose
    private String artistPageUrl;
    @SerializedName("license_logo_url")
    @Expose
    private String licenseLogoUrl;
    /**
     * The license name, link and logo are three independent fields, and nothing here checks that
     * they match.
     */
    @SerializedName("license_url")
    @Expose
    private String licenseUrl;
    @SerializedName("license_name")
    @Expose
    private String licenseName;
    /**
     * Stored as the text the JSON gives; this class parses no date from it.
     */
    @SerializedName("upload_date_format")
    @Expose
    private String uploadDateFormat;
    /**
     * Starts null, not empty, so a response without a files key gives null here, and callers must
     * check before iterating.
     */
    @SerializedName("files")
    @Expose
    private List<File> files = null;

    /**
     * Defaults to an empty string, while the HTML variant below defaults to null, so the two need
     * different missing-value checks.
     */
    @SerializedName("upload_description_plain")
    @Expose
    private String uploadDescriptionPlain = "";

    @SerializedName("upload_description_html")
    @Expose
    private String uploadDescriptionHtml;



    public Integer getUploadId() {
        return uploadId;
    }

    public void setUploadId(Integer uploadId) {
        this.uploadId = uploadId;
    }

    public String getUploadName() {
        return uploadName;
    }

    public void setUploadName(String uploadName) {
        this.uploadName = uploadName;
    }

    public UploadExtra getUploadExtra() {
        return uploadExtra;
    }

    public void setUploadExtra(UploadExtra uploadExtra) {
        this.uploadExtra = uploadExtra;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUploadTags() {
        return uploadTags;
    }

    public void setUploadTags(String uploadTags) {
        this.uploadTags = uploadTags;
    }

    public Integer getUploadNumScores() {
        return uploadNumScores;
    }

    public void setUploadNumScores(Integer uploadNumScores) {
        this.uploadNumScores = uploadNumScores;
    }

    public String getFilePageUrl() {
        return filePageUrl;
    }

    public void setFilePageUrl(String filePageUrl) {
        this.filePageUrl = filePageUrl;
    }

    public String getUserRealName() {
        return userRealName;
    }

    public void setUserRealName(String userRealName) {
        this.userRealName = userRealName;
    }

    public String getArtistPageUrl() {
        return artistPageUrl;
    }

    public void setArtistPageUrl(String artistPageUrl) {
        this.artistPageUrl = artistPageUrl;
    }

    public String getLicenseLogoUrl() {
        return licenseLogoUrl;
    }

    public void setLicenseLogoUrl(String licenseLogoUrl) {
        this.licenseLogoUrl = licenseLogoUrl;
    }

    public String getLicenseUrl() {
        return licenseUrl;
    }

    public void setLicenseUrl(String licenseUrl) {
        this.licenseUrl = licenseUrl;
    }

    public String getLicenseName() {
        return licenseName;
    }

    public void setLicenseName(String licenseName) {
        this.licenseName = licenseName;
    }

    public String getUploadDateFormat() {
        return uploadDateFormat;
    }

    public void setUploadDateFormat(String uploadDateFormat) {
        this.uploadDateFormat = uploadDateFormat;
    }

    public List<File> getFiles() {
        return files;
    }

    /**
     * Stores the caller's list reference itself, so later changes to that list show through
     * getFiles.
     */
    public void setFiles(List<File> files) {
        this.files = files;
    }

    public String getUploadDescriptionPlain() {
        return uploadDescriptionPlain;
    }

    public void setUploadDescriptionPlain(String uploadDescriptionPlain) {
        this.uploadDescriptionPlain = uploadDescriptionPlain;
    }

    public String getUploadDescriptionHtml() {
        return uploadDescriptionHtml;
    }

    public void setUploadDescriptionHtml(String uploadDescriptionHtml) {
        this.uploadDescriptionHtml = uploadDescriptionHtml;
    }
}
