/*
 * Shows one page of music search results from ArcMusicApi2 and lets the user play a row or open
 * its info. init wires the reload, next and previous buttons, the gift ad button and the search
 * bar, then loads a first page at a random offset. Every search ends in the three-argument
 * searchMusic, where isProcessRunning lets only one request run at a time. The two-argument form
 * shows an ad first and then searches with the dialog-style progress. Each result replaces the
 * list adapter, and offset and previous_offset hold the current and prior page start so that an
 * empty page reached by stepping forward can be undone.
 */
package quabetro.freemusic.mp3musicdownload.fragments;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import arcAppManager.ArcAppManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.mancj.materialsearchbar.MaterialSearchBar;

import java.util.ArrayList;
import java.util.List;

import quabetro.MyApp;
import quabetro.freemusic.mp3musicdownload.R;
import quabetro.freemusic.mp3musicdownload.activity.MainActivity;
import quabetro.freemusic.mp3musicdownload.activity.adsPanel.AdCloseListener;
import quabetro.freemusic.mp3musicdownload.adapters.ArcMusicApi2;
import quabetro.freemusic.mp3musicdownload.adapters.MPDAdapter;
import quabetro.freemusic.mp3musicdownload.module.BookMarks;
import quabetro.freemusic.mp3musicdownload.module.notification.Notifications;
import quabetro.freemusic.mp3musicdownload.utils.AppUtils;
import quabetro.freemusic.mp3musicdownload.utils.MPDPrefs;
import quabetro.freemusic.mp3musicdownload.utils.MusicConstants;
import quabetro.freemusic.mp3musicdownload.utils.Utils;
import quabetro.freemusic.mp3musicdownload.utils.ViewCastUtils;

public class MListFragment extends BaseFragment {

    public static final int INDEX = 0;
    /**
     * offset is the start index of the page being requested and moves in steps of
     * MusicConstants.LIMIT_PER_PAGE; previous_offset is its value before the last step;
     * selectedItem is the highlighted row, with -1 meaning none.
     */
    int offset = 0, selectedItem = -1, previous_offset = 0;
    private MaterialSearchBar searchBar;
    private List<String> lastSearches;
    /**
     * True from processInit until the list-typed processFinish runs; while it is set, the paging
     * buttons and searchMusic do nothing.
     */
    boolean isProcessRunning = false;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_mlist, container, false);
        init(view);
        return view;
    }

    private void init(final View view) {
        view.findViewById(R.id.img_reload).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reload asks again for the current offset and query, going through the ad path
                // first.
                searchMusic(view, searchBar.getText().toString());
            }
        });
        view.findViewById(R.id.img_list_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A page still loading would drop this search, so the offset is left alone then.
                if (isProcessRunning) {
                    return;
                }
                previous_offset = offset;
                offset += MusicConstants.LIMIT_PER_PAGE;
                searchMusic(view, searchBar.getText().toString());
            }
        });
        view.findViewById(R.id.img_list_pre).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops paging below zero; offset only ever changes in steps of 10, so it cannot
                // skip past 0 from a positive value. A page still loading would drop this search.
                if (offset == 0 || isProcessRunning) {
                    return;
                }
                previous_offset = offset;
                offset -= MusicConstants.LIMIT_PER_PAGE;
                searchMusic(view, searchBar.getText().toString());
            }
        });
        try {
            // Any failure while starting the cosmetic shake animation is swallowed, so init
            // carries on.
            view.findViewById(R.id.ml_gift_ads).startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.shake_anim));
        } catch (Exception ignored) {
        }
        view.findViewById(R.id.ml_gift_ads).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.getInstance().adControllerPanel.showRewardVideoAds(new AdCloseListener() {
                    @Override
                    public void onAdClosed(boolean isClicked) {
                        // If the user clicked the reward ad nothing more is shown; otherwise
                        // promoted ads follow, and their failures are only logged.
                        if (isClicked) {
                            return;
                        }
                        try {
                            ArcAppManager.getInstance().showPromotedAds(getActivity(), null);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, true);
            }
        });

        listView = view.findViewById(R.id.obs_list);
        listViewScrollingControl(view);

        searchBar = view.findViewById(R.id.searchBar);
        searchBar.setHint("search music...");
        searchBar.setSpeechMode(false);
        searchBar.setOnSearchActionListener(new MaterialSearchBar.OnSearchActionListener() {
            @Override
            public void onSearchStateChanged(boolean enabled) {
                // When the bar opens, it is refilled with the last saved query if saving is on (it
                // defaults to on) and the player panel is hidden.
                if (enabled) {
                    try {
                        if (MPDPrefs.getBooleanSetting(getContext(), getString(R.string.s_key_lst_save), true)) {
                            searchBar.setText(MPDPrefs.getStringValue(getContext(), "lst_search", ""));
                        }
                    } catch (Exception ignored) {
                    }
                    MainActivity.getInstance().hidePlayerPanel();
                }
            }

            @Override
            public void onSearchConfirmed(CharSequence text) {
                // A new query starts on a random page: the page number from
                // Utils.randomGenerate(5) times LIMIT_PER_PAGE, so 3 with a limit of 20 gives
                // offset 60; previous_offset is set equal so an empty result does not roll the
                // offset back.
                offset = Utils.randomGenerate(5) * MusicConstants.LIMIT_PER_PAGE;
                previous_offset = offset;
                // Calls the search directly with isRefresh true, skipping the ad and showing the
                // progress dialog.
                searchMusic(view, searchBar.getText().toString(), true);
                searchBar.disableSearch();
            }

            @Override
            public void onButtonClicked(int buttonCode) {
            }
        });
        // The suggestion list starts empty, and nothing in this class adds to it.
        lastSearches = new ArrayList<>();
        searchBar.setLastSuggestions(lastSearches);
        try {
            if (MPDPrefs.getBooleanSetting(getContext(), getString(R.string.s_key_lst_save), true)) {
                searchBar.setText(MPDPrefs.getStringValue(getContext(), "lst_search", ""));
            }
        } catch (Exception ignored) {
        }
        // The first load uses the same random page start but isRefresh false, so the in-layout
        // spinner is used instead of the dialog.
        offset = Utils.randomGenerate(5) * MusicConstants.LIMIT_PER_PAGE;
        previous_offset = offset;
        searchMusic(view, searchBar.getText().toString(), false);
    }

    /**
     * Hides the soft keyboard for whichever window the activity currently has focused.
     */
    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        //Find the currently focused view, so we can grab the correct window token from it.
        View view = activity.getCurrentFocus();
        //If no view currently has focus, create a new one, just so we can grab a window token from it
        if (view == null) {
            view = new View(activity);
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * The search runs only after the ad closes, whether or not it was clicked; if a request is
     * already running, the inner call returns at once.
     */
    private void searchMusic(final View view, final String search) {
        MainActivity.getInstance().adControllerPanel.showOnAdLoad(new AdCloseListener() {
            @Override
            public void onAdClosed(boolean isClicked) {
                searchMusic(view, search, true);
            }
        }, true);
    }

    /**
     * isRefresh picks the progress UI: true shows a KProgressHUD dialog, false shows the
     * progress_ind view in the layout.
     */
    private void searchMusic(final View view, final String search, final boolean isRefresh) {
        if (isProcessRunning) {
            return;
        }
        // 1 when ccmix is disabled in the remote config
        final int serverType = !Notifications.getInstance().getAppSettings().getConfig().getCcmix() ? 1 : 0;
        // The URL is built from the query, offset, stored category and page size as they stand
        // when this call is made.
        new ArcMusicApi2(new ArcMusicApi2.AsyncResponse() {
            // A new dialog is built for each search request; it is shown only in processInit and
            // dismissed only in processFinish, and only when isRefresh is true.
            KProgressHUD kProgressHUD = AppUtils.getProgressdialog(MListFragment.this.getContext())
                    .setDetailsLabel(getString(R.string.server_con_msg), Color.GREEN);

            @Override
            public void processFinish(final ArrayList<BookMarks> allData) {
                // Cleared first so that the early returns below still leave the next search free
                // to run.
                isProcessRunning = false;
                // With no context the fragment is detached, so nothing is updated.
                if (getContext() == null)
                    return;
                if (!isRefresh) {
                    view.findViewById(R.id.progress_ind).setVisibility(View.GONE);
                } else {
                    if (kProgressHUD != null) {
                        kProgressHUD.dismiss();
                    }
                }
                if (allData == null || allData.size() == 0) {
                    // An empty or failed page undoes a step forward, so pressing next past the
                    // end leaves the list and offset unchanged; a step back is kept, so earlier
                    // pages stay reachable from an empty one.
                    if (offset > previous_offset)
                        offset = previous_offset;
                    // The empty view is set only when nothing is listed yet; otherwise the
                    // previous page stays on screen.
                    if (listView.getAdapter() == null || listView.getAdapter().getCount() == 0) {
                        listView.setEmptyView(view.findViewById(R.id.empty_list_m));
                    }
                    Toast.makeText(getContext(), getString(R.string.no_music_found), Toast.LENGTH_SHORT).show();
                    return;
                }
                try {
                    // The query is saved only after a non-empty result, and only when saving is
                    // enabled.
                    if (MPDPrefs.getBooleanSetting(getContext(), getString(R.string.s_key_lst_save), true)) {
                        MPDPrefs.setStringValue(getContext(), "lst_search", search);
                    }
                } catch (Exception ignored) {
                }
                if (MainActivity.getInstance() == null) {
                    return;
                }
                // Clears the highlight because row positions now refer to the new result list.
                selectedItem = -1;
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        if (MainActivity.getInstance() == null) {
                            return;
                        }
                        // Records the tapped row and redraws so onGetView repaints the
                        // backgrounds, then hands the whole page and the position to the player.
                        selectedItem = position;
                        ((MPDAdapter) listView.getAdapter()).notifyDataSetChanged();
                        MainActivity.getInstance().startPlayerWithList(allData, position, true);
                    }
                });
                // A new adapter is built for each result; its listener supplies row binding, the
                // row count from allData and the row layout.
                listView.setAdapter(new MPDAdapter(getContext(), new MPDAdapter.AdapterListener() {

                    @Override
                    public void onGetView(final View baseView, final int position) {
                        final BookMarks data = allData.get(position);
                        if (selectedItem == position) {
                            baseView.findViewById(R.id.item_root).setBackgroundColor(getContext().getResources().getColor(R.color.semi_trans));
                        } else {
                            baseView.findViewById(R.id.item_root).setBackgroundColor(Color.TRANSPARENT);
                        }
                        ViewCastUtils.getimageView(baseView, R.id.image_next).setImageResource(R.drawable.ic_download);
                        ViewCastUtils.getimageView(baseView, R.id.image_next).setPadding(MyApp.IMG_PADDING_EX, MyApp.IMG_PADDING_EX, MyApp.IMG_PADDING_EX, MyApp.IMG_PADDING_EX);
                        ViewCastUtils.getimageView(baseView, R.id.image_preview).setPadding(MyApp.IMG_PADDING_EX, MyApp.IMG_PADDING_EX, MyApp.IMG_PADDING_EX, MyApp.IMG_PADDING_EX);
                        // Glide loads artwork only while the fragment is loaded; otherwise the
                        // default image is set directly.
                        if (isLoadedFragment()) {
                            Glide.with(getActivity()).load(data.artistLink)
                                    .apply(new RequestOptions()
                                            .placeholder(R.mipmap.main)
                                            .error(R.mipmap.main))
                                    .listener(new RequestListener<Drawable>() {
                                        // Both callbacks return false, so Glide goes on with its
                                        // default handling and shows the error drawable or the
                                        // loaded image itself.
                                        @Override
                                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                            return false;
                                        }

                                        @Override
                                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                            return false;
                                        }
                                    })
                                    .into(ViewCastUtils.getimageView(baseView, R.id.image_preview));
                        } else {
                            ViewCastUtils.getimageView(baseView, R.id.image_preview).setImageResource(R.mipmap.main);
                        }
                        // The download icon opens the info view for this row's item.
                        baseView.findViewById(R.id.image_next).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (MainActivity.getInstance() != null)
                                    MainActivity.getInstance().showInfo(data, true);
                            }
                        });

                        ((TextView) baseView.findViewById(R.id.file_name)).setText(data.name);
                        ((TextView) baseView.findViewById(R.id.item_user)).setText(data.artist + " | " + data.licenseType);
                        ((TextView) baseView.findViewById(R.id.duration)).setText(data.size + " | " + data.extension);
                    }

                    @Override
                    public int getItemCount() {
                        return allData.size();
                    }

                    @Override
                    public int getLayout() {
                        return R.layout.mdn_list_item;
                    }
                }));
            }

            @Override
            public void processInit() {
                // Set before the request runs and cleared in the list-typed processFinish.
                isProcessRunning = true;
                if (!isRefresh) {
                    view.findViewById(R.id.progress_ind).setVisibility(View.VISIBLE);
                    // The empty click listener makes the spinner clickable, so it takes taps
                    // instead of letting them reach views underneath.
                    view.findViewById(R.id.progress_ind).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    });
                } else {
                    if (kProgressHUD != null)
                        kProgressHUD.show();
                }
                hideKeyboard(getActivity());
            }

            // Left empty; results arrive through the ArrayList overload instead.
            @Override
            public void processFinish(Object output) {
            }
        }, getContext(), serverType).execute(ArcMusicApi2.createServerUrl(search, offset, MusicConstants.getMusicCategory(getContext()), MusicConstants.LIMIT_PER_PAGE));
    }

    /**
     * Does nothing unless the fragment is loaded; otherwise it searches again at the current
     * offset through the ad path.
     */
    public void refreshData() {
        if (!isLoadedFragment())
            return;
        searchMusic(getView(), searchBar.getText().toString());
    }
}
