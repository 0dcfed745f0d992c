/*
 * Holds one media file's metadata for the lists and for saving, with a Gson name on each field and
 * Java Serializable support. The second constructor builds an entry from a scanned file and
 * derives the temp fields, extension and size from its path. The first constructor takes stored
 * values as given. setRenamName keeps fileName and tempName in step, and toString also writes its
 * text to the log.
 */
package quabetro.freemusic.mp3musicdownload.console;

import android.net.Uri;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import quabetro.freemusic.mp3musicdownload.utils.LogUtil;

public class MusicObject implements Serializable {

    /**
     * Transient, since a Uri is not Serializable; Java serialization and Gson both skip it.
     */
    @SerializedName("fileUri")
    @Expose
    private transient Object fileUri;
    /**
     * Boxed types such as this one and the Boolean fields stay null unless set, so callers that
     * unbox them need a null check.
     */
    @SerializedName("object_id")
    @Expose
    private Integer objectId;
    @SerializedName("fileName")
    @Expose
    private String fileName;
    @SerializedName("folderPath")
    @Expose
    private String folderPath;
    @SerializedName("isCreatedDemo")
    @Expose
    private Boolean isCreatedDemo;
    @SerializedName("fileSize")
    @Expose
    private long fileSize;
    @SerializedName("filePath")
    @Expose
    private String filePath;
    @SerializedName("artistName")
    @Expose
    private String artistName;
    @SerializedName("duration")
    @Expose
    private String duration;
    @SerializedName("type")
    @Expose
    private String type;
    @SerializedName("temp_name")
    @Expose
    private String tempName;
    @SerializedName("isSelected")
    @Expose
    private Boolean isSelected;
    @SerializedName("temp_ex")
    @Expose
    private String tempEx;
    @SerializedName("temp_path")
    @Expose
    private String tempPath;
    public long mId = -1;

    /**
     * Takes every value from the caller and reads no file. fileUri, artistName, folderPath,
     * isCreatedDemo and isSelected stay null.
     */
    public MusicObject(int object_id, String fileName, long fileSize, String filePath, String duration, String type, String temp_name, String temp_ex, String temp_path) {
        this.fileName = fileName;
        this.fileSize = fileSize;
        this.filePath = filePath;
        this.duration = duration;
        this.type = type;
        this.tempName = temp_name;
        this.tempEx = temp_ex;
        this.tempPath = temp_path;
        this.objectId = object_id;
    }

    /**
     * filePath must not be null, since getFileExt calls methods on it. tempName and tempPath start
     * equal to fileName and filePath, and tempEx is the text after the last dot ("a.mp3" gives
     * "mp3"). fileSize is read from disk once, is 0 for a missing file and is not refreshed later.
     */
    public MusicObject(Uri fileUri, String fileName, String artistName, String duration, String filePath) {

        this.fileUri = fileUri;
        this.fileName = fileName;
        this.tempName = fileName;

        this.tempEx = FileUtil.getFileExt(filePath);
        this.artistName = artistName;
        this.duration = duration;
        this.filePath = filePath;
        this.tempPath = filePath;
        this.fileSize = FileUtil.getFileSize(filePath);
    }

    /**
     * Only the two name fields change; filePath, tempPath and tempEx keep their old values.
     */
    public void setRenamName(String newname) {
        this.fileName = newname;
        this.tempName = newname;
    }

    public Object getFileUri() {
        return fileUri;
    }

    public void setFileUri(Object fileUri) {
        this.fileUri = fileUri;
    }

    public Integer getObjectId() {
        return objectId;
    }

    public void setObjectId(Integer objectId) {
        this.objectId = objectId;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFolderPath() {
        return folderPath;
    }

    public void setFolderPath(String folderPath) {
        this.folderPath = folderPath;
    }

    public Boolean getIsCreatedDemo() {
        return isCreatedDemo;
    }

    public void setIsCreatedDemo(Boolean isCreatedDemo) {
        this.isCreatedDemo = isCreatedDemo;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getArtistName() {
        return artistName;
    }

    public void setArtistName(String artistName) {
        this.artistName = artistName;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTempName() {
        return tempName;
    }

    public void setTempName(String tempName) {
        this.tempName = tempName;
    }

    public Boolean getIsSelected() {
        return isSelected;
    }

    public void setIsSelected(Boolean isSelected) {
        this.isSelected = isSelected;
    }

    public String getTempEx() {
        return tempEx;
    }

    public void setTempEx(String tempEx) {
        this.tempEx = tempEx;
    }

    public String getTempPath() {
        return tempPath;
    }

    public void setTempPath(String tempPath) {
        this.tempPath = tempPath;
    }


    /**
     * Each call has a side effect: the built text is also printed through LogUtil, so any string
     * concatenation or logging of an object writes a log line.
     */
    @Override
    public String toString() {
        String data = "MusicObject{" +
                "fileUri=" + fileUri +
                ", objectId=" + objectId +
                ", fileName='" + fileName + '\'' +
                ", folderPath='" + folderPath + '\'' +
                ", isCreatedDemo=" + isCreatedDemo +
                ", fileSize=" + fileSize +
                ", filePath='" + filePath + '\'' +
                ", artistName='" + artistName + '\'' +
                ", duration='" + duration + '\'' +
                ", type='" + type + '\'' +
                ", tempName='" + tempName + '\'' +
                ", isSelected=" + isSelected +
                ", tempEx='" + tempEx + '\'' +
                ", tempPath='" + tempPath + '\'' +
                '}';

        LogUtil.printLog("Xvideos", data);
        return data;


    }
}
