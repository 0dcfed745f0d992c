package quabetro.freemusic.mp3musicdownload;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.Callable;

import download.manager.arc.DownloadManager.DownloadBind;
import download.manager.arc.DownloadManager.ui.activity.AppListActivity;
import host.Host;
import quabetro.freemusic.mp3musicdownload.activity.MainActivity;
import quabetro.freemusic.mp3musicdownload.activity.TagEditActivity;
import quabetro.freemusic.mp3musicdownload.module.BookMarks;
import quabetro.freemusic.mp3musicdownload.utils.MPDPrefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DownloadTest extends AppTest {

    /**
     * A streamed ccmixter track by the same artist; only the name and file part of the URL vary.
     */
    static BookMarks track(String name, String file) {
        return new BookMarks(name, "http://ccmixter.org/content/mira_vale/mira_vale_-_" + file, "Mira Vale", "81.4 KB",
                "Attribution (3.0)", "http://creativecommons.org/licenses/by/3.0/", "", "mp3");
    }

    static void tapButton(int text) {
        for (View view : SearchTest.views(ShadowDialog.getLatestDialog().getWindow().getDecorView())) {
            // Matched by prefix because the download button carries the size after its label, as
            // in "Download  81.4 KB".
            if (view instanceof Button && ((Button) view).getText().toString().startsWith(app().getString(text))) {
                view.performClick();
                Host.settle();
                return;
            }
        }
        // No button with that label in the latest dialog fails the test.
        throw new AssertionError("no button " + app().getString(text));
    }

    static File untilDownloaded(String name) {
        final File file = new File(DownloadBind.getFolderPath(app()), name);
        until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Complete only when the length equals the host's mp3, so a partial file or the
                // 3-byte placeholder below does not count.
                return file.length() == Host.mp3().length;
            }
        });
        return file;
    }

    /** Opens the downloads screen from the drawer and taps the named download, which must be in that state. */
    static void tapDownload(MainActivity main, String name, String state) {
        Intent intent = NavigationTest.drawer(main, R.id.nav_download);
        assertEquals(AppListActivity.class.getName(), intent.getComponent().getClassName());
        // The drawer marks the launch with the fromac extra set to true.
        assertTrue(intent.getBooleanExtra("fromac", false));
        AppListActivity screen = Robolectric.buildActivity(AppListActivity.class, intent).setup().get();
        // The screen's list is the first child of its content view.
        ListView list = (ListView) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        for (int i = 0; i < list.getCount(); i++) {
            // A row matches only when its texts are exactly the name and the state.
            if (SearchTest.texts(list.getAdapter().getView(i, null, list)).equals(Arrays.asList(name, state))) {
                tapRow(list, i);
                return;
            }
        }
        throw new AssertionError(name + " is not " + state);
    }

    // Download in the info dialog writes the file under a safe name, asks about an existing one,
    // waits in the drawer's downloads screen when auto download is off
    @Test
    public void downloadFromTheInfoDialog() throws Exception {
        MainActivity main = startMain();
        ListView list = SearchTest.search(main, "rain");
        assertEquals("Neon Rain", SearchTest.row(list, 0));
        // The row's next arrow opens the info dialog for that track.
        list.getAdapter().getView(0, null, list).findViewById(R.id.image_next).performClick();
        tapButton(R.string.action_download);
        untilDownloaded("Neon Rain.mp3");
        tapDownload(main, "Neon Rain.mp3", "done");

        BookMarks track = track("Night/Drive: Live?", "night_drive.mp3");
        main.showInfo(track, true);
        tapButton(R.string.action_download);
        // '/', ':' and '?' each become '_' while the space is kept: "Night/Drive: Live?" is saved
        // as "Night_Drive_ Live_.mp3".
        File clean = untilDownloaded("Night_Drive_ Live_.mp3");
        // A 3-byte file makes an overwrite easy to detect.
        Files.write(clean.toPath(), "old".getBytes());
        main.showInfo(track, true);
        tapButton(R.string.action_download);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        // An existing file brings up a question titled with the name without its extension, and
        // the file stays untouched until it is answered.
        assertEquals("Night_Drive_ Live_", shadowOf(ask).getTitle().toString());
        assertEquals(3, clean.length());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        untilDownloaded("Night_Drive_ Live_.mp3");

        // With auto download off the track is only queued; tapping it in the downloads screen
        // starts the transfer.
        MPDPrefs.setSetting(app(), app().getString(R.string.s_key_dwn), false);
        main.showInfo(track("Later Drive", "night_drive.mp3"), true);
        tapButton(R.string.action_download);
        assertFalse(new File(DownloadBind.getFolderPath(app()), "Later Drive.mp3").exists());
        tapDownload(main, "Later Drive.mp3", "waiting");
        untilDownloaded("Later Drive.mp3");
    }

    // The info dialog shows the details; licence link for a stream, Edit for a local file, Download when asked
    @Test
    public void trackInfoOffersTheFittingAction() {
        MainActivity main = startMain();
        BookMarks streamed = track("Night Drive", "night_drive.mp3");
        streamed.category = "chill";
        main.showInfo(streamed, false);
        // Dialog texts in order: title, details, the licence button and cancel.
        assertEquals(Arrays.asList("Night Drive", "Artist:  Mira Vale\nLicense:  Attribution (3.0)\n" + streamed.licenseLink
                + "\nSize:  81.4 KB\nFormat:  mp3\nCategory:  chill", app().getString(R.string.info_i_license),
                app().getString(R.string.cancel)), SearchTest.dialogTexts());
        tapButton(R.string.info_i_license);
        Intent link = shadowOf(app()).getNextStartedActivity();
        // The licence button opens the licence link in a viewer.
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals(streamed.licenseLink, link.getDataString());

        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC),
                "Piano Evenings/Candle Waltz.mp3");
        main.showInfo(new BookMarks("Candle Waltz", file.getPath(), "Lena Holt", "81.4 KB", "", "", "", "mp3"), false);
        // A local path yields a Path line and an Edit button instead of the licence.
        assertTrue(SearchTest.dialogTexts().get(1).startsWith("Path:  " + file.getPath() + "\n"));
        tapButton(R.string.edit);
        Intent edit = shadowOf(app()).getNextStartedActivity();
        assertEquals(TagEditActivity.class.getName(), edit.getComponent().getClassName());
        // Edit passes the track to TagEditActivity as the "music" extra.
        assertEquals(file.getPath(), ((BookMarks) edit.getSerializableExtra("music")).path);

        // Asking for download adds a third button labelled with the track's size.
        main.showInfo(streamed, true);
        assertEquals(app().getString(R.string.action_download) + "  81.4 KB", SearchTest.dialogTexts().get(2));
    }
}
