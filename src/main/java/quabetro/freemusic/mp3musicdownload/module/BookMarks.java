/*
 * Stores a saved track as a Sugar ORM row, one column per public field, and can also go through
 * Java serialization. Every text field starts as an empty string rather than null.
 */
package quabetro.freemusic.mp3musicdownload.module;

import com.orm.SugarRecord;

import java.io.Serializable;

public class BookMarks extends SugarRecord implements Serializable{

  /**
   * Starts at -1, and neither constructor sets it. It is separate from the row id that SugarRecord
   * manages.
   */
  public long mId = -1L;

  public int sessionId = -1;

  public String extra1 = "";
  public String extra2 = "";
  public String extra3 = "";

  public String name = "";

  public String category = "";

  public String path = "";
  public String artist = "";
  public String size = "";
  public String licenseType = "";
  public String licenseLink = "";
  public String artistLink = "";
  public String extension = "";

  /**
   * Fills only the eight track fields; category, the extra fields, mId and sessionId keep their
   * defaults. A null argument replaces the empty-string default with null.
   */
  public BookMarks(String name, String path, String artist, String size, String licenseType, String licenseLink, String artistLink, String extension) {
    this.name = name;
    this.path = path;
    this.artist = artist;
    this.size = size;
    this.licenseType = licenseType;
    this.licenseLink = licenseLink;
    this.artistLink = artistLink;
    this.extension = extension;
  }

  /**
   * Sugar ORM uses a no-argument constructor when it loads rows, so queries depend on this
   * constructor existing.
   */
  public BookMarks() {

  }

  @Override
  public String toString() {
    // Leaves out mId, sessionId, category and the three extra fields, so records that differ only
    // in those print the same.
    return "BookMarks{" +
            "name='" + name + '\'' +
            ", path='" + path + '\'' +
            ", artist='" + artist + '\'' +
            ", size='" + size + '\'' +
            ", licenseType='" + licenseType + '\'' +
            ", licenseLink='" + licenseLink + '\'' +
            ", artistLink='" + artistLink + '\'' +
            ", extension='" + extension + '\'' +
            '}';
  }
}
