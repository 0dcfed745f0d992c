/*
 * Robolectric tests of the downloads tab (pager index 2), plus the static helpers playing, rows,
 * row, text and showTab that other test classes import. The test writes an MP3 into the app's
 * download folder and saves a BookMarks row with the same path. Deleting the list row can then be
 * checked against both the file and the bookmark table. Once the list is empty, a second file is
 * written and the menu refresh must list it. Tapping that row must lead the player service to
 * report the path as playing.
 */
package quabetro.freemusic.mp3musicdownload;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.concurrent.Callable;

import download.manager.arc.DownloadManager.DownloadBind;
import host.Host;
import quabetro.freemusic.mp3musicdownload.activity.MainActivity;
import quabetro.freemusic.mp3musicdownload.module.BookMarks;
import quabetro.freemusic.mp3musicdownload.musicservice.PlayerService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LocalTest extends AppTest {

    /** PlayerService, asked as MainActivity asks it on resume, reports the file at path as playing. */
    static Callable<Boolean> playing(final String path) {
        // Each call asks the service for a fresh info broadcast, then scans every broadcast
        // recorded so far, so an earlier matching one also counts. The check holds once any
        // GUI_UPDATE_ACTION carries this path as URL_EXTRA with PLAY_ACTION true.
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                PlayerService.startActionSendInfoBroadcast(app());
                for (Intent i : shadowOf(app()).getBroadcastIntents()) {
                    if ("GUI_UPDATE_ACTION".equals(i.getAction()) && path.equals(i.getStringExtra("URL_EXTRA"))
                            && i.getBooleanExtra("PLAY_ACTION", false)) return true;
                }
                return false;
            }
        };
    }

    /**
     * True only once an adapter is set and holds exactly count rows, so a list with extra rows
     * keeps the wait going as much as a short one.
     */
    static Callable<Boolean> rows(final ListView list, final int count) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter() != null && list.getAdapter().getCount() == count;
            }
        };
    }

    /**
     * Builds a fresh view from the adapter with no recycled view, so text is read from the
     * adapter's current data at that position.
     */
    static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Selects the tab and settles pending work, as the menu refresh clicks that follow in these
     * tests expect.
     */
    static void showTab(MainActivity main, int tab) {
        ((ViewPager) main.findViewById(R.id.view_pager)).setCurrentItem(tab);
        Host.settle();
    }

    // The Local tab lists, deletes (file, favourite, row), refreshes and plays the downloads
    @Test
    public void downloadsAreListedDeletedRefreshedAndPlayed() {
        // The file and a bookmark holding its path are both created, so the delete below can be
        // checked against the disk and the table.
        File folder = new File(DownloadBind.getFolderPath(app()));
        File song = Host.writeMp3(new File(folder, "Harbor Lights.mp3"), "Harbor Lights", "Sea Band", "Coast");
        new BookMarks("Harbor Lights", song.getPath(), "Sea Band", "", "", "", "", "mp3").save();

        MainActivity main = startMain();
        View tab = main.getFragmentFromViewpager(2).getView();
        ListView list = (ListView) tab.findViewById(R.id.obs_list);
        until(rows(list, 1));
        assertEquals("Harbor Lights", text(row(list, 0), R.id.file_name));
        assertEquals("Sea Band", text(row(list, 0), R.id.item_user));

        // The row's image_next asks first: the file must still exist while the dialog shows.
        row(list, 0).findViewById(R.id.image_next).performClick();
        AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(warning.isShowing());
        assertTrue(song.exists());
        // Confirming removes the file, leaves no BookMarks rows and no list rows, and switches the
        // tab to its no_downloads message.
        warning.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.settle();
        assertFalse(song.exists());
        assertTrue(BookMarks.listAll(BookMarks.class).isEmpty());
        assertEquals(0, list.getAdapter().getCount());
        assertTrue(tab.findViewById(R.id.no_data).isShown());
        assertEquals(main.getString(R.string.no_downloads), text(tab, R.id.empty_msg));

        // Written after the delete, so it can only appear through the refresh; showTab makes tab 2
        // current first.
        File next = Host.writeMp3(new File(folder, "Night Ferry.mp3"), "Night Ferry", "Sea Band", "Coast");
        showTab(main, 2);
        shadowOf(main).clickMenuItem(R.id.action_refresh);
        until(rows(list, 1));
        assertEquals("Night Ferry", text(row(list, 0), R.id.file_name));

        // The wait ends only when the service reports this file's path playing.
        list.performItemClick(row(list, 0), 0, 0);
        until(playing(next.getPath()));
    }
}
