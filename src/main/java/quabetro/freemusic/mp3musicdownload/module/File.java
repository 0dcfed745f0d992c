/*
 * Holds one downloadable file entry read from JSON by Gson, and each field is filled from the key
 * named in its @SerializedName. Nested objects fill FileFormatInfo and FileExtra in the same way.
 * The accessors only read and write fields, with no checks or conversion.
 */
package quabetro.freemusic.mp3musicdownload.module;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class File {

    /**
     * Every number field is a boxed Integer, so a key missing from the JSON leaves null here, and
     * unboxing that null throws NullPointerException.
     */
    @SerializedName("file_id")
    @Expose
    private Integer fileId;
    @SerializedName("file_upload")
    @Expose
    private Integer fileUpload;
    @SerializedName("file_name")
    @Expose
    private String fileName;
    @SerializedName("file_nicname")
    @Expose
    private String fileNicname;
    @SerializedName("file_format_info")
    @Expose
    private FileFormatInfo fileFormatInfo;
    @SerializedName("file_extra")
    @Expose
    private FileExtra fileExtra;
    /**
     * Kept as the text the JSON gives. Nothing here parses it, and fileRawsize is a separate
     * Integer field.
     */
    @SerializedName("file_filesize")
    @Expose
    private String fileFilesize;
    @SerializedName("file_order")
    @Expose
    private Integer fileOrder;
    /**
     * Read as a number, not a Boolean, so callers must compare it with an integer value.
     */
    @SerializedName("file_is_remote")
    @Expose
    private Integer fileIsRemote;
    @SerializedName("file_num_download")
    @Expose
    private Integer fileNumDownload;
    @SerializedName("download_url")
    @Expose
    private String downloadUrl;
    /**
     * Filled from JSON like the other fields or through setLocalPath. Nothing in this class ties
     * it to downloadUrl.
     */
    @SerializedName("local_path")
    @Expose
    private String localPath;


    @SerializedName("file_rawsize")
    @Expose
    private Integer fileRawsize;






    public Integer getFileId() {
        return fileId;
    }

    public void setFileId(Integer fileId) {
        this.fileId = fileId;
    }

    public Integer getFileUpload() {
        return fileUpload;
    }

    public void setFileUpload(Integer fileUpload) {
        this.fileUpload = fileUpload;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFileNicname() {
        return fileNicname;
    }

    public void setFileNicname(String fileNicname) {
        this.fileNicname = fileNicname;
    }

    public FileFormatInfo getFileFormatInfo() {
        return fileFormatInfo;
    }

    public void setFileFormatInfo(FileFormatInfo fileFormatInfo) {
        this.fileFormatInfo = fileFormatInfo;
    }

    public FileExtra getFileExtra() {
        return fileExtra;
    }

    public void setFileExtra(FileExtra fileExtra) {
        this.fileExtra = fileExtra;
    }

    public String getFileFilesize() {
        return fileFilesize;
    }

    public void setFileFilesize(String fileFilesize) {
        this.fileFilesize = fileFilesize;
    }

    public Integer getFileOrder() {
        return fileOrder;
    }

    public void setFileOrder(Integer fileOrder) {
        this.fileOrder = fileOrder;
    }

    public Integer getFileIsRemote() {
        return fileIsRemote;
    }

    public void setFileIsRemote(Integer fileIsRemote) {
        this.fileIsRemote = fileIsRemote;
    }

    public Integer getFileNumDownload() {
        return fileNumDownload;
    }

    public void setFileNumDownload(Integer fileNumDownload) {
        this.fileNumDownload = fileNumDownload;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public Integer getFileRawsize() {
        return fileRawsize;
    }

    public void setFileRawsize(Integer fileRawsize) {
        this.fileRawsize = fileRawsize;
    }
}
