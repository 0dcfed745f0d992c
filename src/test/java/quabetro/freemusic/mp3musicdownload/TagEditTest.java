/*
 * Opens TagEditActivity on an MP3 file passed as a BookMarks extra. It checks that the fields show
 * the file's ID3v2 title, artist and album, and that saving writes them into the file. open builds
 * and settles the activity for a file. save types values, clicks save and expects the editor to
 * finish with the saved toast. assertTags rereads the file from disk with mp3agic, so it sees what
 * was actually written.
 */
package quabetro.freemusic.mp3musicdownload;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.widget.EditText;

import com.mpatric.mp3agic.ID3v2;
import com.mpatric.mp3agic.Mp3File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import host.Host;
import quabetro.freemusic.mp3musicdownload.activity.TagEditActivity;
import quabetro.freemusic.mp3musicdownload.module.BookMarks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class TagEditTest extends AppTest {

    private static Activity open(File file) {
        // Only the name, path and the mp3 format are filled; the other fields are empty.
        BookMarks music = new BookMarks(file.getName(), file.getPath(), "", "", "", "", "", "mp3");
        Intent intent = new Intent(app(), TagEditActivity.class).putExtra("music", music);
        Activity activity = Robolectric.buildActivity(TagEditActivity.class, intent).setup().get();
        Host.settle();
        return activity;
    }

    private static EditText field(Activity activity, int id) {
        return (EditText) activity.findViewById(id);
    }

    private static void save(Activity editor, String title, String artist, String album) {
        field(editor, R.id.tag_title).setText(title);
        field(editor, R.id.tag_artist).setText(artist);
        field(editor, R.id.tag_album).setText(album);
        editor.findViewById(R.id.tag_save).performClick();
        Host.settle();
        assertTrue(editor.isFinishing());
        assertEquals(app().getString(R.string.tag_saved), ShadowToast.getTextOfLatestToast());
    }

    private static void assertTags(File file, String title, String artist, String album) throws Exception {
        // Opens a new Mp3File each time, so the check reads the bytes on disk rather than the
        // editor's state.
        ID3v2 tag = new Mp3File(file.getPath()).getId3v2Tag();
        assertEquals(title, tag.getTitle());
        assertEquals(artist, tag.getArtist());
        assertEquals(album, tag.getAlbum());
    }

    // A device MP3's title, artist and album are shown and saved into the file
    @Test
    public void tagsAreShownAndSavedIntoTheFile() throws Exception {
        // One of the tagged tracks Host.install writes under the Music folder.
        File song = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), "Piano Evenings/Candle Waltz.mp3");
        Activity editor = open(song);
        assertEquals("Candle Waltz", field(editor, R.id.tag_title).getText().toString());
        assertEquals("Lena Holt", field(editor, R.id.tag_artist).getText().toString());
        assertEquals("Piano Evenings", field(editor, R.id.tag_album).getText().toString());

        save(editor, "Candle Waltz (live)", "Lena Holt Trio", "Live Evenings");
        assertTags(song, "Candle Waltz (live)", "Lena Holt Trio", "Live Evenings");
    }

    // An untagged MP3 gets its first tag; a file cut off below an ID3v1 tag's 128 bytes is refused
    @Test
    public void untaggedFilesAreTaggedAndUnreadableOnesRefused() throws Exception {
        File untagged = new File(app().getExternalFilesDir(null), "untagged.mp3");
        // Host.mp3 has no tags, so the fields start empty and saving creates the first ID3v2 tag.
        Files.write(untagged.toPath(), Host.mp3());
        Activity editor = open(untagged);
        assertEquals("", field(editor, R.id.tag_title).getText().toString());
        save(editor, "First Light", "Ada Quay", "Dawn");
        assertTags(untagged, "First Light", "Ada Quay", "Dawn");

        File cutOff = new File(app().getExternalFilesDir(null), "notes.mp3");
        // Nine bytes is shorter than the 128 bytes of an ID3v1 tag, so the editor closes at once
        // and shows the unreadable toast.
        Files.write(cutOff.toPath(), new byte[9]);
        assertTrue(open(cutOff).isFinishing());
        assertEquals(app().getString(R.string.tag_unreadable), ShadowToast.getTextOfLatestToast());
    }
}
