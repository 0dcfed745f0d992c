/*
 * Drives the search tab of the main screen through Robolectric and checks which ccMixter or
 * Jamendo API URLs the app requests and what rows it shows. Helpers find views in pager page 0 and
 * filter Host.requests down to API calls. lastPage reads the paging number from the newest call.
 * Each action ends with Host.settle, so answers have arrived before a test asserts. search
 * confirms a keyword repeatedly until the first page is requested. Settings written through
 * MPDPrefs change the URLs that later searches build.
 */
package quabetro.freemusic.mp3musicdownload;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import host.Host;
import quabetro.freemusic.mp3musicdownload.activity.MainActivity;
import quabetro.freemusic.mp3musicdownload.adapters.ArcMusicApi2;
import quabetro.freemusic.mp3musicdownload.utils.MPDPrefs;
import quabetro.freemusic.mp3musicdownload.utils.MusicConstants;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class SearchTest extends AppTest {

    /**
     * Looks the id up only inside the view of the pager fragment at index, so the search bar and
     * list are taken from that page.
     */
    static View tab(MainActivity main, int index, int id) {
        return main.getFragmentFromViewpager(index).getView().findViewById(id);
    }

    static List<String> apiCalls() {
        List<String> calls = new ArrayList<>();
        // Iterates a copy because server threads append to the synchronized list; the copy is made
        // under its lock, so no concurrent modification can occur mid-loop.
        for (String url : new ArrayList<>(Host.requests)) {
            if (url.contains("ccmixter.org/api/") || url.contains("api.jamendo.com/get2/")) calls.add(url);
        }
        return calls;
    }

    static String lastCall() {
        List<String> calls = apiCalls();
        // Throws IndexOutOfBoundsException if no API call has been made yet.
        return calls.get(calls.size() - 1);
    }

    /** The offset (ccMixter) or page (Jamendo) of the last search call. */
    static int lastPage() {
        // The greedy leading .* makes the last offset or pn win; "...&offset=20&..." gives 20. A
        // URL with neither is left whole, and parseInt throws.
        return Integer.parseInt(lastCall().replaceAll(".*[&?](offset|pn)=(\\d+).*", "$2"));
    }

    static void click(MainActivity main, int id) {
        tab(main, 0, id).performClick();
        Host.settle();
    }

    static void confirm(MainActivity main, String keyword) {
        // The search bar's first child is taken as its EditText.
        EditText field = (EditText) ((ViewGroup) tab(main, 0, R.id.searchBar)).getChildAt(0);
        // A bare ACTION_UP at (0,0) stands for the user's tap on the field before typing.
        field.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        field.setText(keyword);
        // Sends the same action the keyboard's search key does.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Host.settle();
    }

    /** Confirms the keyword until its first page is asked for (a search starts at a random page). */
    static ListView search(MainActivity main, String keyword) {
        // i == 0 forces one confirm. The loop then repeats while the newest call is past page 1,
        // for at most 40 tries.
        for (int i = 0; i < 40 && (i == 0 || lastPage() > 1); i++) {
            confirm(main, keyword);
            // When the random start lands on offset 10, one "previous" reaches offset 0, which
            // ends the loop.
            if (lastPage() == 10) click(main, R.id.img_list_pre);
        }
        return (ListView) tab(main, 0, R.id.obs_list);
    }

    static String row(ListView list, int position) {
        // Builds a fresh row with no recycled view and reads its file_name text.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.file_name)).getText().toString();
    }

    static List<View> views(View view) {
        List<View> views = new ArrayList<>();
        views.add(view);
        // Depth-first, with each parent listed before its children.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            views.addAll(views(((ViewGroup) view).getChildAt(i)));
        }
        return views;
    }

    static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        for (View v : views(view)) {
            if (v instanceof TextView) texts.add(((TextView) v).getText().toString());
        }
        return texts;
    }

    static List<String> dialogTexts() {
        // Requires the latest dialog to be showing, so texts come from what is on screen.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        return texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
    }

    static void setPref(int key, String value) {
        MPDPrefs.setStringValue(app(), app().getString(key), value);
    }

    // Paging; a keyword on ccMixter with the category and format from Settings; saved, played, downloadable
    @Test
    public void searchOnCcMixter() {
        MainActivity main = startMain();
        ListView list = search(main, "");
        assertEquals("Night Drive", row(list, 0));
        click(main, R.id.img_list_next);
        // ccMixter pages by offset in steps of 10, so "next" from 0 asks for 10.
        assertEquals(10, lastPage());
        assertEquals("Morning Field", row(list, 0));
        click(main, R.id.img_reload);
        assertEquals(10, lastPage());
        click(main, R.id.img_list_pre);
        // Reload repeats the same offset; "previous" steps back to 0.
        assertEquals(0, lastPage());
        int calls = apiCalls().size();
        click(main, R.id.img_list_pre);
        // At offset 0, "previous" requests nothing.
        assertEquals(calls, apiCalls().size());

        setPref(R.string.search_key_cat, "chill");
        setPref(R.string.s_key_format, "ogg");
        list = search(main, "night");
        // The category preference appears as tags=chill before search=night; the URL is the
        // failure message.
        assertTrue(lastCall(), lastCall().matches("http://ccmixter\\.org/api/query\\?.*&tags=chill&search=night&.*"));
        assertEquals(1, list.getCount());
        assertEquals("Night Drive", row(list, 0));
        assertTrue(texts(list.getAdapter().getView(0, null, list)).contains("81.4 KB | ogg"));
        assertEquals("night", MPDPrefs.getStringValue(app(), "lst_search", null));
        int toasts = ShadowToast.shownToastCount();
        click(main, R.id.img_list_next);
        // With only one result, "next" yields nothing and shows the no-music toast.
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertEquals(app().getString(R.string.no_music_found), ShadowToast.getTextOfLatestToast());
        click(main, R.id.img_reload);
        // Reload then asks for offset 0 again and still shows the single row.
        assertEquals(0, lastPage());
        assertEquals("Night Drive", row(list, 0));
        list.getAdapter().getView(0, null, list).findViewById(R.id.image_next).performClick();
        assertEquals("Night Drive", dialogTexts().get(0));
        // The row's dialog lists the title first and the download action third.
        assertTrue(dialogTexts().get(2).startsWith(app().getString(R.string.action_download)));
        ShadowDialog.getLatestDialog().dismiss();
        PlaybackTest.play(main, list, 0);
        main.findViewById(R.id.pan_play).performClick();
        PlaybackTest.untilPlaying(main, null, false);

        // from an empty page, "previous" twice goes back two pages
        for (int i = 0; i < 40 && lastPage() < 30; i++) confirm(main, "night");
        int start = lastPage();
        click(main, R.id.img_list_pre);
        click(main, R.id.img_list_pre);
        assertEquals("pages asked after " + start, start - 20, lastPage());
    }

    // With ccmix off the search goes to Jamendo; the last search is kept only when the setting says so
    @Test
    public void jamendoSearchWithoutSavingIt() {
        Host.config = Host.config.replace("\"ccmix\": true", "\"ccmix\": false");
        MPDPrefs.setSetting(app(), app().getString(R.string.s_key_lst_save), false);
        MPDPrefs.setStringValue(app(), "lst_search", "piano");
        MainActivity main = startMain();
        // A keyword is stored, but with saving off, the bar starts empty.
        assertEquals("", ((TextView) ((ViewGroup) tab(main, 0, R.id.searchBar)).getChildAt(0)).getText().toString());
        ListView list = search(main, "rain");
        // The first Jamendo page may be numbered 0 or 1 here.
        assertTrue(lastCall(), lastCall().matches("http://api\\.jamendo\\.com/get2/.*&tag_idstr=rain&pn=[01]&file_class=mp31"));
        assertEquals(2, list.getCount());
        assertEquals("Neon Rain", row(list, 0));
        assertEquals("Rain on Glass", row(list, 1));
        // With saving off, the stored keyword keeps its old value.
        assertEquals("piano", MPDPrefs.getStringValue(app(), "lst_search", null));

        // Jamendo numbers its pages 1, 2, ...: "next" from the first page must ask for page 2
        click(main, R.id.img_list_next);
        assertEquals(2, lastPage());
    }

    // The format and category fall-backs and the search URLs
    @Test
    public void formatCategoryAndUrlRules() {
        assertEquals("mp3", MusicConstants.getSupportedFormat(app()));
        setPref(R.string.s_key_format, "");
        // An empty format falls back to mp3.
        assertEquals("mp3", MusicConstants.getSupportedFormat(app()));
        assertEquals("", MusicConstants.getMusicCategory(app()));
        setPref(R.string.search_key_cat, app().getResources().getStringArray(R.array.m_cat)[0]);
        // The first entry of the category array counts as no category.
        assertEquals("", MusicConstants.getMusicCategory(app()));
        setPref(R.string.search_key_cat, "piano");
        assertEquals("piano", MusicConstants.getMusicCategory(app()));

        // createServerUrl is static, so the server it builds for follows the last constructor's
        // server type.
        new ArcMusicApi2(null, app(), ArcMusicApi2.SERVER_TYPE_CCM);
        String ccm = "http://ccmixter.org/api/query?lic=open&limit=10&f=js";
        // An empty keyword and empty category leave out tags and search entirely.
        assertEquals(ccm + "&search_type=any&offset=20", ArcMusicApi2.createServerUrl("", 20, "", 10));
        assertEquals(ccm + "&tags=piano&search=rain&search_type=any&offset=0",
                ArcMusicApi2.createServerUrl("rain", 0, "piano", 10));
        new ArcMusicApi2(null, app(), ArcMusicApi2.SERVER_TYPE_JMND);
        String jamendo = ArcMusicApi2.createServerUrl("", 0, "piano", 10);
        // With an empty keyword, the category is absent from the Jamendo URL and any page number
        // matches.
        assertTrue(jamendo, jamendo.matches("http://api\\.jamendo\\.com/get2/[^?]*\\?license_id=91&n=10&pn=\\d+"));
    }
}
