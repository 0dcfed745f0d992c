/*
 * Holds a list of local media entries and regroups it for library views: by artist, by the value
 * of getDuration, by folder or by type, or filters it by name, giving either MusicObject lists or
 * BookMarks. Each grouping call builds a new HashMap whose lists hold the same MusicObject
 * instances as allMusicFiles. Static helpers read MediaStore cursor columns by name, build
 * album-art URIs and format millisecond times.
 */
package quabetro.freemusic.mp3musicdownload.console;

import android.app.Activity;
import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.MediaStore.Audio.AudioColumns;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Pattern;

import quabetro.freemusic.mp3musicdownload.module.BookMarks;

public class BaseFileLoader {


	public static final int SEARCH_BY_PLAYLIST = 0;
	public static final int SEARCH_BY_ALBUM = 1;
	public static final int SEARCH_BY_ARTIST = 2;
	public static final int SEARCH_BY_FOLDER = 3;
	public static final int SEARCH_OWN_FOLDER = 4;
	public static final int TYPE_VIDEO_GALLERY = 0;
	public static final int TYPE_AUDIO_GALLERY = 1;

	// event for task
	public interface onTaskNotify {
		void onPreNotify();

		void onPostNotify();

		void onCancelNotify();

		void onRunningNotify();
	}

	protected onTaskNotify mTaskNotify = null;

	Cursor datacursor;
	/**
	 * Sorts by display name, descending. The field is static and not final, so a change affects
	 * every loader.
	 */
	protected static String mOrderBy = MediaStore.Images.Media.DISPLAY_NAME
			+ " DESC";
	protected static final int MIN_DURATION_FORMEDIA = 2000; // milliseconds

	protected ArrayList<MusicObject> allMusicFiles = new ArrayList<MusicObject>();
	
	Activity context = null;
	
	public ArrayList<MusicObject> getAllFiles() {
		return allMusicFiles;
	}
	
	/**
	 * Only an open cursor is closed and cleared; an already closed cursor keeps its reference.
	 */
	public void destroyCursor() {
		if (datacursor != null && !datacursor.isClosed()) {
			datacursor.close();
			datacursor = null;
		}
	}

	/**
	 * Returns either the flat list or a grouped map, so callers must cast according to searchType;
	 * unknown types give null. SEARCH_OWN_FOLDER groups the files of one fixed artist name.
	 */
	public Object listSearchBy(int searchType) {
		switch (searchType) {
		case SEARCH_BY_PLAYLIST:
			return getAllFiles();
		case SEARCH_BY_ALBUM:
			return getAllListByAlbum();
		case SEARCH_BY_ARTIST:
			return getAllListByArtist();
		case SEARCH_BY_FOLDER:
			return getAllListByFolder();
		case SEARCH_OWN_FOLDER:
			return getAllListByArtist("cynocraft");
		default:
			return null;
		}
	}

	/**
	 * Keeps entries whose artist equals mArtist exactly and keys each by the directory holding it:
	 * /sdcard/Music/Rock/a.mp3 splits into "", sdcard, Music, Rock, a.mp3, which gives Rock. A
	 * path with no slash has one segment, so index -1 throws; a null artist name also throws.
	 */
	public HashMap<String, ArrayList<MusicObject>> getAllListByArtist(String mArtist) {

		HashMap<String, ArrayList<MusicObject>> allAlbum = new HashMap<String, ArrayList<MusicObject>>();

		for (MusicObject musicObject : allMusicFiles) {
			if(musicObject.getArtistName().equals(mArtist)){
				String filePath = musicObject.getFilePath();
				String[] splitPath = filePath.split("/");
				String albName = splitPath[splitPath.length - 2];

				if (!allAlbum.containsKey(albName)) {
					allAlbum.put(albName, new ArrayList<MusicObject>());
				}
				allAlbum.get(albName).add(musicObject);
			}
		}
		return allAlbum;
	}
	
	/**
	 * Groups every entry by artist name, keeping the order of allMusicFiles within each group.
	 */
	public HashMap<String, ArrayList<MusicObject>> getAllListByArtist() {

		HashMap<String, ArrayList<MusicObject>> allAlbum = new HashMap<String, ArrayList<MusicObject>>();

		for (MusicObject musicObject : allMusicFiles) {

			if (!allAlbum.containsKey(musicObject.getArtistName())) {
				allAlbum.put(musicObject.getArtistName(), new ArrayList<MusicObject>());
			}
			allAlbum.get(musicObject.getArtistName()).add(musicObject);
		}
		return allAlbum;
	}

	/**
	 * Entries are keyed by getDuration, so tracks with equal values share one group.
	 */
	public HashMap<String, ArrayList<MusicObject>> getAllListByAlbum() {

		HashMap<String, ArrayList<MusicObject>> allAlbum = new HashMap<String, ArrayList<MusicObject>>();

		for (MusicObject musicObject : allMusicFiles) {

			if (!allAlbum.containsKey(musicObject.getDuration())) {
				allAlbum.put(musicObject.getDuration(),
						new ArrayList<MusicObject>());
			}
			allAlbum.get(musicObject.getDuration()).add(musicObject);
		}
		return allAlbum;
	}

	/**
	 * The key joins the full parent path and the last directory name with @#, so
	 * /sdcard/Music/Rock/a.mp3 gives /sdcard/Music/Rock@#Rock. A path with no slash throws, as in
	 * getAllListByArtist(String).
	 */
	public HashMap<String, ArrayList<MusicObject>> getAllListByFolder() {

		HashMap<String, ArrayList<MusicObject>> allAlbum = new HashMap<String, ArrayList<MusicObject>>();

		for (MusicObject musicObject : allMusicFiles) {
			String filePath = musicObject.getFilePath();
			String[] splitPath = filePath.split("/");
			File mFile = new File(musicObject.getFilePath());
			String albName = mFile.getParent()+"@#"+splitPath[splitPath.length - 2];

			if (!allAlbum.containsKey(albName)) {
				allAlbum.put(albName, new ArrayList<MusicObject>());
			}
			allAlbum.get(albName).add(musicObject);
		}
		return allAlbum;
	}
	
	public HashMap<String, ArrayList<BookMarks>> getAllListByFolderB() {

		HashMap<String, ArrayList<BookMarks>> allAlbum = new HashMap<String, ArrayList<BookMarks>>();

		for (MusicObject musicObject : allMusicFiles) {

			// Converted entries carry a formatted size and empty strings for the three following
			// fields. Copying mId keeps the media id on the bookmark.
			BookMarks mBook = new BookMarks(musicObject.getFileName(), 
					musicObject.getFilePath(), musicObject.getArtistName(), 
					FileUtil.getFileSizeInFormat(musicObject.getFileSize()), "", "", "",
					musicObject.getTempEx());
			mBook.mId = musicObject.mId;
			String filePath = musicObject.getFilePath();
			String[] splitPath = filePath.split("/");
			File mFile = new File(musicObject.getFilePath());
			// Keyed by the full parent path alone, such as /sdcard/Music/Rock.
			String albName = mFile.getParent();

			if (!allAlbum.containsKey(albName)) {
				allAlbum.put(albName, new ArrayList<BookMarks>());
			}
			allAlbum.get(albName).add(mBook);
		}
		return allAlbum;
	}
	
	/**
	 * Groups the list passed in, not allMusicFiles, by getType.
	 */
	public HashMap<String, ArrayList<MusicObject>> getAllListByFolderOfArray(ArrayList<MusicObject> allMusicObjects) {

		HashMap<String, ArrayList<MusicObject>> allAlbum = new HashMap<String, ArrayList<MusicObject>>();

		for (MusicObject musicObject : allMusicObjects) {

			String albName = musicObject.getType();

			if (!allAlbum.containsKey(albName)) {
				allAlbum.put(albName, new ArrayList<MusicObject>());
			}
			allAlbum.get(albName).add(musicObject);
		}
		return allAlbum;
	}

    public ArrayList<MusicObject> getAllFilesByfilter(String query) {
        ArrayList<MusicObject> mList = new ArrayList<MusicObject>();


        // Pattern.quote makes the query literal, so a+b matches only the text a+b. (?i) ignores
        // case, and .* on both sides turns the full-string match into a substring search. An empty
        // query matches every name.
        String pattern = "(?i).*" + Pattern.quote(query) + ".*";

        for (MusicObject musicObject : allMusicFiles) {
            if (musicObject.getFileName().matches(pattern)) {
                mList.add(musicObject);
            }
        }
        return mList;
    }

    /**
     * Converts every entry, unfiltered, into BookMarks built the same way as in
     * getAllListByFolderB.
     */
    public ArrayList<BookMarks> getAllFilesByfilter() {

        ArrayList<BookMarks> mList = new ArrayList<BookMarks>();
        for (MusicObject musicObject : allMusicFiles) {
            BookMarks mBook = new BookMarks
            (musicObject.getFileName(), musicObject.getFilePath(), musicObject.getArtistName(),
                    FileUtil.getFileSizeInFormat(musicObject.getFileSize()), "", "", "",
                    musicObject.getTempEx());
            mBook.mId = musicObject.mId;
            mList.add(mBook);
        }
        return mList;
    }

	/**
	 * getColumnIndexOrThrow throws IllegalArgumentException for an absent column;
	 * getThumbUri(Cursor) turns that into a null result.
	 */
	private int getInt(Cursor cursor, String colname) {
		return cursor.getInt(cursor.getColumnIndexOrThrow(colname));
	}

	public static long getLong(Cursor cursor, String colname) {
		return cursor.getLong(cursor.getColumnIndexOrThrow(colname));
	}

	public static String getString(Cursor cursor, String colname) {
		return cursor.getString(cursor.getColumnIndexOrThrow(colname));
	}

	/**
	 * Reads the column as milliseconds and formats it with MilliSeconds.
	 */
	protected String getTime(Cursor cursor, String colname) {
		return MilliSeconds.toFormattedTime(getInt(cursor, colname));
	}

    public static Uri getThumbUri(Cursor c) {

        Uri sArtworkUri = Uri
                .parse("content://media/external/audio/albumart");
        try {
        	long albumId = getLong(c,
					AudioColumns.ALBUM_ID);
            return ContentUris
                    .withAppendedId(sArtworkUri,
                    		albumId);
        } catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }

    }

    public static Uri getThumbUri(long albumId) {

        Uri sArtworkUri = Uri
                .parse("content://media/external/audio/albumart");
        try {
            return ContentUris
                    .withAppendedId(sArtworkUri,
                    		albumId);
        } catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }

    }

    /**
     * Reads the same album-id column that getThumbUri(Cursor) uses.
     */
    public static long getMID(Cursor c) {
        return getLong(c,
				MediaStore.Audio.Media.ALBUM_ID);
    }
	public static class MilliSeconds {
		public static final int ONE_HOUR = 3600000;
		public static final int ONE_MINUTE = 60000;
		public static final int ONE_SECOND = 1000;

		/**
		 * Splits the value into whole hours, minutes and seconds and drops leftover milliseconds.
		 * For example, 3,725,400 gives 1 hour, leaving 125,400, which gives 2 minutes, leaving
		 * 5,400, which gives 5 seconds, so the result is 01:02:05. Under an hour the hours are
		 * left out, so 125,400 gives 02:05.
		 */
		public static String toFormattedTime(int milliseconds) {

			int hours = milliseconds / ONE_HOUR;
			milliseconds -= hours * ONE_HOUR;

			int minutes = milliseconds / ONE_MINUTE;
			milliseconds -= minutes * ONE_MINUTE;

			int seconds = milliseconds / ONE_SECOND;

			return hours > 0 ? String.format("%02d:%02d:%02d", hours, minutes,
					seconds) : String.format("%02d:%02d", minutes, seconds);
		}
	}
}
