/*
 * Splash screen that decides how a launch proceeds and then closes itself. A view intent carrying
 * a URI asks for storage permission and enabled notifications, resolves the URI to a bookmark,
 * hands it to the player service, and waits for that service's broadcasts before finishing. Every
 * other launch passes a one-time licence gate, loads the remote app settings (reusing a cached
 * copy under six hours old), reacts to the package and version fields of that config, then fills
 * the progress bar and opens MainActivity. The progress HUD and the broadcast receiver are shared
 * between the playback path and GuiReceiver, and the progress bar steps through 10, 30, 35 to 92,
 * and 99 as the stages advance.
 */
package quabetro.freemusic.mp3musicdownload.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.content.CursorLoader;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.TextView;

import arcAppManager.ArcAppManager;
import arcAppManager.HttpSyncAppManager;

import com.akexorcist.roundcornerprogressbar.RoundCornerProgressBar;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.nabinbhandari.android.permissions.PermissionHandler;
import com.nabinbhandari.android.permissions.Permissions;
import com.skydoves.elasticviews.ElasticButton;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import quabetro.freemusic.mp3musicdownload.R;
import quabetro.freemusic.mp3musicdownload.console.FileUtil;
import quabetro.freemusic.mp3musicdownload.console.GetMusicFiles;
import quabetro.freemusic.mp3musicdownload.console.MusicObject;
import quabetro.freemusic.mp3musicdownload.module.BookMarks;
import quabetro.freemusic.mp3musicdownload.module.notification.Config;
import quabetro.freemusic.mp3musicdownload.module.notification.Notification;
import quabetro.freemusic.mp3musicdownload.module.notification.Notifications;
import quabetro.freemusic.mp3musicdownload.musicservice.PlayerService;
import quabetro.freemusic.mp3musicdownload.musicservice.Playlist;
import quabetro.freemusic.mp3musicdownload.musicservice.PlaylistHandler;
import quabetro.freemusic.mp3musicdownload.utils.AppUtils;
import quabetro.freemusic.mp3musicdownload.utils.AsyncTask;
import quabetro.freemusic.mp3musicdownload.utils.LogUtil;
import quabetro.freemusic.mp3musicdownload.utils.MPDPrefs;
import quabetro.freemusic.mp3musicdownload.utils.NotificationsUtils;
import quabetro.freemusic.mp3musicdownload.utils.Utils;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class SplashActivity extends AppCompatActivity {

    /**
     * Non-null exactly while registered; every unregister site nulls it so that onDestroy does not
     * unregister a second time, which Android rejects with an IllegalArgumentException.
     */
    private GuiReceiver receiver;
    RoundCornerProgressBar progressBar;
    KProgressHUD kProgressHUD;
    /**
     * URI from a view intent; kept in a field so onActivityResult can resume the playback path
     * after the notification settings screen returns.
     */
    Uri uri = null;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (receiver != null) {
            unregisterReceiver(receiver);
            receiver = null;
        }

    }

    /**
     * Must run before PlayerService is asked to load a playlist, or its LOADED and ERROR
     * broadcasts could arrive with nobody listening. The broadcaster permission limits delivery to
     * senders holding PlayerService.BROADCAST_PERMISSION.
     */
    private void fireReceiver() {
        if (receiver == null) {
            receiver = new GuiReceiver();
            receiver.setPlayerActivity(this);
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction("LOADED_ACTION");
        filter.addAction("LOADING_ACTION");
        filter.addAction("ERROR_PLAYER_ACTION");
        registerReceiver(receiver, filter, PlayerService.BROADCAST_PERMISSION, null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splash);

        progressBar = findViewById(R.id.progress_bar);
        progressBar.setProgressColor(getResources().getColor(R.color.white));
        progressBar.setProgressBackgroundColor(getResources().getColor(R.color.card_background));
        progressBar.setMax(100);
        progressBar.setProgress(10);


        // Only ACTION_VIEW with non-null data takes the playback path; a missing action, another
        // action or a null URI all fall through to the normal startup in runWithIni.
        if (getIntent().getAction() != null) {
            if (Intent.ACTION_VIEW.equals(getIntent().getAction())) {
                uri = getIntent().getData();
                if (uri != null) {
                    String[] permission = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
                    Permissions.check(this, permission, null, null, new PermissionHandler() {
                        @Override
                        public void onGranted() {
                            if (NotificationsUtils.isNotificationEnabled(SplashActivity.this)) {
                                checkForDataPath(uri);
                            } else {
                                // Request code 1020 must match the check in onActivityResult,
                                // which is where this branch continues once the user leaves the
                                // settings screen.
                                NotificationsUtils.goToNotificationSettings("channel-1", SplashActivity.this, 1020);
                            }
                        }

                        @Override
                        public void onDenied(Context context, ArrayList<String> deniedPermissions) {
                            // Refused storage permission does not block the app; it simply starts
                            // without playing the shared file.
                            super.onDenied(context, deniedPermissions);
                            runWithIni();
                        }
                    });
                } else {
                    runWithIni();
                }
            } else {
                runWithIni();
            }
        } else {
            runWithIni();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the notification-settings request is handled. The settings screen always reports a
        // cancelled result, so playback continues if notifications are enabled on return.
        if (requestCode == 1020) {
            if (NotificationsUtils.isNotificationEnabled(SplashActivity.this)) {
                checkForDataPath(uri);
            } else {
                LogUtil.printLog("SplashActivity", "Notification permission blocked");
                runWithIni();
            }
        }
    }

    /**
     * A null URI, such as one lost across the settings round trip, is treated like a failed
     * lookup: the HUD is closed and normal startup runs instead.
     */
    private void checkForDataPath(Uri uri) {

        if (uri == null) {
            if (kProgressHUD != null && kProgressHUD.isShowing()) {
                kProgressHUD.dismiss();
            }
            LogUtil.printLog("SplashActivity", "NULL");
            runWithIni();
            return;
        }
        kProgressHUD = AppUtils.getProgressdialog(this);
        AsyncTask asyncTask = new AsyncTask(new AsyncTask.OnAsyncListener() {
            BookMarks bookMarks = null;

            @Override
            public void onPreExecute() {
                if (kProgressHUD != null && !kProgressHUD.isShowing()) {
                    kProgressHUD.show();
                }
            }

            @Override
            public void doInBackground() {

            }

            @Override
            public void onProgressUpdate(int progress) {

            }

            @Override
            public void onPostExecute() {
                // The lookup runs here in onPostExecute, after the empty doInBackground; any
                // exception leaves bookMarks null and so selects the fallback branch below.
                try {
                    bookMarks = getBookMarkFromURI(uri);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (bookMarks != null) {
                    fireReceiver();

                    PlaylistHandler.addSingleSong(bookMarks);
                    Playlist playlist = PlaylistHandler.getPlaylist(SplashActivity.this, "My Playlist");
                    // Index 0 starts playback at the first entry of the playlist named My
                    // Playlist; the activity then stays open until GuiReceiver hears back from the
                    // service.
                    PlayerService.startActionSetPlaylist(SplashActivity.this, playlist.getName(), 0);
                    LogUtil.printLog("SplashActivity", bookMarks.toString());
                } else {
                    if (kProgressHUD != null && kProgressHUD.isShowing()) {
                        kProgressHUD.dismiss();
                    }
                    LogUtil.printLog("SplashActivity", "NULL");
                    runWithIni();

                }
            }
        }
        );
        asyncTask.execute();

    }

    /**
     * When MainActivity already has an instance, the licence and settings steps are skipped and
     * the splash hands straight over to it.
     */
    private void runWithIni() {
        progressBar.setProgress(30);
        if (MainActivity.getInstance() != null) {
            runApp();
            SplashActivity.this.finish();
        } else {
            // The eula_accept flag is written only by the accept button, so the dialog reappears
            // on each launch until accepted.
            if (MPDPrefs.getBooleanSetting(this, "eula_accept", false)) {
                init();
            } else {
                final Dialog dialog = new Dialog(this, android.R.style.Theme);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.eula_dialog);
                // Not cancelable, so the dialog can be left only through its accept or exit
                // button.
                dialog.setCancelable(false);
                WebView webView = dialog.findViewById(R.id.eula_webview);
                webView.getSettings().setJavaScriptEnabled(true);
                webView.loadUrl("file:///android_asset/arc_pvc.html");
                dialog.findViewById(R.id.eula_accept).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MPDPrefs.setSetting(SplashActivity.this, "eula_accept", true);
                        dialog.dismiss();
                        init();
                    }
                });
                dialog.findViewById(R.id.eula_exit).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        SplashActivity.this.finish();
                    }
                });
                dialog.show();
            }
        }
    }

    /**
     * Resolves a content URI to a bookmark for its first row. An exception from the query
     * propagates to the caller, after the cursor is closed.
     */
    private BookMarks getBookMarkFromURI(Uri contentUri) throws Exception {
        // Besides the path, title and artist read below, the thumbnail and id helpers read further
        // projected columns from the same cursor.
        String[] proj = {MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.ALBUM,
                MediaStore.Audio.Media.IS_RINGTONE, MediaStore.Audio.Media.IS_ALARM, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.IS_NOTIFICATION,
                MediaStore.Audio.Media.IS_MUSIC, MediaStore.Audio.Media.ALBUM_ID, MediaStore.Audio.Media.DURATION, "\"" + MediaStore.Audio.Media.EXTERNAL_CONTENT_URI + "\""};

        String filePath = "";

        CursorLoader cursorLoader = new CursorLoader(
                this,
                contentUri, proj, null, null, null);
        Cursor cursor = cursorLoader.loadInBackground();
        try {
            // fails early if the data column is missing
            cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA);
            cursor.moveToFirst();
            try {
                // If reading the path throws IllegalArgumentException, filePath falls back to the
                // empty string instead of aborting the lookup.
                filePath = cursor.getString(cursor
                        .getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));

            } catch (IllegalArgumentException e) {
                filePath = "";
                e.printStackTrace();
            }

            MusicObject musicObj = new MusicObject(GetMusicFiles.getThumbUri(cursor)
                    , GetMusicFiles.getString(cursor, MediaStore.Audio.Media.TITLE)
                    , GetMusicFiles.getString(cursor, MediaStore.Audio.Media.ARTIST)
                    , "",
                    filePath);
            musicObj.mId = GetMusicFiles.getMID(cursor);

            // The bookmark takes the name, path, artist, formatted size and extension from the
            // MusicObject, so the file details are derived there from filePath; three text fields
            // are left empty.
            BookMarks bm = new BookMarks(musicObj.getFileName()
                    , musicObj.getFilePath()
                    , musicObj.getArtistName()
                    , FileUtil.getFileSizeInFormat(musicObj.getFileSize())
                    , ""
                    , "", "", musicObj.getTempEx());
            bm.mId = musicObj.mId;
            return bm;
        } finally {
            cursor.close();
        }
    }

    /**
     * The retry button re-runs the settings fetch, and the force-run button skips it and goes
     * straight to the progress animation.
     */
    private void init() {
        progressBar.setProgress(30);
        ((TextView) findViewById(R.id.splash_text)).setText(getString(R.string.app_version) + " 1.4.1.1");
        checkIfNotConnected(false);

        findViewById(R.id.empty_msg_action).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkIfNotConnected(false);
            }
        });

        findViewById(R.id.splash_exit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SplashActivity.this.finish();
            }
        });
        findViewById(R.id.splash_forcerun).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startApp();
            }
        });
    }

    /**
     * true shows the red offline panel and hides the progress body; false starts the settings
     * fetch instead.
     */
    private void checkIfNotConnected(boolean notConnected) {
        if (notConnected) {
            ((TextView) findViewById(R.id.empty_msg)).setText(R.string.no_internet);
            ((ElasticButton) findViewById(R.id.empty_msg_action)).setTextColor(Color.RED);
            ((TextView) findViewById(R.id.empty_msg)).setTextColor(Color.RED);
            ((TextView) findViewById(R.id.empty_msg)).setCompoundDrawables(null, null, null, null);
            findViewById(R.id.splash_nodata).setVisibility(View.VISIBLE);
            findViewById(R.id.splash_body).setVisibility(View.GONE);
        } else {
            collectInfoWithCache();
        }
    }


    /**
     * The settings end up in the shared Notifications instance, which onPostExecute reads right
     * after, so one of the two branches below must have set it.
     */
    private void collectInfoWithCache() {

        AsyncTask asyncTask = new AsyncTask(new AsyncTask.OnAsyncListener() {
            @Override
            public void onPreExecute() {

            }

            @Override
            public void doInBackground() {
                try {
                    long myupdate = MPDPrefs.getLongSetting(SplashActivity.this, "refresh_last_upd", 0);
                    // With no stored timestamp the default 0 makes the age the whole epoch time,
                    // far above six hours, so a first launch always fetches.
                    long totalUpd = System.currentTimeMillis() - myupdate;
                    long totalhours = TimeUnit.MILLISECONDS.toHours(totalUpd);
                    boolean override = true;
                    // reuse the cached settings if they were fetched within the last 6 hours
                    if (totalhours < 6) {
                        LogUtil.printLog("appdata ", "time cal>>" + totalhours + ">>" + 6);
                        String old = MPDPrefs.getStringValue(SplashActivity.this, "appsetting_server", "");
                        // An empty cache or a cache that fails to parse leaves override true, so
                        // the network fetch below still runs.
                        if (old.length() != 0) {
                            try {
                                Gson gson = new Gson();
                                Notifications notifications = gson.fromJson(old, Notifications.class);
                                Notifications.setInstance(notifications);
                                // The cached path pauses two seconds before clearing override.
                                Thread.sleep(2000);
                                override = false;
                            } catch (Exception e) {
                                override = true;
                            }
                        }
                    }

                    if (override) {

                        OkHttpClient client = new OkHttpClient();
                        Request request = new Request.Builder()
                                .url("https://appconfig.example/com.example.musicapp.json")
                                .build();
                        // Any network or parse failure lands in the outer catch, in which case
                        // neither the cache nor the timestamp is updated.
                        Response response = client.newCall(request).execute();
                        String jsonData = response.body().string();
                        Gson gson = new Gson();
                        Notifications notifications = gson.fromJson(jsonData, Notifications.class);
                        Notifications.setInstance(notifications);
                        // The raw JSON and the time are stored together, so the next launch within
                        // six hours reads this copy instead of the network.
                        MPDPrefs.setStringValue(SplashActivity.this, "appsetting_server", jsonData);
                        MPDPrefs.setSetting(SplashActivity.this, "refresh_last_upd", System.currentTimeMillis());
                        LogUtil.printLog("appdata ", "From server>>" + totalhours + ">>" + 6);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onProgressUpdate(int progress) {

            }

            @Override
            public void onPostExecute() {
                Config config = Notifications.getInstance().getAppSettings().getConfig();
                // A non-empty newpkg takes precedence: the warning is shown and the app is not
                // started. Otherwise a config version above 1411 either forces the warning for a
                // major update or adds an update notice before starting.
                if (config.getNewpkg().length() > 0) {
                    Utils.showNewAppWarn(SplashActivity.this, config.getNewpkg());
                } else if (1411 < config.getVersion()) {
                    if (config.getMajor_update()) {
                        Utils.showNewAppWarn(SplashActivity.this, "com.example.musicapp");
                    } else {
                        // Index 0 puts the update notice at the head of the notification list.
                        Notifications.getInstance().getAppSettings().addNotification(new Notification("New Version Found: " + config.getVersion(), "Please update from google play.", "", "", "update"), 0);
                        startApp();
                    }
                } else {
                    startApp();
                }
            }
        }
        );
        asyncTask.execute();

    }

    /**
     * Fetches the same settings through ArcAppManager: an updated result is parsed into
     * Notifications and starts the app, and a failed one shows the offline panel.
     */
    private void collectInfoStart() {

        ArcAppManager.getInstance().showLog(false);
        ArcAppManager.getInstance().setExtraParam("https://appconfig.example/com.example.musicapp.json");
        ArcAppManager.getInstance().initiate(this, new HttpSyncAppManager.onHttpSyncNotifyListener() {
            @Override
            public void onPreConnection() {
            }

            @Override
            public void onPostConnection(Object object, boolean isUpdated) {
                if (isUpdated) {
                    try {
                        Gson gson = new Gson();
                        Notifications notifications = gson.fromJson(ArcAppManager.getInstance().getAppData(), Notifications.class);
                        Notifications.setInstance(notifications);

                        if (Notifications.getInstance().getAppSettings().getConfig().getNewpkg().length() > 0) {
                            Utils.showNewAppWarn(SplashActivity.this, Notifications.getInstance().getAppSettings().getConfig().getNewpkg());
                            // The cached app data is cleared when a new package is reported, so
                            // the next run fetches it again.
                            ArcAppManager.getInstance().clearCache(SplashActivity.this);
                            return;
                        }
                    } catch (JsonSyntaxException e) {
                        e.printStackTrace();
                    }
                    // Any version string other than 1411, lower or higher, adds the update notice.
                    if (!ArcAppManager.getInstance().getVersion().equals("1411")) {
                        Notifications.getInstance().getAppSettings().addNotification(new Notification("New Version Found: " + ArcAppManager.getInstance().getVersion(), "Please update from google play.", "", "", "update"), 0);
                    }
                    SplashActivity.this.startApp();
                } else {
                    SplashActivity.this.checkIfNotConnected(true);
                }

            }

            @Override
            public void onDoInBackground(boolean check) {

            }
        }, 4);
    }

    /**
     * Back does nothing while the splash is showing.
     */
    @Override
    public void onBackPressed() {

    }

    /**
     * Shows the progress body again, in case the offline panel was visible, before the delay
     * animation.
     */
    private void startApp() {
        findViewById(R.id.splash_nodata).setVisibility(View.GONE);
        findViewById(R.id.splash_body).setVisibility(View.VISIBLE);

        final AsyncTask asyncTask = new AsyncTask();
        asyncTask.setListener(new AsyncTask.OnAsyncListener() {
            @Override
            public void onPreExecute() {
                progressBar.setProgress(35);
            }

            @Override
            public void doInBackground() {
                // Twenty steps of 100 ms take about two seconds; i*3 goes from 0 to 57, so the bar
                // moves from 35 to 92.
                for (int i = 0; i < 20; i++) {
                    try {
                        Thread.sleep(100);
                        asyncTask.progressUpdate(i * 3);
                    } catch (InterruptedException e) {

                    }
                }

            }

            @Override
            public void onProgressUpdate(int progress) {
                progressBar.setProgress(35 + progress);
            }

            @Override
            public void onPostExecute() {
                runApp();
            }
        });
        asyncTask.execute();
    }

    private void runApp() {
        progressBar.setProgress(99);
        Intent intent = new Intent(SplashActivity.this, MainActivity.class);
        // Together these flags reuse an existing MainActivity at the top of the task, delivered as
        // a new intent, and clear any activities above it instead of stacking a second copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        SplashActivity.this.finish();
    }

    /**
     * Reacts to PlayerService broadcasts for a file opened from an intent. LOADED starts playback
     * and finishes the splash, ERROR just finishes it, and LOADING only makes sure the HUD is
     * visible.
     */
    private class GuiReceiver extends BroadcastReceiver {
        private SplashActivity playerActivity;

        public void setPlayerActivity(SplashActivity playerActivity) {
            this.playerActivity = playerActivity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Before finishing on LOADED or ERROR, the receiver unregisters itself and nulls the
            // field, so onDestroy skips it.
            if (intent.getAction().equals("LOADED_ACTION")) {

                PlayerService.startActionPlay(SplashActivity.this);
                if (kProgressHUD != null && kProgressHUD.isShowing()) {
                    kProgressHUD.dismiss();
                }
                if (receiver != null) {
                    unregisterReceiver(receiver);
                    receiver = null;
                }
                SplashActivity.this.finish();
            } else if (intent.getAction().equals("LOADING_ACTION")) {
                if (kProgressHUD != null && !kProgressHUD.isShowing()) {
                    kProgressHUD.show();
                }
            } else if (intent.getAction().equals("ERROR_PLAYER_ACTION")) {
                if (kProgressHUD != null && kProgressHUD.isShowing()) {
                    kProgressHUD.dismiss();
                }
                if (receiver != null) {
                    unregisterReceiver(receiver);
                    receiver = null;
                }
                SplashActivity.this.finish();
            }
        }
    }
}
