package quabetro.freemusic.mp3musicdownload;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.mancj.materialsearchbar.MaterialSearchBar;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import host.Host;
import quabetro.freemusic.mp3musicdownload.activity.MainActivity;
import quabetro.freemusic.mp3musicdownload.adapters.ArcMusicApi2;
import quabetro.freemusic.mp3musicdownload.module.BookMarks;
import quabetro.freemusic.mp3musicdownload.utils.MPDPrefs;
import quabetro.freemusic.mp3musicdownload.utils.MusicConstants;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class SearchTest extends AppTest {

    static View tab(MainActivity main, int index, int id) {
        return main.getFragmentFromViewpager(index).getView().findViewById(id);
    }

    /** The search API URLs asked so far. */
    static List<String> apiCalls() {
        List<String> calls = new ArrayList<>();
        synchronized (Host.requests) {
            for (String url : Host.requests) {
                if (url.contains("ccmixter.org/api/") || url.contains("api.jamendo.com/get2/")) calls.add(url);
            }
        }
        return calls;
    }

    static String lastCall() {
        List<String> calls = apiCalls();
        return calls.get(calls.size() - 1);
    }

    /** Presses "previous page" until the Music tab is on its first page. */
    static ListView firstPage(MainActivity main) {
        for (int i = 0, n = -1; i < 6 && apiCalls().size() != n; i++) {
            n = apiCalls().size();
            tab(main, 0, R.id.img_list_pre).performClick();
            long t=System.currentTimeMillis();
            Host.settle();
            System.out.println("TIME pre "+(System.currentTimeMillis()-t)+" "+apiCalls());
        }
        return (ListView) tab(main, 0, R.id.obs_list);
    }

    /** Types the keyword in the Music tab's search bar, confirms it and goes to the first page. */
    static ListView search(MainActivity main, String keyword) {
        EditText field = (EditText) ((MaterialSearchBar) tab(main, 0, R.id.searchBar)).getChildAt(0);
        field.requestFocus();
        field.setText(keyword);
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Host.settle();
        return firstPage(main);
    }

    static String row(ListView list, int position, int id) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    static void setPref(int key, String value) {
        MPDPrefs.setStringValue(app(), app().getString(key), value);
    }

    // Job 3: a keyword on ccMixter, filtered by category and format, listed, saved, played, offered for download
    @Test
    public void keywordSearchOnCcMixter() {
        setPref(R.string.search_key_cat, "piano");
        setPref(R.string.s_key_format, "mp3");
        long t=System.currentTimeMillis();
        MPDPrefs.setSetting(app(), "eula_accept", true);
        org.robolectric.Robolectric.buildActivity(quabetro.freemusic.mp3musicdownload.activity.SplashActivity.class).setup();
        System.out.println("TIME splash "+(System.currentTimeMillis()-t));
        Host.settle();
        System.out.println("TIME splashsettle "+(System.currentTimeMillis()-t));
        MainActivity main = launchNext(MainActivity.class);
        System.out.println("TIME start "+(System.currentTimeMillis()-t));
        ListView list = search(main, "rain");
        System.out.println("TIME search "+(System.currentTimeMillis()-t));

        assertTrue(lastCall(), lastCall().contains("&tags=piano&search=rain&"));
        assertEquals(1, list.getCount());
        assertEquals("Rain on Glass", row(list, 0, R.id.file_name));
        assertTrue(row(list, 0, R.id.duration).endsWith("| mp3"));
        assertEquals("rain", MPDPrefs.getStringValue(app(), "lst_search", null));

        list.getAdapter().getView(0, null, list).findViewById(R.id.image_next).performClick();
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(texts(dialog).contains("Rain on Glass"));

        System.out.println("TIME dialog "+(System.currentTimeMillis()-t));
        list.performItemClick(null, 0, 0);
        final MainActivity m = main;
        until(new java.util.concurrent.Callable<Boolean>() { public Boolean call() { return m.isPlayerPanelShowing(); }});
        System.out.println("TIME play "+(System.currentTimeMillis()-t));
        assertEquals("Rain on Glass", ((TextView) main.findViewById(R.id.pan_name)).getText().toString());
    }

    static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView) texts.add(((TextView) view).getText().toString());
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((android.view.ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}
