/*
 * Serves as a base for list fragments and links scroll events from an ObservableListView to the
 * main activity's tab bar. Subclasses assign listView and then call listViewScrollingControl to
 * register the fragment as its callbacks. When a drag ends, the tab bar is hidden if the player
 * setting is on.
 */
package quabetro.freemusic.mp3musicdownload.fragments;

import android.support.v4.app.Fragment;
import android.view.View;

import com.github.ksoichiro.android.observablescrollview.ObservableListView;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ScrollState;

import quabetro.freemusic.mp3musicdownload.R;
import quabetro.freemusic.mp3musicdownload.activity.MainActivity;
import quabetro.freemusic.mp3musicdownload.utils.MPDPrefs;

public class BaseFragment extends Fragment implements ObservableScrollViewCallbacks {
    ObservableListView listView;

    public BaseFragment() {
    }

    /**
     * The view parameter is not read; registration depends only on listView being assigned
     * beforehand.
     */
    public void listViewScrollingControl(View view) {
        if (this.listView != null)
            this.listView.setScrollViewCallbacks(this);
    }

    @Override
    public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {
    }

    @Override
    public void onDownMotionEvent() {

    }

    /**
     * Returns true only while the fragment has an activity, a context and a created view, and
     * callers check it before loading images.
     */
    public boolean isLoadedFragment() {
        return !(getActivity() == null || getView() == null || getContext() == null);
    }

    @Override
    public void onUpOrCancelMotionEvent(final ScrollState scrollState) {
        if (MainActivity.getInstance() == null)return;
        // The setting counts as on when it has never been stored; getContext needs the fragment
        // attached at this point.
        if (!MPDPrefs.getBooleanSetting(MainActivity.getInstance(), getContext().getString(R.string.s_key_player), true))
            return;
        // Both UP and DOWN hide the tab bar, while any other scroll state changes nothing.
        if (scrollState == ScrollState.UP) {
            MainActivity.getInstance().hideTabBar();
        } else if (scrollState == ScrollState.DOWN) {
            MainActivity.getInstance().hideTabBar();
        }
    }
}
