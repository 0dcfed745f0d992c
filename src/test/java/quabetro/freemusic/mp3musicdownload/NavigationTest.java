/*
 * Tests of MainActivity's pager, navigation drawer, menu refresh and back key. The first test
 * checks the four tabs' titles and fragment classes and that refreshing the search tab makes one
 * more API call. It then switches to tabs 1 to 3 through the drawer, refreshing each and waiting
 * for row counts that match data written just before. The settings, share and rate items are
 * checked by the intent each starts. The second test stacks a paused track, an open folder and an
 * open drawer, then presses back repeatedly, expecting each press to remove one layer in a fixed
 * order until the exit dialog finishes the activity.
 */
package quabetro.freemusic.mp3musicdownload;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.time.Duration;

import download.manager.arc.DownloadManager.DownloadBind;
import host.Host;
import quabetro.freemusic.mp3musicdownload.activity.MainActivity;
import quabetro.freemusic.mp3musicdownload.activity.Search_SettingsActivity;
import quabetro.freemusic.mp3musicdownload.fragments.BListFragment;
import quabetro.freemusic.mp3musicdownload.fragments.DListFragment;
import quabetro.freemusic.mp3musicdownload.fragments.LMListFragment;
import quabetro.freemusic.mp3musicdownload.fragments.MListFragment;
import quabetro.freemusic.mp3musicdownload.module.BookMarks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class NavigationTest extends AppTest {

    static ViewPager pager(MainActivity main) {
        return (ViewPager) main.findViewById(R.id.view_pager);
    }

    /**
     * Performs the drawer item as a tap would, settles, and returns the next started activity,
     * which is null for items that only switch tabs.
     */
    static Intent drawer(MainActivity main, int item) {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        Host.settle();
        return shadowOf(app()).getNextStartedActivity();
    }

    /** Draws the screen for a second of frames, as a device does, so that the drawer's slide runs. */
    static void frames(MainActivity main) {
        // Draws into an offscreen bitmap the size of the decor view; 60 steps of 16 ms of
        // main-looper time make 960 ms, about one second.
        View screen = main.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            screen.draw(canvas);
        }
    }

    /**
     * Finds a tab's obs_list through SearchTest.tab.
     */
    static ListView list(MainActivity main, int tab) {
        return (ListView) SearchTest.tab(main, tab, R.id.obs_list);
    }


    // Four tabs in order; the drawer switches tabs and opens settings, share and the store page; refresh reloads a tab
    @Test
    public void tabsDrawerAndRefresh() {
        MainActivity main = startMain();
        int[] titles = {R.string.action_music, R.string.action_bookmark, R.string.action_local, R.string.action_my_music};
        Class<?>[] tabs = {MListFragment.class, BListFragment.class, DListFragment.class, LMListFragment.class};
        assertEquals(4, pager(main).getAdapter().getCount());
        for (int i = 0; i < 4; i++) {
            assertEquals(app().getString(titles[i]), pager(main).getAdapter().getPageTitle(i));
            assertEquals(tabs[i], main.getFragmentFromViewpager(i).getClass());
        }
        // The search tab's refresh must add exactly one entry to SearchTest.apiCalls.
        int calls = SearchTest.apiCalls().size();
        shadowOf(main).clickMenuItem(R.id.action_refresh);
        Host.settle();
        assertEquals(calls + 1, SearchTest.apiCalls().size());

        // One bookmark, one download and one new Music folder, so each of tabs 1 to 3 has
        // something its refresh must show.
        new BookMarks("Summer Funk", "http://ccmixter.org/content/groove_unit/groove_unit_-_summer_funk.mp3",
                "Groove Unit", "81.4 KB", "", "", "", "mp3").save();
        Host.writeMp3(new File(DownloadBind.getFolderPath(app()), "Local Tune.mp3"), "Local Tune", "Me", "Mine");
        File music = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC);
        Host.writeMp3(new File(music, "Voice Notes/Memo.mp3"), "Memo", "Me", "Notes");
        int[] items = {R.id.nav_bookmarks, R.id.nav_folder, R.id.nav_my_music};
        // Tab 3's target is read from its rows before any refresh, so the expected rise comes from
        // the files written just above.
        int[] counts = {1, 1, list(main, 3).getAdapter().getCount() + 2};
        for (int i = 0; i < 3; i++) {
            // Item i moves the pager to tab i + 1, and the refresh then reloads that tab.
            drawer(main, items[i]);
            assertEquals(i + 1, pager(main).getCurrentItem());
            shadowOf(main).clickMenuItem(R.id.action_refresh);
            until(LocalTest.rows(list(main, i + 1), counts[i]));
        }
        drawer(main, R.id.nav_music);
        assertEquals(0, pager(main).getCurrentItem());

        // Settings starts its activity; share starts a chooser wrapping a text intent that holds
        // this package's id; rate opens the store details URI for this package.
        assertEquals(Search_SettingsActivity.class.getName(), drawer(main, R.id.nav_settings).getComponent().getClassName());
        Intent share = drawer(main, R.id.nav_share);
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        Intent text = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(text.getStringExtra(Intent.EXTRA_TEXT).contains("id=" + app().getPackageName()));
        Intent rate = drawer(main, R.id.nav_rate);
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("market://details?id=" + app().getPackageName(), rate.getDataString());
    }

    // Back closes the drawer, then the open folder, then goes to the first tab, hides the panel, asks to exit
    @Test
    public void backStepsOut() {
        // One download gives tab 2 a row to play; the panel button then pauses it, leaving the
        // panel showing with nothing playing.
        Host.writeMp3(new File(DownloadBind.getFolderPath(app()), "Local Tune.mp3"), "Local Tune", "Me", "Mine");
        MainActivity main = startMain();
        pager(main).setCurrentItem(2);
        until(LocalTest.rows(list(main, 2), 1));
        PlaybackTest.play(main, list(main, 2), 0);
        main.findViewById(R.id.pan_play).performClick();
        PlaybackTest.untilPlaying(main, null, false);

        pager(main).setCurrentItem(3);
        // Tapping the first My Music row opens a folder, which back must close later.
        tapRow(list(main, 3), 0);
        LMListFragment myMusic = (LMListFragment) main.getFragmentFromViewpager(3);
        assertTrue(myMusic.isFolderOpen());
        DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START);
        // The drawer slides only as frames are drawn, so its open state is checked after a second
        // of frames.
        frames(main);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));

        // Back steps: close the drawer while the folder stays open, close the folder while still
        // on tab 3, go to tab 0, hide the panel and show fab_player, then show the exit dialog,
        // whose confirm finishes the activity.
        main.onBackPressed();
        frames(main);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertTrue(myMusic.isFolderOpen());
        main.onBackPressed();
        assertFalse(myMusic.isFolderOpen());
        assertEquals(3, pager(main).getCurrentItem());
        main.onBackPressed();
        assertEquals(0, pager(main).getCurrentItem());
        assertTrue(main.isPlayerPanelShowing());
        main.onBackPressed();
        assertFalse(main.isPlayerPanelShowing());
        assertEquals(View.VISIBLE, main.findViewById(R.id.fab_player).getVisibility());

        main.onBackPressed();
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(exit.isShowing());
        exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.settle();
        assertTrue(main.isFinishing());
    }
}
