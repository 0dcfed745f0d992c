/*
 * The list of downloaded tracks. When the view is created, GetMusicFiles loads the tracks in the
 * folder DownloadBind reports, with a loader shown while it runs, and the filtered result is bound
 * to listView through an MPDAdapter. Tapping a row starts playback of the whole list from that row
 * through MainActivity. A row's delete icon opens a warning; confirming it deletes the file, drops
 * its BListFragment bookmark, and reloads the list once Scanner has finished with the path.
 * isProcessRunning stops a second load from starting while one is running, and selectedItem marks
 * the last row played.
 */
package quabetro.freemusic.mp3musicdownload.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import download.manager.arc.DownloadManager.DownloadBind;

import java.io.File;
import java.util.ArrayList;

import quabetro.MyApp;
import quabetro.freemusic.mp3musicdownload.R;
import quabetro.freemusic.mp3musicdownload.activity.MainActivity;
import quabetro.freemusic.mp3musicdownload.adapters.MPDAdapter;
import quabetro.freemusic.mp3musicdownload.console.BaseFileLoader;
import quabetro.freemusic.mp3musicdownload.console.GetMusicFiles;
import quabetro.freemusic.mp3musicdownload.module.BookMarks;
import quabetro.freemusic.mp3musicdownload.utils.OnCompleteListener;
import quabetro.freemusic.mp3musicdownload.utils.Scanner;
import quabetro.freemusic.mp3musicdownload.utils.ViewCastUtils;

/**
 * The "Local" tab: the tracks MediaStore knows in the download folder.
 */
public class DListFragment extends BaseFragment {

    public static final int INDEX = 2;
    /**
     * Index of the row last tapped for playback, highlighted in onGetView; -1 means none. A reload
     * does not reset it, so the highlight stays on the same index.
     */
    int selectedItem = -1;
    /**
     * Set in onPreNotify and cleared in onPostNotify or onCancelNotify; while it is true, init
     * returns without starting a load.
     */
    boolean isProcessRunning = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dlist, container, false);
        ((TextView) view.findViewById(R.id.empty_msg)).setText(R.string.no_downloads);
        // This empty message has no action button.
        view.findViewById(R.id.empty_msg_action).setVisibility(View.GONE);
        init(view);
        return view;
    }

    private void init(final View view) {
        if (isProcessRunning) {
            return;
        }
        // GetMusicFiles is built on the MainActivity instance; without one nothing loads and the
        // list keeps what it had.
        if (MainActivity.getInstance() == null) {
            return;
        }
        final GetMusicFiles musicFiles = new GetMusicFiles(MainActivity.getInstance());
        musicFiles.executeForPath(DownloadBind.getFolderPath(getContext()), "", new BaseFileLoader.onTaskNotify() {
            @Override
            public void onPreNotify() {
                isProcessRunning = true;
                view.findViewById(R.id.mk_loader).setVisibility(View.VISIBLE);
            }

            @Override
            public void onPostNotify() {
                isProcessRunning = false;
                view.findViewById(R.id.mk_loader).setVisibility(View.GONE);
                // The results are read only after the task has finished.
                showFiles(view, musicFiles.getAllFilesByfilter());
            }

            @Override
            public void onCancelNotify() {
                // A cancelled load hides the loader but leaves the last list in place.
                isProcessRunning = false;
                view.findViewById(R.id.mk_loader).setVisibility(View.GONE);
            }

            @Override
            public void onRunningNotify() {

            }
        });
    }

    private void showFiles(View view, final ArrayList<BookMarks> files) {
        // listView is a BaseFragment field. Each completed load sets it again and gives it a new
        // adapter over the new list.
        listView = view.findViewById(R.id.obs_list);
        listViewScrollingControl(view);
        // The adapter reads straight from files, the same list askDelete removes from.
        MPDAdapter adapter = new MPDAdapter(getContext(), new MPDAdapter.AdapterListener() {
            @Override
            public int getItemCount() {
                return files.size();
            }

            @Override
            public void onGetView(View itemView, final int position) {
                BookMarks data = files.get(position);
                // Rows are recycled, so both branches set the background; otherwise a reused row
                // would keep an old highlight.
                if (position == selectedItem) {
                    itemView.findViewById(R.id.item_root).setBackgroundColor(getContext().getResources().getColor(R.color.semi_trans));
                } else {
                    itemView.findViewById(R.id.item_root).setBackgroundColor(Color.TRANSPARENT);
                }
                ImageView preview = ViewCastUtils.getimageView(itemView, R.id.image_preview);
                preview.setPadding(MyApp.IMG_PADDING_EX, MyApp.IMG_PADDING_EX, MyApp.IMG_PADDING_EX, MyApp.IMG_PADDING_EX);
                // The thumbnail is looked up by media id. Glide is used only while the fragment is
                // loaded, so it always has an activity; otherwise the music icon is set directly.
                Uri thumbUri = BaseFileLoader.getThumbUri(data.mId);
                if (thumbUri != null && isLoadedFragment()) {
                    Glide.with(getActivity()).load(thumbUri).apply(new RequestOptions().placeholder(R.drawable.ic_music).error(R.drawable.ic_music)).into(preview);
                } else {
                    preview.setImageResource(R.drawable.ic_music);
                }
                ((TextView) itemView.findViewById(R.id.file_name)).setText(data.name);
                ((TextView) itemView.findViewById(R.id.item_user)).setText(data.artist);
                ((TextView) itemView.findViewById(R.id.duration)).setText(data.size + " | " + data.extension);

                // In this list the trailing icon is a delete button.
                itemView.findViewById(R.id.image_next).setVisibility(View.VISIBLE);
                ((ImageView) itemView.findViewById(R.id.image_next)).setImageResource(R.drawable.t_delete_1);
                itemView.findViewById(R.id.image_next).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (MainActivity.getInstance() == null) return;
                        // The page at BListFragment.INDEX is cast to BListFragment. Its
                        // isBookMarked result is passed as stored, which askDelete treats as "no
                        // bookmark" when null.
                        BListFragment bListFragment = (BListFragment) MainActivity.getInstance().getFragmentFromViewpager(BListFragment.INDEX);
                        showDeleteWarn(position, files, bListFragment, bListFragment.isBookMarked(files.get(position).path));
                    }
                });
            }

            @Override
            public int getLayout() {
                return R.layout.mdn_list_item;
            }
        });
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                if (MainActivity.getInstance() == null) return;
                // Only the field changes here; the highlight shows when rows are bound again.
                selectedItem = position;
                MainActivity.getInstance().startPlayerWithList(files, position, true);
            }
        });
        // no_data is shown while the adapter has no rows.
        listView.setEmptyView(view.findViewById(R.id.no_data));
    }

    public void refreshData() {
        // Without a loaded fragment getView could be null, so nothing reloads.
        if (!isLoadedFragment()) {
            return;
        }
        // Reloads from the folder again; this does nothing while a load is still running.
        init(getView());
    }

    public void showDelete(BookMarks item, BListFragment bListFragment, BookMarks stored) {
        // Position -1 with a null list: only the file and its bookmark are removed, and no list is
        // touched.
        askDelete(item, -1, null, bListFragment, stored);
    }

    public void showDeleteWarn(int position, ArrayList<BookMarks> list, BListFragment bListFragment, BookMarks stored) {
        // position must be a valid index into list.
        askDelete(list.get(position), position, list, bListFragment, stored);
    }

    /**
     * After the warning: deletes the file, its favourite and (with a list) the list's item, then
     * reloads once MediaStore has rescanned the path.
     */
    private void askDelete(final BookMarks item, final int position, final ArrayList<BookMarks> list, final BListFragment bListFragment, final BookMarks stored) {
        // Taken once when the dialog opens, so the click listeners use this activity for the toast
        // and the Scanner.
        final Activity activity = getActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setIcon(R.drawable.ic_delete_forever_red_24dp);
        builder.setTitle(item.name);
        builder.setMessage(R.string.delete_file_msg);
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton(R.string.delete_file, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // File.delete returns false on failure; then the list and the bookmark stay as
                // they were.
                if (!new File(item.path).delete()) {
                    Toast.makeText(activity, activity.getString(R.string.fail_unknown), Toast.LENGTH_SHORT).show();
                    return;
                }
                if (list != null) {
                    // position is an int, so this removes by index, not by value.
                    list.remove(position);
                }
                if (stored != null) {
                    // bListFragment is used only when stored is non-null, so callers passing a
                    // bookmark must pass the fragment too.
                    bListFragment.removeBookmark(stored);
                }
                // The reload waits for the scan, so MediaStore has dropped the deleted file before
                // it is listed again.
                new Scanner(activity, new String[]{item.path}, new OnCompleteListener() {
                    @Override
                    public void onComplete() {
                        refreshData();
                    }
                });
            }
        });
        builder.show();
    }
}
