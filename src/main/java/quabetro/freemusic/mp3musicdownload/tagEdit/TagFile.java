/*
 * Reads and rewrites the ID3v2 tag of one MP3 path using mp3agic. getTags must run first, because
 * it parses the file and stores the Mp3File that setTags and save then use. save writes the tagged
 * audio to the path plus "tmp", deletes the original and renames the temporary file into its
 * place.
 */
package quabetro.freemusic.mp3musicdownload.tagEdit;

import com.mpatric.mp3agic.ID3v2;
import com.mpatric.mp3agic.ID3v24Tag;
import com.mpatric.mp3agic.InvalidDataException;
import com.mpatric.mp3agic.Mp3File;
import com.mpatric.mp3agic.NotSupportedException;
import com.mpatric.mp3agic.UnsupportedTagException;

import java.io.File;
import java.io.IOException;

public class TagFile {
    String fileName;
    Mp3File file;

    public TagFile(String fileName) {
        this.fileName = fileName;
    }


    /**
     * Returns the existing ID3v2 tag, a new empty ID3v2.4 tag when the file has no tag at all, and
     * null when parsing fails or the file holds only an ID3v1 tag.
     */
    public ID3v2 getTags() {
        try {
            file = new Mp3File(fileName);
        } catch (IOException e) {
            e.printStackTrace();
            file = null;
        } catch (UnsupportedTagException e) {
            e.printStackTrace();
            file = null;
        } catch (InvalidDataException e) {
            e.printStackTrace();
            file = null;
        }
        if(file!=null){
            if(file.hasId3v2Tag()){
                return file.getId3v2Tag();
            } else if(file.hasId3v1Tag()){
                return null;
            } else {
                return new ID3v24Tag();
            }
        }else {
            return null;
        }
    }



    public void setTags(ID3v2 tag){
        file.setId3v2Tag(tag);
    }
    /**
     * Returns true only when both the delete of the original and the rename succeed; if the delete
     * fails, the temporary file stays on disk and the method returns false.
     */
    public boolean save(){
        boolean flag=false;
        try {
            String temp = fileName + "tmp";
            file.save(temp);
            File file2 = new File(temp);
            if(new File(fileName).delete()){
                flag=file2.renameTo(new File(fileName));
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (NotSupportedException e) {
            e.printStackTrace();
        }
        return flag;
    }
}
