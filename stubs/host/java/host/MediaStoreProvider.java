// Stands in for the device's MediaStore (authority "media"): its rows are the audio and video
// files on the emulated external storage as they are at each query.
package host;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;

import com.mpatric.mp3agic.ID3v2;
import com.mpatric.mp3agic.Mp3File;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Serves content://media/{external,internal}/{audio,video}/media[/id] with the projection,
 * selection, arguments and order it is sent. Title, artist and album come from the ID3v2 tag
 * (else the file name, "&lt;unknown&gt;" and the folder name), durations from the MP3 frames or an
 * MP4's mvhd box. The internal volume holds no files. _id is kept per path and album_id per album
 * for the whole run. No album art: openFile always throws FileNotFoundException.
 */
public class MediaStoreProvider extends ContentProvider {

    private static final Map<String, String> MIME = new HashMap<>();

    static {
        MIME.put("mp3", "audio/mpeg");
        MIME.put("ogg", "audio/ogg");
        MIME.put("m4a", "audio/mp4");
        MIME.put("wav", "audio/x-wav");
        MIME.put("mp4", "video/mp4");
        MIME.put("3gp", "video/3gpp");
        MIME.put("mkv", "video/x-matroska");
        MIME.put("webm", "video/webm");
    }

    private static final Map<String, Long> IDS = new HashMap<>();
    private static final Map<String, Long> ALBUM_IDS = new HashMap<>();
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY, _data TEXT, title TEXT, artist TEXT, album TEXT,"
                + " album_id INTEGER, duration INTEGER, is_music INTEGER, is_ringtone INTEGER, is_alarm INTEGER,"
                + " is_notification INTEGER, _display_name TEXT, mime_type TEXT, size INTEGER, volume TEXT, media TEXT)");
        return true;
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<String> path = uri.getPathSegments();
        if (path.size() < 3 || !path.get(2).equals("media")) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        db.delete("files", null, null);
        scan(Environment.getExternalStorageDirectory());

        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        builder.setTables("files");
        builder.appendWhere("volume = ? AND media = ?");
        List<String> args = new ArrayList<>(path.subList(0, 2));
        if (path.size() > 3) {
            builder.appendWhere(" AND _id = ?");
            args.add(path.get(3));
        }
        if (selectionArgs != null) args.addAll(Arrays.asList(selectionArgs));
        Cursor cursor = builder.query(db, projection, selection, args.toArray(new String[0]), null, null, sortOrder);
        // fills the cursor now, before a later query empties the table
        cursor.getCount();
        return cursor;
    }

    private void scan(File dir) {
        File[] files = dir.listFiles();
        if (files == null) return;
        for (File f : files) {
            String mime = MIME.get(extension(f.getName()));
            if (f.isDirectory()) {
                scan(f);
            } else if (mime != null) {
                db.insert("files", null, row(f, mime));
            }
        }
    }

    private static ContentValues row(File f, String mime) {
        String name = f.getName();
        String title = name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name;
        String artist = "<unknown>";
        String album = f.getParentFile().getName();
        long duration = 0;
        boolean audio = mime.startsWith("audio");
        try {
            if (audio) {
                // Every audio type goes through the MP3 parser, so ogg, m4a and wav files land in
                // the catch with duration 0 and their file-name titles, whereas the device's
                // MediaStore reads each of those formats itself.
                Mp3File mp3 = new Mp3File(f.getPath());
                duration = mp3.getLengthInMilliseconds();
                ID3v2 tag = mp3.getId3v2Tag();
                if (tag != null) {
                    title = tag.getTitle() != null ? tag.getTitle() : title;
                    artist = tag.getArtist() != null ? tag.getArtist() : artist;
                    album = tag.getAlbum() != null ? tag.getAlbum() : album;
                }
            } else {
                duration = mp4Duration(Files.readAllBytes(f.toPath()));
            }
        } catch (Exception e) {
            // not a readable file of its kind: kept with its file name and no duration
        }
        ContentValues v = new ContentValues();
        v.put("_id", id(IDS, f.getAbsolutePath()));
        v.put("_data", f.getAbsolutePath());
        v.put("title", title);
        v.put("artist", artist);
        v.put("album", album);
        v.put("album_id", id(ALBUM_IDS, album));
        v.put("duration", duration);
        v.put("is_music", audio ? 1 : 0);
        v.put("is_ringtone", 0);
        v.put("is_alarm", 0);
        v.put("is_notification", 0);
        v.put("_display_name", name);
        v.put("mime_type", mime);
        v.put("size", f.length());
        v.put("volume", "external");
        v.put("media", audio ? "audio" : "video");
        return v;
    }

    /** Duration in ms from the first mvhd box (timescale and duration, version 0 or 1). */
    private static long mp4Duration(byte[] b) {
        int at = new String(b, StandardCharsets.ISO_8859_1).indexOf("mvhd");
        if (at < 0) return 0;
        ByteBuffer box = ByteBuffer.wrap(b, at + 4, b.length - at - 4);
        boolean version1 = box.get() == 1;
        box.position(box.position() + (version1 ? 19 : 11));
        long timescale = box.getInt();
        long duration = version1 ? box.getLong() : box.getInt() & 0xFFFFFFFFL;
        return timescale == 0 ? 0 : duration * 1000 / timescale;
    }

    /** What a device's scanner answers for a path: the file's content URI, or null when it is not media. */
    static Uri uriFor(String path) {
        File f = new File(path);
        String mime = MIME.get(extension(f.getName()));
        if (!f.isFile() || mime == null) return null;
        return Uri.parse("content://media/external/" + (mime.startsWith("audio") ? "audio" : "video")
                + "/media/" + id(IDS, f.getAbsolutePath()));
    }

    private static String extension(String name) {
        return name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.US);
    }

    private static synchronized long id(Map<String, Long> ids, String key) {
        if (!ids.containsKey(key)) ids.put(key, ids.size() + 1L);
        return ids.get(key);
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // Always throws here, even for a row's own content URI, unlike the device's MediaStore,
        // which opens the media file behind it.
        throw new FileNotFoundException("No art or file for " + uri);
    }

    @Override
    public String getType(Uri uri) {
        // Always null here, whereas the device's MediaStore answers a MIME type for its media
        // URIs.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("insert " + uri);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("delete " + uri);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("update " + uri);
    }
}
