/*
 * Drives a bottom player panel laid over a tabbed ViewPager. It shows or hides the panel together
 * with a movable floating button that toggles it, and fills the panel with the chosen track's
 * name, artist and license. It also wires the panel's play, next, previous, seek, favorite, info
 * and download-or-delete controls. Playback goes through PlaylistHandler and PlayerService, while
 * seeking and GUI-update blocking go through MainActivity's static instance. Favorites and
 * deletions are handed to the list fragments fetched from the pager by index, so those fragments
 * must already exist in the adapter when setUpPlayer runs.
 */
package quabetro.freemusic.mp3musicdownload.activity;

import android.Manifest;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.PopupMenu;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.nabinbhandari.android.permissions.PermissionHandler;
import com.nabinbhandari.android.permissions.Permissions;

import download.manager.arc.DownloadManager.DownloadBind;
import download.manager.arc.model.FileInfo;

import java.util.ArrayList;

import libs.mjn.prettydialog.PrettyDialog;
import libs.mjn.prettydialog.PrettyDialogCallback;

import quabetro.freemusic.mp3musicdownload.R;
import quabetro.freemusic.mp3musicdownload.activity.adsPanel.AdCloseListener;
import quabetro.freemusic.mp3musicdownload.adapters.TabAdapter;
import quabetro.freemusic.mp3musicdownload.console.GetMusicFiles;
import quabetro.freemusic.mp3musicdownload.fragments.BListFragment;
import quabetro.freemusic.mp3musicdownload.fragments.DListFragment;
import quabetro.freemusic.mp3musicdownload.fragments.MListFragment;
import quabetro.freemusic.mp3musicdownload.module.BookMarks;
import quabetro.freemusic.mp3musicdownload.musicservice.PlayerService;
import quabetro.freemusic.mp3musicdownload.musicservice.Playlist;
import quabetro.freemusic.mp3musicdownload.musicservice.PlaylistHandler;
import quabetro.freemusic.mp3musicdownload.utils.AppUtils;
import quabetro.freemusic.mp3musicdownload.utils.LogUtil;
import quabetro.freemusic.mp3musicdownload.utils.MusicConstants;
import quabetro.freemusic.mp3musicdownload.utils.NotificationsUtils;
import quabetro.freemusic.mp3musicdownload.utils.Utils;
import quabetro.freemusic.mp3musicdownload.views.MovableFloatingActionButton;

/**
 * The panel widgets are found by id on every call rather than cached, so each method always reads
 * the current visibility of pan_player.
 */
public class MusicPlayerActivity extends BaseActivity {

    public MusicPlayerActivity() {
    }

    /**
     * Holds the list last passed to startPlayerWithList; the field is replaced by that reference,
     * even when the list is empty.
     */
    ArrayList<BookMarks> allBookMarks = new ArrayList<>();
    ViewPager viewPager;
    /**
     * Acts as the collapsed form of the panel: it is shown when the panel is hidden and hidden
     * when the panel is visible or nothing is playing.
     */
    MovableFloatingActionButton fab_player;

    /**
     * Returns null when the pager has no adapter yet; callers cast the result straight to the
     * fragment type they expect at that index.
     */
    public Fragment getFragmentFromViewpager(int pos) {
        TabAdapter adap = (TabAdapter) viewPager.getAdapter();
        if (adap == null) return null;
        return adap.getFragment(pos);
    }

    /**
     * Only collapses the player panel, and only when it is visible, which in turn brings back the
     * floating button.
     */
    public void hideTabBar() {
        if (isPlayerPanelShowing()) {
            hidePlayerPanel();
        }
    }

    /**
     * Makes the top bar visible on any page other than MListFragment.INDEX; it is never hidden
     * here, so it stays in whatever state that page left it.
     */
    public void onFragmentChange() {
        if (viewPager.getCurrentItem() != MListFragment.INDEX) {
            findViewById(R.id.pan_topbar).setVisibility(View.VISIBLE);
        }
    }

    public void showTabBar() {

    }


    /**
     * The visibility check keeps fab_player.show() from running when the panel is already gone.
     */
    public void hidePlayerPanel() {
        if (findViewById(R.id.pan_player).getVisibility() == View.VISIBLE) {
            findViewById(R.id.pan_player).setVisibility(View.GONE);
            fab_player.show();
        }
    }

    /**
     * Unlike hidePlayerPanel, this hides the panel and the button with no check, leaving no way to
     * reopen the panel until showPlayerPanel runs again.
     */
    public void noMusicPlaying() {
        findViewById(R.id.pan_player).setVisibility(View.GONE);
        fab_player.hide();
    }

    public void showPlayerPanel() {

        // An early return when the panel is already visible leaves the button state untouched.
        if (findViewById(R.id.pan_player).getVisibility() == View.VISIBLE) {
            return;
        }
        fab_player.hide();
        findViewById(R.id.pan_player).setVisibility(View.VISIBLE);


    }

    public boolean isPlayerPanelShowing() {
        return findViewById(R.id.pan_player).getVisibility() == View.VISIBLE;
    }


    /**
     * The panel and button are cleared first, so a call that returns early leaves both hidden. If
     * notifications are off, the user is sent to the settings for "channel-1" and neither the list
     * nor playback changes. pos must be a valid index into files, because ArrayList.get throws
     * otherwise.
     */
    public void startPlayerWithList(ArrayList<BookMarks> files, int pos, boolean playNow) {
        noMusicPlaying();
        if (!NotificationsUtils.isNotificationEnabled(this)) {
            NotificationsUtils.goToNotificationSettings("channel-1", this);
            return;
        }
        this.allBookMarks = files;
        // An empty list returns here, after allBookMarks has already been replaced by it.
        if (allBookMarks.size() == 0) return;

        BookMarks musicobj = allBookMarks.get(pos);
        if (musicobj != null) {
            if (playNow) {
                // In play-now mode the track is added to the handler, the playlist named "My
                // Playlist" is fetched, and the service is started with that name and 0 as its
                // last argument.
                PlaylistHandler.addSingleSong(musicobj);
                Playlist playlist = PlaylistHandler.getPlaylist(MainActivity.getInstance(), "My Playlist");
                PlayerService.startActionSetPlaylist(MainActivity.getInstance(), playlist.getName(), 0);
            } else {
                // When not playing immediately, the panel collapses to the floating button but is
                // still filled in below.
                hidePlayerPanel();
            }

            setUpPlayer(musicobj, pos, files);


        }

    }

    /**
     * Created on first use in whileLoading and reused afterwards.
     */
    KProgressHUD kProgressHUD;

    /**
     * true shows the progress HUD, hides the seek bar and shows the loading row; false dismisses
     * the HUD if it is showing and opens the panel. pan_blocker is hidden in both cases.
     */
    public void whileLoading(boolean isLoading) {
        if (isLoading) {
            if (kProgressHUD == null) {
                kProgressHUD = AppUtils.getProgressdialog(this);
            }
            kProgressHUD.show();
        } else {
            if (kProgressHUD != null && kProgressHUD.isShowing()) kProgressHUD.dismiss();
            showPlayerPanel();
        }
        findViewById(R.id.pan_seek).setVisibility(isLoading ? View.GONE : View.VISIBLE);
        findViewById(R.id.pan_progress_loading).setVisibility(isLoading ? View.VISIBLE : View.GONE);
        findViewById(R.id.pan_blocker).setVisibility(View.GONE);

    }

    /**
     * Rebinds every panel control on each call. Each View keeps only one click listener, so the
     * anonymous listeners replace the previous track's, and their captured musicobj, pos and
     * bookMarks make next, previous, info and delete act on this track and list.
     */
    public void setUpPlayer(final BookMarks musicobj, final int pos, final ArrayList<BookMarks> bookMarks) {
        LogUtil.printLog("music details", bookMarks.toString());
        ((TextView) findViewById(R.id.pan_user)).setText(musicobj.artist + "  |  " + musicobj.licenseType);
        ((TextView) findViewById(R.id.pan_name)).setText(musicobj.name);
        findViewById(R.id.pan_info).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (musicobj != null) {
                    showInfo(musicobj, false);
                }
            }
        });
        findViewById(R.id.pan_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // nextMusic returning false means there is nothing to move to, which shows the
                // no_music_found toast.
                if (musicobj != null && !BListFragment.nextMusic(bookMarks, pos)) {
                    Toast.makeText(MusicPlayerActivity.this, getString(R.string.no_music_found), Toast.LENGTH_SHORT).show();
                }
            }
        });

        setUpForStoredItem(bookMarks, pos, musicobj);
        setUpForFavorite(musicobj);


        findViewById(R.id.pan_previous).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (musicobj != null && !BListFragment.previousMusic(bookMarks, pos)) {
                    Toast.makeText(MusicPlayerActivity.this, getString(R.string.no_music_found), Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Seek handling relies on MainActivity: dragging blocks its GUI updates, and the final
        // position is only applied when the touch ends.
        final SeekBar sbProgress = findViewById(R.id.pan_seek);
        sbProgress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            int time;

            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // time keeps the last progress value, so onStopTrackingTouch seeks to where the
                // thumb was released.
                time = progress;
                sbProgress.setProgress(time);

                // Only user drags rewrite the pan_end label, showing the dragged position
                // formatted by MainActivity.getTimeString.
                if (fromUser) {
                    ((TextView) findViewById(R.id.pan_end)).setText(MainActivity.getTimeString(time));
                }

            }

            public void onStartTrackingTouch(SeekBar seekBar) {
                // Blocking updates while the finger is down stops playback progress from moving
                // the thumb under the user.
                MainActivity.getInstance().blockGUIUpdate = true;
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
                // The unblock happens before setTime, so the GUI resumes from the new position.
                MainActivity.getInstance().unblockGUIUpdate();
                MainActivity.getInstance().setTime(time);
            }
        });


        fab_player.setOnClickListener(new View.OnClickListener() {


            boolean doubleBackForFabPlayer = false;

            @Override
            public void onClick(View v) {
                // Toggles between the expanded panel and the collapsed button.
                if (!isPlayerPanelShowing()) {
                    showPlayerPanel();
                } else {
                    hidePlayerPanel();
                }

            }
        });
        findViewById(R.id.pan_play).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PlayerService.startActionPlayPause(MusicPlayerActivity.this);
            }
        });
        findViewById(R.id.pan_open_ex).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // pan_open_ex only collapses the panel; it opens nothing.
                hidePlayerPanel();

            }
        });


    }

    /**
     * Builds a popup from R.menu.more_option anchored to view. The item listener returns true for
     * every item, so each click counts as handled.
     */
    private void showPopMenu(final BookMarks musicobj, View view, boolean isLocal) {
        PopupMenu popup = new PopupMenu(this, view);
        popup.inflate(R.menu.more_option);
        popup.setGravity(Gravity.NO_GRAVITY);
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem item) {
                int id = item.getItemId();

                return true;
            }
        });

        popup.setOnDismissListener(new PopupMenu.OnDismissListener() {
            @Override
            public void onDismiss(PopupMenu menu) {
            }
        });

        popup.show();
    }


    /**
     * Branches on Utils.checkURL(path). A remote track hides the thumbnail and turns the action
     * button into a download that opens the info dialog with its download button. A local track
     * loads a thumbnail and turns the button into a delete routed through DListFragment.
     */
    private void setUpForStoredItem(final ArrayList<BookMarks> bookMarks, final int pos, final BookMarks musicobj) {
        if (Utils.checkURL(musicobj.path)) {

            findViewById(R.id.pan_thumb).setVisibility(View.GONE);
            findViewById(R.id.pan_thumb).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showInfo(musicobj, true);
                }
            });
            ((ImageView) findViewById(R.id.pan_download)).setImageResource(
                    R.drawable.download_btn);
            findViewById(R.id.pan_download).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (musicobj == null) return;

                    // Both branches ask for WRITE_EXTERNAL_STORAGE first, and the action runs only
                    // in onGranted.
                    String[] perms = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
                    Permissions.check(MusicPlayerActivity.this, perms, null, null, new PermissionHandler() {
                        public void onGranted() {
                            showInfo(musicobj, true);
                        }
                    });


                }
            });


        } else {

            findViewById(R.id.pan_thumb).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showInfo(musicobj, false);
                }
            });
            // mId of -1 marks a track without a media id, so the image comes from artistLink;
            // otherwise it comes from GetMusicFiles.getThumbUri(mId). Both loading and failure
            // show R.drawable.thumb.
            Glide.with(MusicPlayerActivity.this)
                    .load(musicobj.mId == -1 ? musicobj.artistLink : GetMusicFiles.getThumbUri(musicobj.mId))
                    .apply(new RequestOptions().placeholder(R.drawable.thumb).error(R.drawable.thumb))
                    .into((ImageView) findViewById(R.id.pan_thumb));

            ((ImageView) findViewById(R.id.pan_download)).setImageResource(R.drawable.t_delete_1);
            findViewById(R.id.pan_download).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (musicobj == null) return;

                    String[] perms = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
                    Permissions.check(MusicPlayerActivity.this, perms, null, null, new PermissionHandler() {
                        public void onGranted() {
                            // The bookmark is looked up at click time, so a favorite toggled after
                            // setup is still passed to the delete flow.
                            BookMarks stored = ((BListFragment) getFragmentFromViewpager(BListFragment.INDEX)).isBookMarked(musicobj.path);
                            // pos of -1 takes the single-item showDelete path. Any other pos uses
                            // showDeleteWarn with the captured list, and any exception it throws
                            // is printed and swallowed.
                            if (pos == -1) {
                                ((DListFragment) getFragmentFromViewpager(DListFragment.INDEX)).showDelete(musicobj, (BListFragment) getFragmentFromViewpager(BListFragment.INDEX), stored);
                            } else {
                                try {

                                    ((DListFragment) getFragmentFromViewpager(DListFragment.INDEX)).showDeleteWarn(pos, bookMarks, (BListFragment) getFragmentFromViewpager(BListFragment.INDEX), stored);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }


                        }
                    });


                }
            });

        }

    }


    /**
     * The initial heart icon comes from a lookup made once at setup time.
     */
    private void setUpForFavorite(final BookMarks musicobj) {
        final BookMarks stored = ((BListFragment) getFragmentFromViewpager(BListFragment.INDEX)).isBookMarked(musicobj.path);


        ((ImageView) findViewById(R.id.pan_bookmark))
                .setImageResource(
                        stored != null ? R.drawable.ic_favorite_orng_24dp : R.drawable.ic_favorite_border_orng_24dp
                );
        findViewById(R.id.pan_bookmark).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                adControllerPanel.showOnAdLoad(new AdCloseListener() {
                    @Override
                    public void onAdClosed(boolean adClosed) {

                        // The bookmark state is looked up again inside the ad callback, because
                        // the value captured at setup may be stale after earlier toggles.
                        BookMarks stored = isFavorite(musicobj);

                        if (stored == null) {
                            // The icon and toast change only when the fragment reports success, so
                            // a failed add or remove leaves the icon as it was.
                            if (addFavorite(musicobj)) {
                                ((ImageView) findViewById(R.id.pan_bookmark))
                                        .setImageResource(
                                                R.drawable.ic_favorite_orng_24dp);
                                Toast.makeText(MusicPlayerActivity.this, getString(R.string.book_saved), Toast.LENGTH_SHORT).show();
                            }

                        } else {
                            if (removeFavorite(stored)) {
                                ((ImageView) findViewById(R.id.pan_bookmark))
                                        .setImageResource(R.drawable.ic_favorite_border_orng_24dp);
                                Toast.makeText(MusicPlayerActivity.this, getString(R.string.book_removed), Toast.LENGTH_SHORT).show();
                            }

                        }


                    }
                }, true);


            }
        });

    }


    /**
     * Returns the stored bookmark with the same path, or null; matching is by path, not by object
     * identity.
     */
    public BookMarks isFavorite(BookMarks item) {
        return ((BListFragment) getFragmentFromViewpager(BListFragment.INDEX)).isBookMarked(item.path);
    }

    public boolean addFavorite(BookMarks item) {
        return ((BListFragment) getFragmentFromViewpager(BListFragment.INDEX)).addBookMark(item);
    }

    public boolean removeFavorite(BookMarks item) {
        return ((BListFragment) getFragmentFromViewpager(BListFragment.INDEX)).removeBookmark(item);
    }

    /**
     * Builds the dialog text from the track fields and adds one action button before Cancel.
     * Download is added when showDownload is set, a license link for other remote tracks, and tag
     * editing for local ones. artist, licenseType, licenseLink and category have length() called
     * on them, so they must be non-null.
     */
    public void showInfo(final BookMarks musicobj, final boolean showDownload) {


        final StringBuilder message = new StringBuilder();
        if (Utils.checkURL(musicobj.path)) {

            // Empty remote fields are left out, so a track with no artist and no license shows
            // only size, format and possibly category.
            if (musicobj.artist.length() > 0) {
                message.append(getString(R.string.info_m_artist) + "  " + musicobj.artist + "\n");
            }
            if (musicobj.licenseType.length() > 0) {
                message.append(getString(R.string.info_b_license) + "  " + musicobj.licenseType + "\n");
            }
            if (musicobj.licenseLink.length() > 0) {
                message.append(musicobj.licenseLink + "\n");
            }

            message.append(getString(R.string.info_size) + "  " + musicobj.size + "\n");
        } else {

            // Local tracks show their file path in place of the license details.
            message.append(getString(R.string.info_path) + "  " + musicobj.path + "\n");
            message.append(getString(R.string.info_size) + "  " + musicobj.size + "\n");
        }


        message.append(getString(R.string.info_format) + "  " + musicobj.extension + "\n");
        if (musicobj.category.length() > 0) {
            message.append(getString(R.string.info_category) + "  " + musicobj.category);
        }


        final PrettyDialog dialog = new PrettyDialog(this);

        dialog.setTitle(musicobj.name)
                .setMessage(message.toString())
                .setTitleColor(R.color.pdlg_color_red)
                .setIcon(R.drawable.ic_info_outline_blue_24dp);

        if (showDownload) {
            // The download icon replaces the info icon set just above.
            dialog.setIcon(R.drawable.ic_file_download_red_24dp);
            dialog.addButton(getString(R.string.action_download) + "  " + musicobj.size, R.color.pdlg_color_white, R.color.pdlg_color_green,
                    new PrettyDialogCallback() {
                        @Override
                        public void onClick() {

                            // The FileInfo gets the remote path as its source, the app download
                            // folder as its destination, the track name and an empty final
                            // argument.
                            final FileInfo fi = new FileInfo( musicobj.path
                                    , musicobj.extension
                                    , DownloadBind.getFolderPath(MusicPlayerActivity.this)
                                    , "" +musicobj.name , ""
                            );

                            downloadProcess(fi);
                            dialog.dismiss();
                        }
                    });
        } else if (Utils.checkURL(musicobj.path)) {

            dialog.addButton(getString(R.string.info_i_license), R.color.pdlg_color_white, R.color.pdlg_color_blue,
                    new PrettyDialogCallback() {
                        @Override
                        public void onClick() {


                            final String link = musicobj.licenseLink;
                            Utils.gotoLink(MusicPlayerActivity.this, link);


                            dialog.dismiss();
                        }
                    });
        } else {
            dialog.addButton(getString(R.string.edit), R.color.pdlg_color_white, R.color.pdlg_color_green,
                    new PrettyDialogCallback() {
                        @Override
                        public void onClick() {

                            tagEditorActivity(musicobj);
                            dialog.dismiss();
                        }
                    });
        }
        dialog.addButton(getString(R.string.cancel), R.color.pdlg_color_white, R.color.pdlg_color_red,
                new PrettyDialogCallback() {
                    @Override
                    public void onClick() {
                        dialog.dismiss();
                    }
                });

        dialog.show();


    }

    /**
     * Opens TagEditActivity with the track under the "music" extra, which Intent.putExtra accepts
     * only if BookMarks is Serializable or Parcelable. This happens only after the ad panel
     * reports it closed.
     */
    public void tagEditorActivity(final BookMarks musicobj) {

        adControllerPanel.showOnAdLoad(new AdCloseListener() {
            @Override
            public void onAdClosed(boolean adClosed) {
                Intent intent = new Intent(MusicPlayerActivity.this, TagEditActivity.class);
                intent.putExtra("music", musicobj);
                startActivity(intent);
            }
        }, true);


    }

    /**
     * Runs after the ad panel closes. It normalizes the file name first, because the existence
     * check and the queued download both use the processed name.
     */
    public void downloadProcess(final FileInfo fileInfo) {

        adControllerPanel.showOnAdLoad(new AdCloseListener() {
            @Override
            public void onAdClosed(boolean adClosed) {

                fileInfo.setName(Utils.processFileNameForDownload(fileInfo));
                // The checked path is pathToSave, a slash, name, a dot and extension: for example
                // "dir", "song" and "mp3" give "dir/song.mp3". A match goes to forceDownload and
                // never reaches the queue.
                if (Utils.isFileExist(fileInfo.pathToSave + "/" + fileInfo.getName() + "."+ fileInfo.extension)) {
                    forceDownload(fileInfo);
                    return;
                }

                // The final flag comes from MusicConstants.isDownloadAuto, read at the moment the
                // ad closes.
                DownloadBind.downloadQueeInit(MusicPlayerActivity.this, fileInfo, MusicConstants.isDownloadAuto(MusicPlayerActivity.this));

            }
        }, true);
    }
}
