/*
 * Tests favourites, which are BookMarks rows kept by Sugar and listed in the main screen's second
 * tab. heart taps the player panel's bookmark button and returns the single toast that tap shows.
 * stored reads the rows straight from the database. The tests cover adding, removing, surviving a
 * restart and refreshing after an outside save. They also check the 50-entry cap and the edge
 * rules of BListFragment's next and previous.
 */
package quabetro.freemusic.mp3musicdownload;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import host.Host;
import quabetro.freemusic.mp3musicdownload.activity.MainActivity;
import quabetro.freemusic.mp3musicdownload.fragments.BListFragment;
import quabetro.freemusic.mp3musicdownload.module.BookMarks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

public class FavouritesTest extends AppTest {

    static ListView favourites(MainActivity main) {
        // The favourites tab is page 1 of the pager.
        return NavigationTest.list(main, 1);
    }

    static String heart(MainActivity main) {
        // Counting toasts first proves that the tap showed exactly one.
        int toasts = ShadowToast.shownToastCount();
        main.findViewById(R.id.pan_bookmark).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        return ShadowToast.getTextOfLatestToast();
    }

    static List<BookMarks> stored() {
        return BookMarks.listAll(BookMarks.class);
    }

    // The heart adds and removes a favourite, kept by Sugar and listed in the tab; tap plays; refresh
    @Test
    public void heartKeepsFavourites() {
        MainActivity main = startMain();
        PlaybackTest.play(main, SearchTest.search(main, "rain"), 0);
        assertEquals(app().getString(R.string.book_saved), heart(main));
        assertEquals(1, stored().size());
        assertEquals("Neon Rain", stored().get(0).name);
        assertEquals(1, favourites(main).getCount());
        // A second tap on the same track removes it and shows the tab's empty view.
        assertEquals(app().getString(R.string.book_removed), heart(main));
        assertEquals(0, stored().size());
        assertEquals(View.VISIBLE, SearchTest.tab(main, 1, R.id.empty_list_b).getVisibility());
        assertEquals(0, favourites(main).getAdapter().getCount());
        assertEquals(app().getString(R.string.book_saved), heart(main));

        // the app starts again
        Host.stopServices();
        // Stopping services and building a new activity stands in for a restart; the favourite
        // comes back from the database.
        main.finish();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Host.settle();
        assertEquals(1, favourites(main).getCount());
        PlaybackTest.play(main, favourites(main), 0);
        assertEquals("Neon Rain", PlaybackTest.text(main, R.id.pan_name));

        // Saved directly to the database, so the tab shows it only after the refresh action; the
        // rows load asynchronously, hence until.
        new BookMarks("Summer Funk", "http://ccmixter.org/content/groove_unit/groove_unit_-_summer_funk.mp3",
                "Groove Unit", "81.4 KB", "", "", "", "mp3").save();
        ((ViewPager) main.findViewById(R.id.view_pager)).setCurrentItem(1);
        shadowOf(main).clickMenuItem(R.id.action_refresh);
        until(LocalTest.rows(favourites(main), 2));
    }

    // At most 50 favourites; next / previous stop at the list's ends and at an entry without a path
    @Test
    public void fiftyAtMostAndListEdges() {
        // The store is filled to the 50 cap before the app starts.
        for (int i = 0; i < 50; i++) {
            new BookMarks("Saved " + i, "http://example.org/" + i + ".mp3", "", "", "", "", "", "mp3").save();
        }
        MainActivity main = startMain();
        SearchTest.search(main, "rain").performItemClick(null, 0, 0);
        // The 51st favourite is refused, and the message's mix_item placeholder is replaced by 50.
        assertEquals(app().getString(R.string.book_overloaded).replace("mix_item", "50"), heart(main));
        assertEquals(50, stored().size());

        ArrayList<BookMarks> three = new ArrayList<>(stored().subList(0, 3));
        // Index 2 is the last of three and index 0 the first, so neither can move further.
        assertFalse(BListFragment.nextMusic(three, 2));
        assertFalse(BListFragment.previousMusic(three, 0));
        // An empty path at index 0 blocks moving back from index 1.
        three.get(0).path = "";
        assertFalse(BListFragment.previousMusic(three, 1));
    }
}
