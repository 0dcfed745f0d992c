/*
 * Lists the device's music files grouped by folder, switching one ListView between a folder level
 * and a file level. init loads every file through GetMusicFiles into allData, keyed by folder
 * path, and then either reopens the last folder or shows the folder list. A folder click runs
 * getFilesFromFolder, which queries that path and passes the folder's own files to showFiles,
 * where a Back row at index 0 leads back to showFolders. folderOpened, lastFolderOpened and the
 * two lastPosition fields carry the current level and highlighted row across reloads. refreshData
 * asks for storage permission, rescans every known file path with Scanner, then reloads through
 * setUpOnScannedData.
 */
package quabetro.freemusic.mp3musicdownload.fragments;

import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.nabinbhandari.android.permissions.PermissionHandler;
import com.nabinbhandari.android.permissions.Permissions;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.regex.Pattern;

import quabetro.MyApp;
import quabetro.freemusic.mp3musicdownload.R;
import quabetro.freemusic.mp3musicdownload.activity.MainActivity;
import quabetro.freemusic.mp3musicdownload.adapters.MPDAdapter;
import quabetro.freemusic.mp3musicdownload.console.BaseFileLoader;
import quabetro.freemusic.mp3musicdownload.console.GetMusicFiles;
import quabetro.freemusic.mp3musicdownload.module.BookMarks;
import quabetro.freemusic.mp3musicdownload.utils.AppUtils;
import quabetro.freemusic.mp3musicdownload.utils.LogUtil;
import quabetro.freemusic.mp3musicdownload.utils.OnCompleteListener;
import quabetro.freemusic.mp3musicdownload.utils.Scanner;
import quabetro.freemusic.mp3musicdownload.utils.Utils;
import quabetro.freemusic.mp3musicdownload.utils.ViewCastUtils;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

public class LMListFragment extends BaseFragment {
    public final static int INDEX = 3;
    /**
     * One entry, checked at index 0 in onViewCreated and passed whole to Permissions.check by the
     * permission button and by refreshData.
     */
    final String[] permissions = new String[]{WRITE_EXTERNAL_STORAGE};
    /**
     * Maps a folder path to the files in that folder; each completed init load replaces it, and
     * showFolders and scanAllFiles read it.
     */
    HashMap<String, ArrayList<BookMarks>> allData = new HashMap<>();

    /**
     * Set only when the loader fires onPreNotify and cleared on post or cancel, so init returns
     * early while a load is running.
     */
    boolean isProcessRunning = false;

    /**
     * Row index given the semi_trans highlight; -1 means no row is highlighted.
     */
    int lastPositionFolder = -1;
    /**
     * Counts the Back row at index 0, so the first real file is 1.
     */
    int lastPositionFiles = -1;
    /**
     * Set by showFiles and cleared by showFolders; init and setUpOnScannedData use both fields to
     * decide whether to reopen a folder.
     */
    private boolean folderOpened = false;
    private String lastFolderOpened = "";


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        View view = inflater.inflate(R.layout.fragment_dlist, container, false);
        // Passing folderOpened lets a recreated view reopen the folder that was open before, if it
        // still exists.
        init(view, folderOpened);

        return view;
    }

    @Override

    public void onViewCreated(@NonNull final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // This check only picks the message and whether the permission button shows; the button
        // then asks for the permission.
        boolean isCheck = getContext().checkCallingOrSelfPermission(permissions[0]) == PackageManager.PERMISSION_GRANTED;
        if (!isCheck) {
            view.findViewById(R.id.empty_msg_action).setVisibility(View.VISIBLE);
            ((TextView) view.findViewById(R.id.empty_msg)).setText(R.string.need_permission);
        } else {
            ((TextView) view.findViewById(R.id.empty_msg)).setText(R.string.no_data_found);
            view.findViewById(R.id.empty_msg_action).setVisibility(View.GONE);
        }
        view.findViewById(R.id.empty_msg_action).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clickedView) {


                Permissions.check(getActivity()/*context*/, permissions, null, null, new PermissionHandler() {
                    @Override
                    public void onGranted() {
                        ((TextView) view.findViewById(R.id.empty_msg)).setText(R.string.no_data_found);
                        view.findViewById(R.id.empty_msg_action).setVisibility(View.GONE);
                        // Loads the list once access is granted; if a load is already running,
                        // init returns without starting another.
                        init(view, folderOpened);

                    }
                });
            }
        });

    }


    private void init(final View view, final boolean isFolderOpened) {

        if (isProcessRunning) {
            return;
        }
        // With no activity instance there is no loader context, so the view keeps whatever it
        // already shows.
        if (MainActivity.getInstance() == null) {
            return;
        }
        final GetMusicFiles musicFiles = new GetMusicFiles(MainActivity.getInstance());
        musicFiles.executeForData("", "", new BaseFileLoader.onTaskNotify() {
            @Override
            public void onPreNotify() {
                isProcessRunning = true;
                view.findViewById(R.id.mk_loader).setVisibility(View.VISIBLE);
            }

            @Override
            public void onPostNotify() {
                view.findViewById(R.id.mk_loader).setVisibility(View.GONE);
                isProcessRunning = false;
                allData.clear();
                // The loader's map replaces allData; the clear above empties only the previous map
                // object.
                allData = musicFiles.getAllListByFolderB();
                if (allData.size() > 0) {
                    // The folder is reopened only if it was open when init was called and its path
                    // is still a directory. For example, if "/sdcard/Music/A" was deleted, the
                    // folder list is shown with no highlight.
                    if (isFolderOpened && new File(lastFolderOpened).isDirectory()) {
                        getFilesFromFolder(view, lastFolderOpened);
                    } else {
                        lastPositionFolder = -1;
                        showFolders(view);
                    }
                } else {
                    ((ListView) view.findViewById(R.id.obs_list)).setEmptyView(view.findViewById(R.id.no_data));
                }

            }

            @Override
            public void onCancelNotify() {
                isProcessRunning = false;
                view.findViewById(R.id.mk_loader).setVisibility(View.GONE);
            }

            @Override
            public void onRunningNotify() {

            }
        });

    }

    private void showFolders(final View view) {
        // Resetting these makes isFolderOpen return false and stops later reloads from reopening a
        // folder.
        folderOpened = false;
        lastFolderOpened = "";

        final ArrayList<String> allFolders = new ArrayList<String>();
        for (String s : allData.keySet()) {
            // Folders with no files are left out, so every count shown is at least 1.
            if (allData.get(s).size() > 0) {
                allFolders.add(s);
            }
        }
        // Reverses whatever order the HashMap key set gives, which is not a defined order.
        Collections.reverse(allFolders);

        listView = view.findViewById(R.id.obs_list);
        listViewScrollingControl(view);
        MPDAdapter adapter = new MPDAdapter(getContext(), new MPDAdapter.AdapterListener() {

            @Override
            public int getItemCount() {
                return allFolders.size();
            }

            @Override
            public void onGetView(final View itemView, final int position) {

                if (position == lastPositionFolder) {
                    itemView.findViewById(R.id.item_root).setBackgroundColor(getContext().getResources().getColor(R.color.semi_trans));
                } else {
                    itemView.findViewById(R.id.item_root).setBackgroundColor(Color.TRANSPARENT);
                }
                ViewCastUtils.getimageView(itemView, R.id.image_preview).setImageResource(R.drawable.ic_folder_open_org_24dp);
                ViewCastUtils.getimageView(itemView, R.id.image_preview).setPadding(MyApp.IMG_PADDING_EX, MyApp.IMG_PADDING_EX, MyApp.IMG_PADDING_EX, MyApp.IMG_PADDING_EX);

                ((TextView) itemView.findViewById(R.id.file_name)).setText(new File(allFolders.get(position)).getName());
                ((TextView) itemView.findViewById(R.id.duration)).setText("Total file: " + allData.get(allFolders.get(position)).size());
                ((TextView) itemView.findViewById(R.id.item_user)).setText(allFolders.get(position));
            }

            @Override
            public int getLayout() {
                return R.layout.mdn_list_item;
            }
        });
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View itemView, int position, long l) {
                lastPositionFolder = position;
                // A new folder is being opened, so no file row should keep a highlight.
                lastPositionFiles = -1;

                // The folder is queried again by path rather than read from allData, so its file
                // list is fresh.
                getFilesFromFolder(view, allFolders.get(position));
            }
        });
        // When returning from a file list, this scrolls to the last clicked folder; the bound
        // keeps the index below the current row count.
        if (lastPositionFolder < listView.getAdapter().getCount()) {
            listView.setSelection(lastPositionFolder);
        }

    }

    private void getFilesFromFolder(final View view, final String path) {


        final KProgressHUD kProgressHUD = AppUtils.getProgressdialog(getContext());
        final GetMusicFiles musicFiles = new GetMusicFiles(MainActivity.getInstance());
        musicFiles.executeForPath(path, "", new BaseFileLoader.onTaskNotify() {
            @Override
            public void onPreNotify() {
                // The inline loader is used only when the HUD is not already showing; onPostNotify
                // makes the same choice when hiding it.
                if (kProgressHUD != null && kProgressHUD.isShowing()) {

                } else {
                    view.findViewById(R.id.mk_loader).setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPostNotify() {
                if (kProgressHUD != null && kProgressHUD.isShowing()) {
                    kProgressHUD.dismiss();
                } else {
                    view.findViewById(R.id.mk_loader).setVisibility(View.GONE);
                }
                // The path query also matches other folders whose path contains this one, so only
                // the files directly in this folder are shown.
                ArrayList<BookMarks> files = musicFiles.getAllListByFolderB().get(path);
                // A path missing from the result gives an empty list, and showFiles then leaves
                // the current screen unchanged.
                showFiles(view, files != null ? files : new ArrayList<BookMarks>(), path);
            }

            @Override
            public void onCancelNotify() {
                view.findViewById(R.id.mk_loader).setVisibility(View.GONE);
            }

            @Override
            public void onRunningNotify() {

            }
        });


    }

    private void showFiles(final View view, final ArrayList<BookMarks> file, final String fldname) {

        // With no files, nothing changes: folderOpened stays as it was and the current list stays
        // on screen.
        if (file.size() == 0) return;
        lastFolderOpened = fldname;
        folderOpened = true;

        // first row leads back to the folder list
        file.add(0, new BookMarks(" ...Back", "", "", new File(fldname).getName(), "", "", "", ""));
        listView = view.findViewById(R.id.obs_list);
        MPDAdapter adapter = new MPDAdapter(getContext(), new MPDAdapter.AdapterListener() {

            @Override
            public int getItemCount() {
                return file.size();
            }

            @Override
            public void onGetView(View itemView, int position) {
                final BookMarks data = file.get(position);
                if (position == lastPositionFiles) {
                    itemView.findViewById(R.id.item_root).setBackgroundColor(getContext().getResources().getColor(R.color.semi_trans));
                } else {
                    itemView.findViewById(R.id.item_root).setBackgroundColor(Color.TRANSPARENT);
                }
                // Row 0 is the Back row. It shows the folder name, a count of size minus one so
                // the Back row is not counted, a back icon, and no edit button.
                if (position == 0) {
                    ViewCastUtils.getimageView(itemView, R.id.image_preview).setPadding(MyApp.IMG_PADDING_EX, MyApp.IMG_PADDING_EX, MyApp.IMG_PADDING_EX, MyApp.IMG_PADDING_EX);

                    ((TextView) itemView.findViewById(R.id.duration)).setText("Total file: " + (file.size() - 1));


                    ((TextView) itemView.findViewById(R.id.file_name)).setText(new File(fldname).getName());
                    ((TextView) itemView.findViewById(R.id.item_user)).setText(new File(fldname).getAbsolutePath().toString());
                    // This later padding call overrides the one at the top of this branch, so the
                    // back icon gets double padding.
                    ViewCastUtils.getimageView(itemView, R.id.image_preview).setPadding(MyApp.IMG_PADDING_EX * 2, MyApp.IMG_PADDING_EX * 2, MyApp.IMG_PADDING_EX * 2, MyApp.IMG_PADDING_EX * 2);
                    ViewCastUtils.getimageView(itemView, R.id.image_preview).setImageResource(R.drawable.ic_backspace_org_24dp);
                    itemView.findViewById(R.id.image_next).setVisibility(View.INVISIBLE);
                    // The edit button is replaced with a listener that does nothing, so a tap on
                    // the hidden button cannot open the editor for an item.
                    itemView.findViewById(R.id.image_next).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                        }
                    });
                } else {
                    ViewCastUtils.getimageView(itemView, R.id.image_preview).setPadding(0, 0, 0, 0);
                    ((ImageView) itemView.findViewById(R.id.image_next)).setImageResource(R.drawable.t_edit);
                    itemView.findViewById(R.id.image_next).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Opens the tag editor for this row's entry, if the activity still
                            // exists.
                            if (MainActivity.getInstance() != null)
                                MainActivity.getInstance().tagEditorActivity(data);
                        }
                    });
                    // A thumbnail is looked up from the media id. Glide loads it only when a URI
                    // exists and the fragment is loaded; otherwise the default music icon is
                    // shown.
                    Uri thumbUri = BaseFileLoader.getThumbUri(data.mId);

                    ViewCastUtils.getimageView(itemView, R.id.image_preview).setPadding(MyApp.IMG_PADDING_EX, MyApp.IMG_PADDING_EX, MyApp.IMG_PADDING_EX, MyApp.IMG_PADDING_EX);
                    if (thumbUri != null && isLoadedFragment()) {
                        Glide.with(LMListFragment.this.getActivity()).load(thumbUri).apply(new RequestOptions().placeholder(R.drawable.ic_my_music).error(R.drawable.ic_my_music)).into(ViewCastUtils.getimageView(itemView, R.id.image_preview));
                    } else {
                        ViewCastUtils.getimageView(itemView, R.id.image_preview).setImageResource(R.drawable.ic_my_music);
                        ViewCastUtils.getimageView(itemView, R.id.image_preview).setPadding(MyApp.IMG_PADDING_EX, MyApp.IMG_PADDING_EX, MyApp.IMG_PADDING_EX, MyApp.IMG_PADDING_EX);
                    }

                    itemView.findViewById(R.id.image_next).setVisibility(View.VISIBLE);
                    ((TextView) itemView.findViewById(R.id.file_name)).setText(data.name.replaceAll(Pattern.quote("." + Utils.getExt(data.path)) + "$", ""));
                    LogUtil.printLog("file name", data.path);
                    ((TextView) itemView.findViewById(R.id.duration)).setText(data.size);
                    ((TextView) itemView.findViewById(R.id.item_user)).setText(data.artist);

                }


            }

            @Override
            public int getLayout() {
                return R.layout.mdn_list_item;
            }
        });
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View itemView, int position, long l) {
                // Tapping the Back row returns to the folder list.
                if (position == 0) {
                    showFolders(view);
                    return;
                }
                lastPositionFiles = position;
                if (MainActivity.getInstance() != null)
                    MainActivity.getInstance().startPlayerWithList(file, position, true);

            }
        });

    }


    /**
     * Tells callers outside this fragment which level is showing.
     */
    public boolean isFolderOpen() {

        return folderOpened;
    }

    public void showfolder() {
        // Uses getView, so it needs the fragment's view to exist.
        showFolders(getView());
    }

    public void refreshData() {
        // Nothing is done until the fragment counts as loaded; the rescan starts only after
        // permission is granted.
        if (!isLoadedFragment()) {
            return;
        }
        Permissions.check(getActivity(), permissions, null, null, new PermissionHandler() {
            @Override
            public void onGranted() {
                // The HUD shown here is dismissed by scanAllFiles on either of its exits.
                final KProgressHUD hud = AppUtils.getProgressdialog(getContext()).show();
                scanAllFiles(hud);
            }
        });

    }


    private void scanAllFiles(final KProgressHUD hud) {


        new Thread(new Runnable() {
            @Override
            public void run() {
                // The worker thread posts straight back to the UI thread, so collecting the paths
                // and creating the Scanner both happen on the main thread.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        final ArrayList<String> folderList = new ArrayList<>();

                        // Flattens allData into one list of file paths. These come from the last
                        // completed load, so files not seen by that load are not rescanned.
                        for (String path : allData.keySet()) {
                            folderList.add(path);
                        }
                        ArrayList<String> files = new ArrayList<>();

                        for (String folder : folderList) {
                            for (BookMarks f : allData.get(folder)) {
                                files.add(f.path);
                                LogUtil.printLog("scanAll All Files", f.path);
                            }
                        }

                        // There is nothing to scan, so the HUD is closed and the list reloaded at
                        // once.
                        if (files.size() == 0) {
                            if (hud != null) hud.dismiss();
                            setUpOnScannedData();
                            return;
                        }
                        // Scanner receives every path as an array; onComplete runs once it reports
                        // that the paths are done.
                        new Scanner(getContext(), files.toArray(new String[files.size()]), new OnCompleteListener() {
                            @Override
                            public void onComplete() {
                                if (hud != null) hud.dismiss();
                                // The refresh is skipped when the activity or this tab's view is
                                // gone, since reloading depends on both.
                                if (MainActivity.getInstance() == null || getView() == null) return;
                                setUpOnScannedData();

                            }
                        });
                    }
                });
            }
        }).start();
    }

    /**
     * Hides the permission prompt and reloads: the open folder is queried again, and otherwise
     * init runs with false, so the folder list is shown.
     */
    private void setUpOnScannedData() {
        ((TextView) getView().findViewById(R.id.empty_msg)).setText(R.string.no_data_found);
        getView().findViewById(R.id.empty_msg_action).setVisibility(View.GONE);
        if (isFolderOpen()) {
            getFilesFromFolder(getView(), lastFolderOpened);

        } else {
            init(getView(), isFolderOpen());
        }

    }

}
