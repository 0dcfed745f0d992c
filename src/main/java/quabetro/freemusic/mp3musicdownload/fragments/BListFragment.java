/*
 * Shows the saved bookmarks in a list backed by an in-memory copy loaded from the BookMarks store.
 * Adding or removing a bookmark writes to the store first and then reloads the copy through
 * checkForRefresh, which also notifies the adapter and sets the empty view. The adapter reads the
 * allData field each time it builds a row, so a reload followed by a notify shows the new rows.
 * Item taps and the static next and previous helpers pass the list and an index to the main
 * activity's player.
 */
package quabetro.freemusic.mp3musicdownload.fragments;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.kaopiz.kprogresshud.KProgressHUD;

import java.util.ArrayList;

import quabetro.MyApp;
import quabetro.freemusic.mp3musicdownload.R;
import quabetro.freemusic.mp3musicdownload.activity.MainActivity;
import quabetro.freemusic.mp3musicdownload.adapters.MPDAdapter;
import quabetro.freemusic.mp3musicdownload.console.GetMusicFiles;
import quabetro.freemusic.mp3musicdownload.module.BookMarks;
import quabetro.freemusic.mp3musicdownload.utils.ViewCastUtils;

public class BListFragment extends BaseFragment {

    public static final int INDEX = 1;
    ArrayList<BookMarks> allData = new ArrayList<>();
    MPDAdapter adapter;
    /**
     * This is the row index highlighted as current, and -1 means none; it is set on tap and kept
     * across reloads.
     */
    int selectedItem = -1;
    /**
     * This cap is checked in addBookMark; once 50 items are loaded, a further add is refused with
     * a toast.
     */
    public static final int MAX_BOOKMARK_LIMIT = 50;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_blist, container, false);
        init(v);
        return v;
    }

    public void checkForRefresh() {
        // The field is replaced with a fresh query, so the adapter, which reads allData through
        // its listener, sees the new rows after the notify.
        allData = (ArrayList<BookMarks>) BookMarks.listAll(BookMarks.class);
        if (adapter != null)
            adapter.notifyDataSetChanged();
        // The empty placeholder is attached only when nothing is stored; it is looked up through
        // the activity, so the fragment must be attached.
        if (allData == null || allData.size() == 0)
            listView.setEmptyView(getActivity().findViewById(R.id.empty_list_b));
    }

    /**
     * Does a linear scan by exact path over the last loaded copy and returns the first match or
     * null.
     */
    public BookMarks isBookMarked(String path) {
        for (BookMarks bookMark : allData)
            if (bookMark.path.equals(path))
                return bookMark;
        return null;
    }

    public boolean addBookMark(BookMarks bookMark) {
        // The limit is checked against the in-memory size: with 50 loaded, the 51st add returns
        // false without saving. The message replaces the text mix_item with the limit.
        if (allData.size() >= MAX_BOOKMARK_LIMIT) {
            Toast.makeText(getContext(), getContext().getString(R.string.book_overloaded).
                    replace("mix_item", MAX_BOOKMARK_LIMIT + ""), Toast.LENGTH_LONG).show();
            return false;
        }
        // A returned id of -1 is treated as failure, and only a successful save triggers a reload.
        long id = bookMark.save();
        if (id != -1) {
            checkForRefresh();
            return true;
        }

        return false;
    }

    public boolean removeBookmark(BookMarks res) {
        // Reloads only when the delete reports success; otherwise the in-memory list stays as it
        // was.
        if (res.delete()) {
            checkForRefresh();
            return true;
        }
        return false;
    }

    /**
     * Loads the data and assigns listView before registering scroll callbacks, because
     * listViewScrollingControl does nothing for a null list. It then builds a fresh adapter and
     * click handler; refreshData calls it again, which replaces both.
     */
    private void init(View view) {
        allData = (ArrayList<BookMarks>) BookMarks.listAll(BookMarks.class);
        this.listView = view.findViewById(R.id.obs_list);
        listViewScrollingControl(view);
        this.adapter = new MPDAdapter(getContext(), new MPDAdapter.AdapterListener() {
            @Override
            public int getItemCount() {
                return allData.size();
            }

            @Override
            public void onGetView(final View v, final int position) {
                final BookMarks bookMark = allData.get(position);
                // Rows are recycled, so every row that is not selected is reset to transparent;
                // otherwise a reused view would keep the highlight.
                if (selectedItem == position) {
                    v.findViewById(R.id.item_root).setBackgroundColor(getContext().getResources().getColor(R.color.semi_trans));
                } else
                    v.findViewById(R.id.item_root).setBackgroundColor(Color.TRANSPARENT);
                ViewCastUtils.getimageView(v, R.id.image_preview).setPadding(MyApp.IMG_PADDING_EX, MyApp.IMG_PADDING_EX, MyApp.IMG_PADDING_EX, MyApp.IMG_PADDING_EX);
                // Glide is used only while the fragment has an activity, view and context;
                // otherwise the placeholder is set directly. A bookmark with mId -1 loads its
                // artistLink, and any other bookmark loads the local thumbnail for mId.
                if (isLoadedFragment())
                    Glide.with(getActivity()).load(bookMark.mId == -1 ? bookMark.artistLink : GetMusicFiles.getThumbUri(bookMark.mId)).
                            apply(new RequestOptions().
                                    placeholder(R.drawable.fav_thumb).
                                    error(R.drawable.fav_thumb))
                            .listener(new RequestListener<Drawable>() {
                                // Returning false in both callbacks leaves Glide to update the
                                // target itself, with the image or the error drawable.
                                @Override
                                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                    return false;
                                }

                                @Override
                                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                    return false;
                                }
                            })
                            .into(ViewCastUtils.getimageView(v, R.id.image_preview));
                else
                    ViewCastUtils.getimageView(v, R.id.image_preview).setImageResource(R.drawable.fav_thumb);
                ((TextView) v.findViewById(R.id.file_name)).setText(bookMark.name);
                ((TextView) v.findViewById(R.id.item_user)).setText(bookMark.artist);
                ((TextView) v.findViewById(R.id.duration)).setText(bookMark.licenseType + "  " + bookMark.size + " | " +
                        bookMark.extension);
            }

            @Override
            public int getLayout() {
                return R.layout.mdn_list_item;
            }
        });
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Without a live main activity the tap is ignored and the highlight does not move.
                if (MainActivity.getInstance() == null) return;
                selectedItem = position;
                MainActivity.getInstance().startPlayerWithList(allData, position, true);
            }
        });
        // When rows exist, setup ends here, so the empty view and setSelection below run only for
        // an empty list.
        if (allData != null && allData.size() != 0)
            return;
        listView.setEmptyView(view.findViewById(R.id.empty_list_b));
        listView.setSelection(selectedItem);
    }

    public static boolean nextMusic(ArrayList<BookMarks> allData, int currentIndex) {
        // Advances only when a later item exists: with 5 items, indices 0 to 3 move on and index 4
        // returns false.
        if (allData != null && allData.size() > 0 && currentIndex < allData.size() - 1 && allData.size() > 0) {
            int i = currentIndex + 1;
            if (MainActivity.getInstance() == null) return false;
            MainActivity.getInstance().startPlayerWithList(allData, i, true);
            return true;
        }
        return false;
    }

    public static boolean previousMusic(ArrayList<BookMarks> allData, int currentIndex) {
        if (allData != null && allData.size() > 0 && currentIndex > 0) {
            int i = currentIndex - 1;
            // A previous item with an empty path stops backward navigation, and the method returns
            // false.
            if (allData.get(i).path.length() == 0) return false;
            if (MainActivity.getInstance() == null) return false;
            MainActivity.getInstance().startPlayerWithList(allData, i, true);
            return true;
        }
        return false;
    }


    /**
     * Shows a spinner for a fixed two seconds and then rebuilds the list from the store; the
     * rebuild is skipped if the fragment's view is gone by then.
     */
    public void refreshData() {
        final KProgressHUD hud =
                KProgressHUD.create(MainActivity.getInstance())
                        .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                        .setDimAmount(.5f)
                        .show();
        // The no-argument Handler binds to the calling thread's looper, so this must run on the
        // main thread for the view rebuild to be valid.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                hud.dismiss();
                View v = getView();
                if (v != null)
                    init(v);
            }
        }, 2000);
    }
}
