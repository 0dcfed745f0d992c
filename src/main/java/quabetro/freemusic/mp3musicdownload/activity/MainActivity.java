/*
 * Builds the app's main screen and keeps it in step with the background player. onCreate lays out
 * the toolbar, drawer, hidden floating player button and banner, then asks for storage permission
 * and builds the tabbed pager once an answer arrives. Drawer items, tab swipes and the back key
 * all move between the same four fragment pages and keep the drawer's checked item matched to the
 * page. While resumed, GuiReceiver listens for player broadcasts and redraws the seek bar, times
 * and play/pause icons. Several steps, including tab sync, equalizer launch and starting playback,
 * run only inside an ad-close callback.
 */
package quabetro.freemusic.mp3musicdownload.activity;

import android.Manifest;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import arcAppManager.ArcAppManager;

import com.gustavofao.materialtabs.SlidingTabLayout;
import com.gustavofao.materialtabs.TabType;
import com.nabinbhandari.android.permissions.PermissionHandler;
import com.nabinbhandari.android.permissions.Permissions;
import com.skydoves.elasticviews.ElasticImageView;

import download.manager.arc.DownloadManager.ui.activity.AppListActivity;

import java.io.Serializable;
import java.util.ArrayList;

import quabetro.freemusic.mp3musicdownload.R;
import quabetro.freemusic.mp3musicdownload.activity.adsPanel.AdCloseListener;
import quabetro.freemusic.mp3musicdownload.adapters.TabAdapter;
import quabetro.freemusic.mp3musicdownload.fragments.BListFragment;
import quabetro.freemusic.mp3musicdownload.fragments.DListFragment;
import quabetro.freemusic.mp3musicdownload.fragments.LMListFragment;
import quabetro.freemusic.mp3musicdownload.fragments.MListFragment;
import quabetro.freemusic.mp3musicdownload.module.BookMarks;
import quabetro.freemusic.mp3musicdownload.module.notification.Notifications;
import quabetro.freemusic.mp3musicdownload.musicservice.PlayerService;
import quabetro.freemusic.mp3musicdownload.utils.LogUtil;
import quabetro.freemusic.mp3musicdownload.utils.Utils;
import quabetro.freemusic.mp3musicdownload.views.BadgeDrawable;

public class MainActivity extends MusicPlayerActivity implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Created once on first resume and reused; registered in onResume and unregistered in onPause,
     * so it only hears broadcasts while the screen is in front.
     */
    private GuiReceiver receiver;
    public int playerSessionId=0;
    /**
     * Bound to the thread that builds the activity, so the delayed runnable in unblockGUIUpdate
     * runs there.
     */
    private Handler handler= new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        oncreateInit();


    }

    private void oncreateInit() {

        setContentView(R.layout.activity_main);
        // The static instance is set here and cleared in onDestroy, so getInstance returns null
        // before creation and after destruction.
        instance=this;
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        fab_player = findViewById(R.id.fab_player);
        CoordinatorLayout.LayoutParams coordinatorLayout=(CoordinatorLayout.LayoutParams)fab_player.getLayoutParams();
        fab_player.setCoordinatorLayout(coordinatorLayout);
        // The floating player button starts hidden; showFab shows it only while the player panel
        // is not showing.
        fab_player.hide();
        setTitle("");

        final NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        navigationView.setCheckedItem(R.id.nav_music);

        viewPager = findViewById(R.id.view_pager);

        //show banner ad
        adControllerPanel.LoadBannerAds((LinearLayout) findViewById(R.id.adview));

        // Both the granted and the denied path call init, so the tabs are built whatever the
        // answer, but only after the permission dialog has been answered.
        Permissions.check(this,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, null, null, new PermissionHandler() {
                    @Override
                    public void onGranted() {
                        init(navigationView);
                    }

                    @Override
                    public void onDenied(Context context, ArrayList<String> deniedPermissions) {
                        init(navigationView);
                        super.onDenied(context, deniedPermissions);
                    }
                });
    }

    private void init(final NavigationView navigationView) {
        SlidingTabLayout slidingTabLayout = findViewById(R.id.tab_host);
        // With a limit of four, pages up to four positions from the current one stay created
        // instead of being destroyed on swipe, so the casts in onBackPressed and the refresh
        // action can find those fragments.
        viewPager.setOffscreenPageLimit(4);
        slidingTabLayout.setTextSize(14);
        slidingTabLayout.setCustomFocusedColor(0xFFFFFFFF);
        slidingTabLayout.setCustomUnfocusedColor(getResources().getColor(R.color.pdlg_color_black));
        slidingTabLayout.setDistributeEvenly(true); //if u want stretched view
        slidingTabLayout.setTabType(TabType.TEXT_ONLY);
        viewPager.setAdapter(new TabAdapter(getSupportFragmentManager(), this));
        slidingTabLayout.setSelectedIndicatorColors(getResources().getColor(R.color.grey_ivory5));
        slidingTabLayout.isIndicatorVisible(0);
        slidingTabLayout.setViewPager(viewPager);
        slidingTabLayout.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(final int position) {
                // The drawer's checked item is updated inside the ad-close callback, so it only
                // changes once the ad panel calls onAdClosed for this page change.
                adControllerPanel.showOnAdLoad(new AdCloseListener() {
                    @Override
                    public void onAdClosed(boolean isDoreward) {
                        onFragmentChange();
                        // Positions outside the four INDEX constants match no case and leave the
                        // drawer's checked item as it was.
                        switch (position) {
                            case MListFragment.INDEX:
                                navigationView.setCheckedItem(R.id.nav_music);
                                break;
                            case BListFragment.INDEX:
                                navigationView.setCheckedItem(R.id.nav_bookmarks);
                                break;
                            case DListFragment.INDEX:
                                navigationView.setCheckedItem(R.id.nav_folder);
                                break;
                            case LMListFragment.INDEX:
                                navigationView.setCheckedItem(R.id.nav_my_music);
                                break;
                        }
                    }
                }, true);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back is handled in priority order: close an open drawer, leave an open folder on the
        // local music page, return any other page to the music page, hide the player panel, and
        // only then show the exit dialog.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else if (viewPager.getCurrentItem() == LMListFragment.INDEX && ((LMListFragment) getFragmentFromViewpager(LMListFragment.INDEX)).isFolderOpen()) {
            ((LMListFragment) getFragmentFromViewpager(LMListFragment.INDEX)).showfolder();
        } else if (viewPager.getCurrentItem() != MListFragment.INDEX) {
            viewPager.setCurrentItem(MListFragment.INDEX);
        } else if (isPlayerPanelShowing()) {
            hidePlayerPanel();
        } else exitDialog();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        MenuItem item = menu.findItem(R.id.action_notification);
        // The notification icon must be a LayerDrawable with an ic_badge layer, or this cast
        // fails.
        LayerDrawable icon = (LayerDrawable) item.getIcon();

        // The notification count is turned into a string for the badge; for example a count of 3
        // becomes "3".
        setBadgeCount(this, icon, Notifications.getInstance().getAppSettings().count() + "");
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_notification) {
            startActivity(new Intent(this, NotificationActivity.class));
            return true;
        }
        if (id == R.id.action_equalizer) {
            // This item only calls getSessionId; the EqualizerActivity launch happens in
            // GuiReceiver's SESSION_EXTRA branch.
            PlayerService.getSessionId(this);
            return true;
        }
        // Refresh does not return true, so after refreshing the current page it still falls
        // through to the superclass handler.
        if (id == R.id.action_refresh) {
            switch (viewPager.getCurrentItem()) {
                case MListFragment.INDEX:
                    ((MListFragment) getFragmentFromViewpager(MListFragment.INDEX)).refreshData();
                    break;
                case BListFragment.INDEX:
                    ((BListFragment) getFragmentFromViewpager(BListFragment.INDEX)).refreshData();
                    break;
                case DListFragment.INDEX:
                    ((DListFragment) getFragmentFromViewpager(DListFragment.INDEX)).refreshData();
                    break;
                case LMListFragment.INDEX:
                    ((LMListFragment) getFragmentFromViewpager(LMListFragment.INDEX)).refreshData();
                    break;
            }
        }

        return super.onOptionsItemSelected(item);
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.nav_music) {
            viewPager.setCurrentItem(MListFragment.INDEX);
        } else if (id == R.id.nav_download) {
            // The "fromac" extra is set to true for AppListActivity.
            startActivity(new Intent(this, AppListActivity.class).putExtra("fromac", true));
        } else if (id == R.id.nav_folder) {
            viewPager.setCurrentItem(DListFragment.INDEX);

        } else if (id == R.id.nav_gift_ads) {
            adControllerPanel.showRewardVideoAds(new AdCloseListener() {
                @Override
                public void onAdClosed(boolean isDoreward) {
                    // Promoted ads are shown only when the reward video closed without a reward;
                    // any exception from that call is printed and ignored.
                    if (!isDoreward) {
                        try {
                            ArcAppManager.getInstance().showPromotedAds(MainActivity.this, null);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }, true);

        } else if (id == R.id.nav_bookmarks) {
            viewPager.setCurrentItem(BListFragment.INDEX);
        } else if (id == R.id.nav_settings) {
            startActivity(new Intent(this, Search_SettingsActivity.class));
        } else if (id == R.id.nav_my_music) {
            viewPager.setCurrentItem(LMListFragment.INDEX);
        } else if (id == R.id.nav_share) {
            Utils.shareApp(this);

        } else if (id == R.id.nav_rate) {
            rateUs();
        }

        // Every drawer choice, including those that open another activity or an ad, closes the
        // drawer afterwards.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }


    /**
     * Puts the count text into the icon's ic_badge layer, reusing the BadgeDrawable already there
     * so repeated calls do not stack new drawables.
     */
    public static void setBadgeCount(Context context, LayerDrawable icon, String count) {

        //Reusing BadgeDrawable if possible
        Drawable reuse = icon.findDrawableByLayerId(R.id.ic_badge);
        BadgeDrawable badge;
        if (reuse != null && reuse instanceof BadgeDrawable) {
            badge = (BadgeDrawable) reuse;
        } else {
            badge = new BadgeDrawable(context);
        }

        badge.setCount(count);
        // mutate gives this icon its own drawable state, so changing its layer does not alter
        // other drawables built from the same resource.
        icon.mutate();
        icon.setDrawableByLayerId(R.id.ic_badge, badge);
    }

    private static MainActivity instance;

    public static MainActivity getInstance() {

        return instance;
    }

    @Override
    protected void onDestroy() {
        // Cleared first so getInstance stops returning an activity that is being destroyed.
        instance = null;
        if (adControllerPanel != null)
            adControllerPanel.destroy();

        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (receiver == null) {
            receiver = new GuiReceiver();
            receiver.setPlayerActivity(this);
        }
        // The filter lists the eleven action strings GuiReceiver checks; an action not added here
        // never reaches onReceive.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("GUI_UPDATE_ACTION");
        intentFilter.addAction("NEXT_ACTION");
        intentFilter.addAction("PREVIOUS_ACTION");
        intentFilter.addAction("PLAY_ACTION");
        intentFilter.addAction("PAUSE_ACTION");
        intentFilter.addAction("LOADED_ACTION");
        intentFilter.addAction("LOADING_ACTION");
        intentFilter.addAction("DELETE_ACTION");
        intentFilter.addAction("COMPLETE_ACTION");
        intentFilter.addAction("STOP_PLAYER_ACTION");
        intentFilter.addAction("ERROR_PLAYER_ACTION");
        // Only senders holding the app's signature permission, that is the app itself, reach it.
        registerReceiver(receiver, intentFilter, PlayerService.BROADCAST_PERMISSION, null);
        // Called after registering, so any broadcast it leads to finds the receiver already in
        // place.
        PlayerService.startActionSendInfoBroadcast(this);

    }

    @Override
    protected void onPause() {
        super.onPause();
        // The null check covers a pause with no receiver created yet; otherwise this undoes the
        // registration made in the matching onResume.
        if (receiver != null)
            unregisterReceiver(receiver);
    }

    /**
     * Scans every running service the system reports, with no cap, and matches by fully qualified
     * class name; returns false when none matches.
     */
    public boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Inner class, so its findViewById, fab_player and adControllerPanel calls act on the
     * enclosing MainActivity.
     */
    private class GuiReceiver extends BroadcastReceiver {
        private MainActivity playerActivity;
        private int actualTime;

        public void setPlayerActivity(MainActivity playerActivity) {
            this.playerActivity = playerActivity;
        }

        @Override
        public void onReceive(Context context, final Intent intent) {
            // A GUI_UPDATE intent can carry several extras, and each is checked in turn below;
            // this branch then returns before the action log at the end.
            if (intent.getAction().equals("GUI_UPDATE_ACTION")) {
                if (intent.hasExtra("TOTAL_TIME_VALUE_EXTRA")) {

                    // Milliseconds from the service become whole seconds; for example 215400
                    // becomes 215, which becomes the seek bar's maximum.
                    int totalTime = intent.getIntExtra("TOTAL_TIME_VALUE_EXTRA", 0) / 1000;

                    ((TextView) findViewById(R.id.pan_current)).setText(getTimeString(totalTime));
                    ((SeekBar) findViewById(R.id.pan_seek)).setMax(totalTime);
                }
                if (intent.hasExtra("SESSION_EXTRA")) {

                    // The equalizer opens only once the ad panel reports the ad closed, using the
                    // session id carried by this same intent, or 0 if missing.
                    adControllerPanel.showOnAdLoad(new AdCloseListener() {
                        @Override
                        public void onAdClosed(boolean isDoreward) {
                            int mSessionId = intent.getIntExtra("SESSION_EXTRA", 0);
                            startActivity(new Intent(MainActivity.this, EqualizerActivity.class).putExtra("session_id", mSessionId));
                        }
                    }, true);


                }
                if (intent.hasExtra("ACTUAL_TIME_VALUE_EXTRA")) {

                    // While a seek holds the block, this return skips not only the position update
                    // but also every later extra in the same intent, such as MUSIC_EXTRA and
                    // BUFFERING_VALUE_EXTRA.
                    if (playerActivity.blockGUIUpdate) return;
                    // Kept in seconds to match the seek bar maximum set from
                    // TOTAL_TIME_VALUE_EXTRA; for example 61500 ms gives progress 61.
                    actualTime = intent.getIntExtra("ACTUAL_TIME_VALUE_EXTRA", 0) / 1000;

                    ((SeekBar) findViewById(R.id.pan_seek)).setProgress(actualTime);
                    ((TextView) findViewById(R.id.pan_end)).setText(getTimeString(actualTime));
                }

                if (intent.hasExtra("COVER_URL_EXTRA")) {

                }

                if (intent.hasExtra("MUSIC_EXTRA")) {

                    // The extra is cast to BookMarks, so the service must send that type; a null
                    // extra leaves the panel untouched.
                    Serializable mtb = intent.getSerializableExtra("MUSIC_EXTRA");

                    if (mtb != null) {
                        showPlayerPanel();
                        BookMarks musicToBrowse = (BookMarks) mtb;
                        if (musicToBrowse != null) {
                            // The track is passed with -1 and the full allBookMarks list.
                            setUpPlayer(musicToBrowse, -1, allBookMarks);
                        }
                    }
                }

                if (intent.hasExtra("COVER_URL_EXTRA")) {

                }
                if (intent.hasExtra("BUFFERING_VALUE_EXTRA")) {

                    ((SeekBar) findViewById(R.id.pan_seek)).setSecondaryProgress(intent.getIntExtra("BUFFERING_VALUE_EXTRA", 0));
                }
                if (intent.hasExtra("PLAY_ACTION")) {

                    // A true value shows pause icons on both the panel and the floating button,
                    // and false shows play icons, so the two controls always match.
                    boolean play = intent.getBooleanExtra("PLAY_ACTION", false);
                    ElasticImageView pan_play = findViewById(R.id.pan_play);
                    if (play) {
                        pan_play.setImageResource(R.drawable.m_pause);
                        fab_player.setImageResource(android.R.drawable.ic_media_pause);
                    } else {
                        fab_player.setImageResource(android.R.drawable.ic_media_play);
                        pan_play.setImageResource(R.drawable.m_play);
                    }
                }
                if (intent.hasExtra("SONG_NUM_EXTRA")) {
                    int songNum = intent.getIntExtra("SONG_NUM_EXTRA", 0);
                }
                return;

            } else if (intent.getAction().equals("DELETE_ACTION")) {
                // Deleting closes this activity when the receiver has been given one.
                if (playerActivity != null) playerActivity.finish();
                else PlayerService.startActionSendInfoBroadcast(playerActivity);
            } else if (intent.getAction().equals("PLAY_ACTION")) {
                fab_player.setImageResource(android.R.drawable.ic_media_pause);
                ElasticImageView pan_play = findViewById(R.id.pan_play);
                pan_play.setImageResource(R.drawable.m_pause);
            } else if (intent.getAction().equals("PAUSE_ACTION")) {
                ElasticImageView pan_play = findViewById(R.id.pan_play);
                pan_play.setImageResource(R.drawable.m_play);
                fab_player.setImageResource(android.R.drawable.ic_media_play);
            } else if (intent.getAction().equals("STOP_PLAYER_ACTION")) {

                // Stop and error clear the loading state and reset to no music playing; error also
                // shows a short failure toast.
                whileLoading(false);
                noMusicPlaying();

            } else if (intent.getAction().equals("ERROR_PLAYER_ACTION")) {
                whileLoading(false);
                noMusicPlaying();
                Toast.makeText(MainActivity.this, getString(R.string.fail_unknown), Toast.LENGTH_SHORT).show();

            } else if (intent.getAction().equals("LOADING_ACTION")) {
                whileLoading(true);
            } else if (intent.getAction().equals("LOADED_ACTION")) {
                whileLoading(false);
                // Loading done only clears the loading state at once; playback is started only
                // after the ad panel reports the ad closed.
                adControllerPanel.showOnAdLoad(new AdCloseListener() {
                    @Override
                    public void onAdClosed(boolean isDoreward) {
                        PlayerService.startActionPlay(MainActivity.this);
                    }
                }, true);


            }
            if (intent.getAction() != null) {
                LogUtil.printLog("action found", intent.getAction());
            }

        }
    }

    /**
     * Despite the parameter name, the value is treated as seconds, as callers pass milliseconds
     * divided by 1000; for example 3725 gives 1 hour, 2 minutes, 5 seconds, shown as "01:02:05",
     * while 125 gives "02:05" because the hour part is dropped when zero.
     */
    public static String getTimeString(int millis) {
        long second = millis % 60;
        long minute = (millis / 60) % 60;
        long hour = millis / (60 * 60);

        String time;
        if (hour != 0)
            time = String.format("%02d:%02d:%02d", hour, minute, second);
        else
            time = String.format("%02d:%02d", minute, second);
        return time;
    }

    private void showFab() {
        if (!isPlayerPanelShowing())
            fab_player.show();
        else
            fab_player.hide();
    }

    /**
     * The seek bar works in seconds and the service in milliseconds; for example a bar value of 90
     * seeks to 90000.
     */
    public void setTime(int seekbarValue) {
        PlayerService.startActionSeekTo(this, seekbarValue * 1000);
    }

    /**
     * While true, the ACTUAL_TIME branch of GuiReceiver ignores position updates, so incoming
     * broadcasts do not move the seek bar.
     */
    public boolean blockGUIUpdate;

    public void unblockGUIUpdate() {

        // Clearing after 150 ms instead of at once means position broadcasts arriving in that
        // window are still ignored before the bar resumes following the service.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                blockGUIUpdate = false;
            }
        }, 150);
    }

}
