/*
 * Tests of the device-music tab (pager index 3, an LMListFragment), which lists MP3s under the
 * public Music directory grouped by folder. At the top level each row is a folder whose duration
 * field reads "Total file: n"; tapping one opens it, and isFolderOpen tells which level shows.
 * Inside a folder, row 0 carries the folder's name and count and tapping it returns to the top.
 * The tests expect two starting folders, two files in one and three in the other, and add files
 * with Host.writeMp3 followed by a menu refresh.
 */
package quabetro.freemusic.mp3musicdownload;

import android.Manifest;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;

import java.io.File;
import java.util.concurrent.Callable;

import host.Host;
import quabetro.freemusic.mp3musicdownload.activity.MainActivity;
import quabetro.freemusic.mp3musicdownload.activity.TagEditActivity;
import quabetro.freemusic.mp3musicdownload.fragments.LMListFragment;
import quabetro.freemusic.mp3musicdownload.module.BookMarks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static quabetro.freemusic.mp3musicdownload.LocalTest.playing;
import static quabetro.freemusic.mp3musicdownload.LocalTest.row;
import static quabetro.freemusic.mp3musicdownload.LocalTest.rows;
import static quabetro.freemusic.mp3musicdownload.LocalTest.showTab;
import static quabetro.freemusic.mp3musicdownload.LocalTest.text;

public class MyMusicTest extends AppTest {

    /**
     * The public Music directory, where the expected starting folders and every file added here
     * live.
     */
    private static File music() {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC);
    }

    /** The position of the row whose file_name is name. */
    private static int find(ListView list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (name.equals(text(row(list, i), R.id.file_name))) return i;
        }
        throw new AssertionError("no row " + name);
    }

    // Device music by folder; open a folder, edit tags, back row, back key, refresh, play
    @Test
    public void deviceMusicIsBrowsedByFolder() {
        MainActivity main = startMain();
        LMListFragment tab = (LMListFragment) main.getFragmentFromViewpager(3);
        ListView list = (ListView) tab.getView().findViewById(R.id.obs_list);
        // Two folders at first; their counts are looked up by name.
        until(rows(list, 2));
        assertEquals("Total file: 2", text(row(list, find(list, "Piano Evenings")), R.id.duration));
        int roadTrip = find(list, "Road Trip");
        assertEquals("Total file: 3", text(row(list, roadTrip), R.id.duration));

        // Opening the three-file folder gives four rows: row 0 with the folder's name, then its
        // three files.
        tapRow(list, roadTrip);
        until(rows(list, 4));
        assertEquals("Road Trip", text(row(list, 0), R.id.file_name));
        int motel = find(list, "Motel Neon");
        assertEquals("Mira Vale", text(row(list, motel), R.id.item_user));
        // image_next starts TagEditActivity with the track as a serialized BookMarks under
        // "music", whose path is the file inside the opened folder.
        row(list, motel).findViewById(R.id.image_next).performClick();
        Intent edit = shadowOf(app()).getNextStartedActivity();
        assertEquals(TagEditActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(new File(music(), "Road Trip/Motel Neon.mp3").getPath(), ((BookMarks) edit.getSerializableExtra("music")).path);

        // Row 0 leads back to the two folders.
        tapRow(list, 0);
        until(rows(list, 2));
        assertFalse(tab.isFolderOpen());

        // Makes tab 3 current before the back key, which the test expects to close this tab's open
        // folder.
        showTab(main, 3);
        tapRow(list, find(list, "Piano Evenings"));
        until(rows(list, 3));
        main.onBackPressed();
        until(rows(list, 2));
        assertFalse(tab.isFolderOpen());

        // A new one-file folder: refresh must rescan the disk to reach three folders, and opening
        // it gives row 0 plus the track at row 1, which is then played.
        File added = Host.writeMp3(new File(music(), "Late Set/Blue Hour.mp3"), "Blue Hour", "Ada Quay", "Late Set");
        shadowOf(main).clickMenuItem(R.id.action_refresh);
        until(rows(list, 3));
        int lateSet = find(list, "Late Set");
        assertEquals("Total file: 1", text(row(list, lateSet), R.id.duration));
        tapRow(list, lateSet);
        until(rows(list, 2));
        list.performItemClick(row(list, 1), 1, 1);
        until(playing(added.getPath()));
    }

    // An opened folder lists its own files only, as its "Total file" count says
    @Test
    public void anOpenedFolderListsOnlyItsOwnFiles() {
        // One file placed directly in Music and one in a folder whose name starts with "Road
        // Trip"; with the two starting folders the top level holds four rows.
        Host.writeMp3(new File(music(), "Loose Track.mp3"), "Loose Track", "Ada Quay", "Singles");
        Host.writeMp3(new File(music(), "Road Trip 2/Encore.mp3"), "Encore", "The Lowlands", "Road Trip 2");
        MainActivity main = startMain();
        final LMListFragment tab = (LMListFragment) main.getFragmentFromViewpager(3);
        ListView list = (ListView) tab.getView().findViewById(R.id.obs_list);
        until(rows(list, 4));
        // Shared by both opens, so each size check runs only after the folder level is showing.
        Callable<Boolean> open = new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return tab.isFolderOpen();
            }
        };

        // The loose file shows under a folder named "Music"; opened, it must hold row 0 plus that
        // one file, not the files of the subfolders.
        tapRow(list, find(list, "Music"));
        until(open);
        assertEquals("Total file: 1", text(row(list, 0), R.id.duration));
        assertEquals(2, list.getAdapter().getCount());

        tapRow(list, 0);
        // The "Road Trip" folder must list row 0 plus its own three files, without the file in
        // "Road Trip 2" that shares its name prefix.
        tapRow(list, find(list, "Road Trip"));
        until(open);
        assertEquals(4, list.getAdapter().getCount());
    }

    // A rescan that ends after its tab's view is gone (the screen was recreated) is dropped
    @Test
    public void aRescanEndingAfterItsViewIsGoneIsDropped() {
        // Refresh starts a rescan, then recreate discards the tab's view before it ends; there is
        // no assertion, so the test passes when settling the late result throws nothing.
        MainActivity main = startMain();
        showTab(main, 3);
        shadowOf(main).clickMenuItem(R.id.action_refresh);
        main.recreate();
        Host.settle();
    }

    // Without storage permission: the tab says so, and its button asks before loading
    @Test
    public void withoutPermissionTheTabAsksBeforeListing() {
        // Empties each starting folder, so the list can only show what is written after permission
        // is granted.
        for (File folder : music().listFiles()) {
            for (File f : folder.listFiles()) f.delete();
        }
        // Both storage permissions are denied before the activity starts, so the tab opens on
        // need_permission with its action button visible.
        shadowOf(app()).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity main = startMain();
        View tab = main.getFragmentFromViewpager(3).getView();
        assertTrue(tab.findViewById(R.id.no_data).isShown());
        assertEquals(main.getString(R.string.need_permission), text(tab, R.id.empty_msg));
        assertTrue(tab.findViewById(R.id.empty_msg_action).isShown());

        // Only write permission is granted before the button press; the tab must then load and
        // show the single new folder and hide no_data.
        Host.writeMp3(new File(music(), "Late Set/Blue Hour.mp3"), "Blue Hour", "Ada Quay", "Late Set");
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        tab.findViewById(R.id.empty_msg_action).performClick();
        ListView list = (ListView) tab.findViewById(R.id.obs_list);
        until(rows(list, 1));
        assertEquals("Late Set", text(row(list, 0), R.id.file_name));
        assertFalse(tab.findViewById(R.id.no_data).isShown());
    }
}
