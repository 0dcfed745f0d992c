/*
 * Tests the console helpers against files on the emulated storage. The video and music loaders run
 * in the background and signal their end through Done, which waitFor polls. Other tests cover the
 * rename dialog, which keeps a file's extension, and PermissionDialogActivity, whose result
 * follows only its major permissions. Pure helpers for formatting times and reading extensions are
 * checked as well. The music test counts the folder it writes together with the music the host
 * installs.
 */
package quabetro.freemusic.mp3musicdownload;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.os.Parcel;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

import host.Host;
import quabetro.freemusic.mp3musicdownload.console.BaseFileLoader;
import quabetro.freemusic.mp3musicdownload.console.FileUtil;
import quabetro.freemusic.mp3musicdownload.console.GetMusicFiles;
import quabetro.freemusic.mp3musicdownload.console.GetVideoFiles;
import quabetro.freemusic.mp3musicdownload.console.MusicObject;
import quabetro.freemusic.mp3musicdownload.console.PermissionDialogActivity;
import quabetro.freemusic.mp3musicdownload.module.BookMarks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ConsoleTest extends AppTest {

    /** Hears the loader's end on the main thread. */
    private static class Done implements BaseFileLoader.onTaskNotify {
        /**
         * Set by onPostNotify and only read through until, which polls it for up to ten seconds.
         */
        boolean posted;

        public void onPostNotify() {
            posted = true;
        }

        public void onPreNotify() {
        }

        public void onCancelNotify() {
        }

        public void onRunningNotify() {
        }
    }

    // Videos listed from MediaStore
    @Test
    public void videosAreListedWithTheirLength() throws Exception {
        File movies = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
        // The public movies folder may not exist yet in a fresh sandbox.
        movies.mkdirs();
        File trip = new File(movies, "Trip.mp4");
        // A 125000 ms clip lasts 125 s, which is shown below as 00:02:05.
        Files.write(trip.toPath(), Host.mp4(125000));
        Files.write(new File(movies, "Blink.mp4").toPath(), Host.mp4(1500));

        GetVideoFiles videos = new GetVideoFiles(activity());
        Done done = new Done();
        videos.executeForData("", "", done);
        waitFor(done);
        // The 1.5-second clip is left out, so only Trip is listed.
        assertEquals(1, videos.getAllFiles().size());
        MusicObject video = videos.getAllFiles().get(0);
        assertEquals("Trip.mp4", video.getFileName());
        assertEquals(trip.getPath(), video.getFilePath());
        assertEquals("00:02:05", video.getDuration());
    }

    // A file renamed through the dialog keeps its extension
    @Test
    public void renameDialogKeepsTheExtension() {
        Activity activity = activity();
        File roadTrip = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), "Road Trip");
        File song = new File(roadTrip, "Highway Sun.mp3");
        MusicObject object = new MusicObject(null, "Highway Sun", "The Lowlands", "", song.getPath());

        // This name is refused with a toast, and the original file stays where it was.
        rename(object, activity, "Dust and Chrome");
        assertEquals("File name exist or Invalid Name..", ShadowToast.getTextOfLatestToast());
        assertTrue(song.exists());

        // The accepted name gets the old .mp3 extension appended, and the old file is gone.
        rename(object, activity, "Sunny Highway");
        assertFalse(song.exists());
        assertTrue(new File(roadTrip, "Sunny Highway.mp3").exists());
    }

    // The permission screen asks for what its intent names
    @Test
    public void permissionScreenAsksAndReturnsOk() {
        // With a single argument the one permission is both the full list and the major list.
        PermissionDialogActivity screen = askFor(Manifest.permission.RECORD_AUDIO);
        ShadowActivity.PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
        assertEquals(Arrays.asList(Manifest.permission.RECORD_AUDIO), Arrays.asList(request.requestedPermissions));
        shadowOf(app()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // Calling the callback directly stands in for the system's answer; the grant comes first
        // so the app's own permission check agrees with the results array.
        screen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }

    @Test
    public void permissionResultDependsOnTheMajorOnes() {
        shadowOf(app()).denyPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
        PermissionDialogActivity screen = askFor(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
        ShadowActivity.PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
        screen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        // With both permissions denied the screen returns RESULT_CANCELED.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());

        screen = askFor(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
        request = shadowOf(screen).getLastRequestedPermission();
        shadowOf(app()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        screen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        // The major permission granted and the other denied is enough for RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());

        screen = askFor(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // For these permissions no request is made at all, and the screen finishes at once with
        // RESULT_OK.
        assertNull(shadowOf(screen).getLastRequestedPermission());
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }

    @Test
    public void timeAndExtensionHelpers() {
        // Input is in seconds: 3725 s = 1 h 2 min 5 s, and 90000 s shows as 25 hours, so hours do
        // not wrap at 24.
        assertEquals("00:00:00", FileUtil.convertTime(0));
        assertEquals("00:00:09", FileUtil.convertTime(9));
        assertEquals("01:02:05", FileUtil.convertTime(3725));
        assertEquals("25:00:00", FileUtil.convertTime(90000));
        // Position and total are formatted the same way and joined by a slash.
        assertEquals("00:01:05/01:02:05", FileUtil.getDurationString(65, 3725));
        assertEquals("mp3", FileUtil.getFileExt("/sdcard/Music/Road Trip/Highway Sun.mp3"));
        // A name without a dot comes back whole.
        assertEquals("song", FileUtil.getFileExt("song"));
    }

    @Test
    public void deviceMusicIsGroupedByFolderAndFiltered() {
        File device = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC);
        File roadTrip = new File(device, "Road Trip");
        Host.writeMp3(new File(roadTrip, "Encore.mp3"), "Encore (Live)", "The Lowlands", "Road Trip");
        GetMusicFiles music = new GetMusicFiles(activity());
        Done done = new Done();
        music.executeForData("", "", done);
        waitFor(done);
        // The written Encore plus the host's installed music make six files.
        assertEquals(6, music.getAllFiles().size());

        HashMap<String, ArrayList<MusicObject>> folders = music.getAllListByFolder();
        assertEquals(2, folders.size());
        // Folder keys are the folder path, "@#" and the folder's name.
        assertEquals(4, folders.get(roadTrip.getPath() + "@#Road Trip").size());
        assertEquals(2, folders.get(new File(device, "Piano Evenings").getPath() + "@#Piano Evenings").size());
        // The second grouping is keyed by the bare path instead.
        HashMap<String, ArrayList<BookMarks>> paths = music.getAllListByFolderB();
        assertEquals(2, paths.size());
        assertEquals(4, paths.get(roadTrip.getPath()).size());

        // Matching ignores case, so "hIGHWAY" finds Highway Sun.
        List<MusicObject> found = music.getAllFilesByfilter("hIGHWAY");
        assertEquals(1, found.size());
        assertEquals("Highway Sun", found.get(0).getFileName());
        // passed on as a Serializable extra, a song is written whole
        Parcel parcel = Parcel.obtain();
        parcel.writeSerializable(found.get(0));
        parcel.setDataPosition(0);
        assertEquals(found.get(0).getFilePath(), ((MusicObject) parcel.readSerializable()).getFilePath());
        // An unbalanced "(" still matches and ".*" matches nothing, so the filter is plain text
        // rather than a regular expression.
        assertEquals("Encore (Live)", music.getAllFilesByfilter("(LIVE").get(0).getFileName());
        assertEquals(0, music.getAllFilesByfilter(".*").size());
        // An empty filter returns every file.
        assertEquals(6, music.getAllFilesByfilter("").size());
    }

    private static Activity activity() {
        // A bare activity is enough as the context the loaders and dialog need.
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    private static void waitFor(final Done done) {
        until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return done.posted;
            }
        });
    }

    private static void rename(MusicObject object, Activity activity, String newName) {
        FileUtil.renameDialog(object, activity);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog's view is the EditText, filled with the name without its extension.
        EditText input = (EditText) shadowOf(dialog).getView();
        assertEquals("Highway Sun", input.getText().toString());
        input.setText(newName);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the work the positive button posts before the caller checks the files.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static PermissionDialogActivity askFor(String major, String... all) {
        // When only the major permission is given it is also the full list.
        Intent intent = new Intent(app(), PermissionDialogActivity.class)
                .putExtra(PermissionDialogActivity.TAG_PERMISSION, all.length == 0 ? new String[]{major} : all)
                .putExtra(PermissionDialogActivity.TAG_MAJOR_PERMISSION, new String[]{major});
        return Robolectric.buildActivity(PermissionDialogActivity.class, intent).setup().get();
    }
}
