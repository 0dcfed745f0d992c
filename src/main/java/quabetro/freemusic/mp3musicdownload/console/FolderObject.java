/*
 * Groups a named folder's MusicObject list with a thumbnail Uri. The count is taken once in the
 * constructor, so later changes to the same list do not change getFileNum.
 */
package quabetro.freemusic.mp3musicdownload.console;

import android.net.Uri;

import java.util.ArrayList;

public class FolderObject {
	private int fileCount=0;
	private String fileName="";
	private ArrayList<MusicObject> allFiles= new ArrayList<MusicObject>();
	private Uri thumbPath;
	public FolderObject(String fileName,ArrayList<MusicObject> allFiles,Uri thumbPath){
		this.fileName=fileName;
		this.thumbPath=thumbPath;
		this.allFiles=allFiles;
		fileCount=allFiles.size();
	}
	public String getFileName() {
		return fileName;
	}
	public int getFileNum() {
		return fileCount;
	}
	public Uri getThumbPath(){
		return thumbPath;
	}
	
	public ArrayList<MusicObject> getAllFile() {
		return allFiles;
	}
	
}
