/*
 * Holds the same media file metadata as MusicObject, but with primitive fields and defaults
 * instead of Gson annotations, so its booleans and id are never null. The first constructor takes
 * stored values, and the second derives name copies, extension and size from a file path. toString
 * also writes its text to the Android log.
 */
package quabetro.freemusic.mp3musicdownload.console;

import android.net.Uri;
import android.util.Log;

import java.io.File;
import java.io.Serializable;

public class MusicObject_backup implements Serializable {
	/**
	 * Field defaults apply to whatever a constructor leaves unset: -1 for object_id, "normal" for
	 * type and empty strings for text.
	 */
	private Uri fileUri = null;
	private int object_id=-1;
	private String fileName = "";
	private String folderPath = "";
	private boolean isCreatedDemo = false;
	private long fileSize = 0;
	private String filePath = "";
	private String artistName = "";
	private String duration = "";
	private String type = "normal";
	private String temp_name = "";
	private String temp_ex = "";
	private String temp_path = "";
	private boolean isSelected = false;

	/**
	 * fileUri, artistName and folderPath keep their defaults, and no file is read.
	 */
	public MusicObject_backup(int object_id,String fileName, long fileSize, String filePath, 
			String duration, String type, String temp_name, String temp_ex, String temp_path) {
		this.fileName = fileName;
		this.fileSize = fileSize;
		this.filePath = filePath;
		this.duration = duration;
		this.type = type;
		this.temp_name = temp_name;
		this.temp_ex = temp_ex;
		this.temp_path = temp_path;
		this.object_id=object_id;
	}
	
	/**
	 * Unlike setRenamName, this leaves temp_name unchanged, so the two name fields can diverge.
	 */
	public void setFileName(String name){
		this.fileName=name; 
	}
	public void setRenamName(String name){
		this.fileName=name; 
		this.temp_name = name;
	}
	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	/**
	 * filePath must not be null, because FileUtil.getFileExt calls methods on it. object_id stays
	 * -1 and type stays "normal". temp_ex gets the text after the last dot, and fileSize is
	 * measured once here.
	 */
	public MusicObject_backup(Uri fileUri, String fileName, String artistName, String duration, String filePath) {
		
		this.fileUri = fileUri;
		this.fileName = fileName;
		this.temp_name = fileName;
		
		this.temp_ex = FileUtil.getFileExt(filePath);
		this.artistName = artistName;
		this.duration = duration;
		this.filePath = filePath;
		this.temp_path = filePath;
		this.fileSize=getFileSize(filePath);
	}
	
	/**
	 * File.length gives 0 for a missing file, and the catch maps other failures, such as a null
	 * path, to 0 too.
	 */
	private long getFileSize(String filePath2) {
		try {
			return new File(filePath2).length();
		} catch (Exception e) {
			return 0;
		}
	}

	public int getObject_id() {
		return object_id;
	}

	public void setObject_id(int object_id) {
		this.object_id = object_id;
	}

	public String getTemp_ex() {
		return temp_ex;
	}

	public void setTemp_ex(String temp_ex) {
		this.temp_ex = temp_ex;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getTemp_name() {
		return temp_name;
	}

	public void setTemp_name(String temp_name) {
		this.temp_name = temp_name;
	}

	public String getTemp_path() {
		return temp_path;
	}

	public void setTemp_path(String temp_path) {
		this.temp_path = temp_path;
	}

	public boolean isSelected() {
		return isSelected;
	}

	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}

	public Uri getFileUri() {
		return fileUri;
	}

	public String getFileName() {
		return fileName;
	}

	public String getFolderPath() {
		return folderPath;
	}
	
	public long getFileSize() {
		return fileSize;
	}

	public String getFilePath() {
		return filePath;
	}

	public String getArtistName() {
		return artistName;
	}

	public String getDuration() {
		return duration;
	}

	/**
	 * Every call also writes the text at warning level through android.util.Log.
	 */
	@Override
	public String toString() {
		String data= 
		 "MusicObject{" +
                 "fileUri=" + fileUri +
                 ", object_id=" + object_id +
                 ", fileName='" + fileName + '\'' +
                 ", folderPath='" + folderPath + '\'' +
				 ", isCreatedDemo=" + isCreatedDemo +
                 ", fileSize=" + fileSize +
                 ", filePath='" + filePath + '\'' +
                 ", artistName='" + artistName + '\'' +
                 ", duration='" + duration + '\'' +
                 ", type='" + type + '\'' +
                 ", temp_name='" + temp_name + '\'' +
                 ", temp_ex='" + temp_ex + '\'' +
                 ", temp_path='" + temp_path + '\'' +
                 ", isSelected=" + isSelected +
                 '}';

		Log.w("Xvideos tostring",data);
		return data;
	}
	public void setCreatedDemo(boolean isCreatedDemo) {
		this.isCreatedDemo = isCreatedDemo;
	}
	public boolean isCreatedDemo() {
		return isCreatedDemo;
	}
	
}
