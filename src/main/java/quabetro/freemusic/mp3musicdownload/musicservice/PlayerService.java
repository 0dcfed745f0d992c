/*
 * Plays audio from one playlist at a time as a started, bindable media browser service. Callers
 * send intents through the static startAction helpers; onStartCommand hands each action to methods
 * that create, prepare, start, pause, seek or release a single MediaPlayer. A MediaSessionCompat
 * routes media buttons and notification actions into the same methods through its callback. State,
 * metadata and progress reach the UI as broadcasts keyed by the action and extra constants, and a
 * background thread posts the position every 200 ms while playing. The player, isPrepared and
 * isUpdatingThread fields are shared with that thread, and play, pause and seek act only once a
 * player is prepared.
 */
package quabetro.freemusic.mp3musicdownload.musicservice;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaBrowserServiceCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaButtonReceiver;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import java.util.List;

import quabetro.freemusic.mp3musicdownload.R;
import quabetro.freemusic.mp3musicdownload.activity.EqualizerActivity;
import quabetro.freemusic.mp3musicdownload.activity.MainActivity;
import quabetro.freemusic.mp3musicdownload.console.GetMusicFiles;
import quabetro.freemusic.mp3musicdownload.module.BookMarks;
import quabetro.freemusic.mp3musicdownload.utils.LogUtil;

/**
 * Implementing OnAudioFocusChangeListener lets retrieveAudioFocus pass the service itself to
 * requestAudioFocus, so focus changes come back to onAudioFocusChange, which pauses, ducks or
 * resumes the player.
 */
public class PlayerService extends MediaBrowserServiceCompat implements AudioManager.OnAudioFocusChangeListener {

    /**
     * Public names used as broadcast actions through sendBroadcastWithAction; PLAY_ACTION is also
     * the key of the boolean "is playing" extra in sendInfoBroadcast.
     */
    public static final String COMPLETE_ACTION = "COMPLETE_ACTION";
    public static final String PLAY_ACTION = "PLAY_ACTION";
    public static final String NEXT_ACTION = "NEXT_ACTION";
    public static final String PAUSE_ACTION = "PAUSE_ACTION";

    public static final String PREVIOUS_ACTION = "PREVIOUS_ACTION";
    public static final String MINUS_TIME_ACTION = "MINUS_TIME_ACTION";
    public static final String PLUS_TIME_ACTION = "PLUS_TIME_ACTION";

    public static final String GUI_UPDATE_ACTION = "GUI_UPDATE_ACTION";
    public static final String BUFFER_ACTION = "BUFFER_ACTION";
    public static final String BUFFER_DONE_ACTION = "BUFFER_DONE_ACTION";

    public static final String DELETE_ACTION = "DELETE_ACTION";
    public static final String LOADING_ACTION = "LOADING_ACTION";
    public static final String LOADED_ACTION = "LOADED_ACTION";
    /**
     * Extra keys placed on GUI_UPDATE_ACTION broadcasts; the time values are milliseconds as
     * MediaPlayer reports them.
     */
    public static final String MUSIC_EXTRA = "MUSIC_EXTRA";
    public static final String URL_EXTRA = "URL_EXTRA";
    public static final String ARTIST_EXTRA = "ARTIST_EXTRA";
    public static final String TITLE_EXTRA = "TITLE_EXTRA";
    public static final String COVER_URL_EXTRA = "COVER_URL_EXTRA";
    public static final String ACTUAL_TIME_VALUE_EXTRA = "ACTUAL_TIME_VALUE_EXTRA";

    public static final String TOTAL_TIME_VALUE_EXTRA = "TOTAL_TIME_VALUE_EXTRA";
    /**
     * Holds a buffered position in milliseconds, not a percent, as onBufferingUpdate scales the
     * duration by the percent before sending it.
     */
    public static final String BUFFERING_VALUE_EXTRA = "BUFFERING_VALUE_EXTRA";
    public static final String SONG_NUM_EXTRA = "SONG_NUM_EXTRA";
    public static final String STOP_PLAYER_ACTION = "STOP_PLAYER_ACTION";
    public static final String ERROR_PLAYER_ACTION = "ERROR_PLAYER_ACTION";

    /**
     * sendSessionId puts the audio session id under SESSION_EXTRA on a GUI_UPDATE_ACTION
     * broadcast, with 0 when no session is available.
     */
    public static final String SESSION_EXTRA = "SESSION_EXTRA";
    public static final String SESSION_ID_ACTION = "SESSION_ID_ACTION";

    public static final String PLAYLIST_NAME_NUM_EXTRA = "PLAYLIST_NAME_NUM_EXTRA";
    /** Held by the app alone (signature level); its receivers of these broadcasts require it. */
    public static final String BROADCAST_PERMISSION = "quabetro.freemusic.mp3musicdownload.permission.PLAYER";

    /**
     * Private start-command actions; onStartCommand compares against these, and only the static
     * helpers at the end of the class build intents with them.
     */
    private static final String ACTION_SET_PLAYLIST = "quabetro.freemusic.mp3musicdownload.action.SET_PLAYLIST";
    private static final String ACTION_SET_PLAYLIST_AUTOPLAY = "quabetro.freemusic.mp3musicdownload.action.SET_PLAYLIST_AUTO";
    private static final String ACTION_PLAY = "quabetro.freemusic.mp3musicdownload.action.ACTION_PLAY";
    private static final String ACTION_SESSION_ID = "quabetro.freemusic.mp3musicdownload.action.ACTION_SESSION_ID";
    private static final String ACTION_PLAY_PAUSE = "quabetro.freemusic.mp3musicdownload.action.ACTION_PLAY_PAUSE";
    private static final String ACTION_PAUSE = "quabetro.freemusic.mp3musicdownload.action.ACTION_PAUSE";
    private static final String ACTION_STOP = "quabetro.freemusic.mp3musicdownload.action.ACTION_STOP";
    private static final String ACTION_NEXT = "quabetro.freemusic.mp3musicdownload.action.ACTION_NEXT";
    private static final String ACTION_PREVIOUS = "quabetro.freemusic.mp3musicdownload.action.ACTION_PREVIOUS";
    private static final String ACTION_SEND_INFO = "quabetro.freemusic.mp3musicdownload.action.ACTION_SEND_INFO";
    private static final String ACTION_SEEK_TO = "quabetro.freemusic.mp3musicdownload.action.ACTION_SEEK_TO";
    /**
     * EXTRA_PARAM1 carries the playlist name for the set-playlist actions and the target
     * milliseconds for seek; EXTRA_PARAM2 carries the song index for set-playlist and a start
     * offset in milliseconds for play.
     */
    private static final String EXTRA_PARAM1 = "quabetro.freemusic.mp3musicdownload.PARAM1";
    private static final String EXTRA_PARAM2 = "quabetro.freemusic.mp3musicdownload.PARAM2";
    private static final boolean NO_IMAGE_SHOW = false;

    /**
     * Set true only in onPrepared and false in createPlayer and releasePlayer; play, pause, seekTo
     * and loadCover check it, and it is volatile because the update thread reads it too.
     */
    private volatile boolean isPrepared;
    /**
     * Loop flag of the update thread; clearing it ends the loop at its next check, within about
     * 200 ms.
     */
    private volatile boolean isUpdatingThread;

    /**
     * Index of currentSong in playlist.getSongs(); createPlayer uses it to pick the data source.
     */
    int songPosition;
    /**
     * Null before the first createPlayer and after releasePlayer; volatile so the update thread
     * sees the main thread's changes.
     */
    private volatile MediaPlayer player;
    /**
     * Non-null while the update thread runs; the thread sets it back to null on exit, and
     * startUiUpdateThread creates a new thread only when it is null.
     */
    private Thread updateThread;
    /**
     * Created in onStartCommand and used only as a non-null check, so startUiUpdateThread does
     * nothing until a start command has arrived.
     */
    private Handler mainThreadHandler;
    private MediaSessionCompat mediaSessionCompat;
    /**
     * Remembers whether playback was running at a transient focus loss, so that focus gain resumes
     * only what was playing; pause clears it.
     */
    private boolean shouldPlay;
    private PlayerServiceBinder binder = new PlayerServiceBinder();
    /**
     * unregisterReceiver throws IllegalArgumentException for a receiver that is not registered, so
     * every unregister is guarded by this flag.
     */
    private boolean isNoisyReceiverRegistered;

    private Playlist playlist;
    private BookMarks currentSong;
    /**
     * Step in milliseconds for fast-forward and rewind, ten seconds.
     */
    private final int SKIP_TIME=10000;
    private ScreenReceiver screenReceiver = new ScreenReceiver();
    /**
     * Last artwork bitmap; loadCover replaces it and makeNotification falls back to the
     * placeholder drawable while it is null.
     */
    private Bitmap cover;
    /**
     * Drawable used as Picasso's placeholder and decoded as the fallback artwork whenever no cover
     * loads.
     */
    public int coverPlaceholderId = R.drawable.thumb;
    protected int smallNotificationIconId = R.drawable.music_noti;
    /**
     * Maps transport controls on the media session to the service's own methods; media button
     * intents reach it through MediaButtonReceiver.handleIntent in onStartCommand.
     */
    private MediaSessionCompat.Callback mediaSessionCallback = new MediaSessionCompat.Callback() {
        @Override
        public void onFastForward() {
            super.onFastForward();
            // seekTo returns early while the player is unprepared, so the button does nothing
            // during loading.
            if (player != null) seekTo(player.getCurrentPosition()+SKIP_TIME);
        }

        @Override
        public void onRewind() {
            super.onRewind();
            // The target is not clamped here: at 4000 ms a rewind passes -6000 to seekTo.
            if (player != null) seekTo(player.getCurrentPosition()-SKIP_TIME);
        }

        @Override
        public void onPlay() {
            super.onPlay();
            LogUtil.printLog("playerservice", "onPlay");
            // play(null) starts a prepared player, or else creates one that starts once prepared.
            if (player != null && playlist != null && currentSong != null && !player.isPlaying()) {
                play(null);
                setMediaPlaybackState(PlaybackStateCompat.STATE_PLAYING);
            }
        }

        @Override
        public void onPause() {
            super.onPause();
            LogUtil.printLog("playerservice", "onPause");
            // pause itself does nothing until the player is prepared.
            if (playlist != null && currentSong != null) {
                pause();
            }
        }

        @Override
        public void onStop() {
            super.onStop();
            // A session stop pauses rather than releases, so the prepared player stays ready to
            // resume.
            if (playlist != null && currentSong != null) {
                pause();
            }
        }

        @Override
        public void onSeekTo(long pos) {
            super.onSeekTo(pos);
            // The long position is cast to int; millisecond values stay within int range for about
            // 24 days.
            seekTo((int) pos);
        }

        @Override
        public void onSkipToNext() {
            LogUtil.printLog("action found button", "onSkipToNext");
            super.onSkipToNext();
            // Skip-to-next broadcasts STOP_PLAYER_ACTION and releases the player; the
            // notification's "Stop" button sends ACTION_SKIP_TO_NEXT to reach here.
            stopPlayer();
        }

        @Override
        public void onSkipToPrevious() {
            LogUtil.printLog("playerservice", "onSkipToPrevious");
            super.onSkipToPrevious();
            // The session's skip-to-previous is mapped to opening EqualizerActivity, which matches
            // the notification's "Equalizer" button sending ACTION_SKIP_TO_PREVIOUS. The audio
            // session id is passed only when a player exists.
            Intent intent = new Intent(PlayerService.this, EqualizerActivity.class);
            if (player != null) {
                intent.putExtra("session_id", player.getAudioSessionId());
            }
            // Starting an activity from a service context needs FLAG_ACTIVITY_NEW_TASK.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    };
    /**
     * Registered in play and unregistered in pause and releasePlayer; it pauses when
     * ACTION_AUDIO_BECOMING_NOISY arrives, as when headphones are unplugged.
     */
    private BroadcastReceiver noisyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            pause();
        }
    };

    public PlayerService() {
    }

    /**
     * The session is set up first so its token exists before any browser client binds; SCREEN_ON
     * and SCREEN_OFF are delivered only to receivers registered at run time, and this one stays
     * registered until onDestroy.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        initMediaSession();
        final IntentFilter theFilter = new IntentFilter();
        theFilter.addAction(Intent.ACTION_SCREEN_ON);
        theFilter.addAction(Intent.ACTION_SCREEN_OFF);
        registerReceiver(screenReceiver, theFilter);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Built on the main thread at each start command; only whether it is null is ever checked.
        mainThreadHandler = new Handler();
        // Each action is tested with its own if, so one intent runs at most one of the named
        // branches.
        if (intent != null) {
            if (intent.getAction().equals(ACTION_SET_PLAYLIST)) {
                handleActionSetPlaylist(intent.getStringExtra(EXTRA_PARAM1), intent.getIntExtra(EXTRA_PARAM2, 0));
                LogUtil.printLog("playerservice", "quabetro.freemusic.mp3musicdownload.action.SET_PLAYLIST");
            }
            if (intent.getAction().equals(ACTION_SET_PLAYLIST_AUTOPLAY)) {
                handleActionSetPlaylist(intent.getStringExtra(EXTRA_PARAM1), intent.getIntExtra(EXTRA_PARAM2, 0), true);
                LogUtil.printLog("playerservice", "quabetro.freemusic.mp3musicdownload.action.SET_PLAYLIST_AUTO");
            }
            if (intent.getAction().equals(ACTION_PLAY)) {
                play(intent);
                LogUtil.printLog("playerservice", "quabetro.freemusic.mp3musicdownload.action.ACTION_PLAY");
            }
            if (intent.getAction().equals(ACTION_SESSION_ID)) {
                sendSessionId();
                LogUtil.printLog("playerservice", "quabetro.freemusic.mp3musicdownload.action.ACTION_SESSION_ID");
            }
            if (intent.getAction().equals(ACTION_PLAY_PAUSE)) {
                playOrPause();
            }
            if (intent.getAction().equals(ACTION_PAUSE)) {
                pause();
                LogUtil.printLog("playerservice", "quabetro.freemusic.mp3musicdownload.action.ACTION_PAUSE");
            }
            if (intent.getAction().equals(ACTION_STOP)) {
                stopPlayer();
            }
            if (intent.getAction().equals(ACTION_NEXT)) {
                nextSong();
                LogUtil.printLog("playerservice", "quabetro.freemusic.mp3musicdownload.action.ACTION_NEXT");
            }
            if (intent.getAction().equals(ACTION_SEND_INFO)) {
                sendInfoBroadcast();
                LogUtil.printLog("playerservice", "quabetro.freemusic.mp3musicdownload.action.ACTION_SEND_INFO");
            }
            if (intent.getAction().equals(ACTION_SEEK_TO)) {
                seekTo(intent.getIntExtra(EXTRA_PARAM1, 0));
                LogUtil.printLog("playerservice", "quabetro.freemusic.mp3musicdownload.action.ACTION_SEEK_TO");
            }
            // The else branch runs for every action but ACTION_PREVIOUS, so handleIntent also sees
            // the service's own actions and DELETE_ACTION from the notification; it forwards only
            // ACTION_MEDIA_BUTTON intents that carry a key event to mediaSessionCallback.
            if (intent.getAction().equals(ACTION_PREVIOUS)) {
                // Only a running player is acted on; without one the previous command is dropped.
                if (player != null) previousSong(player.isPlaying());
                LogUtil.printLog("playerservice", PREVIOUS_ACTION);
            }else{
                MediaButtonReceiver.handleIntent(mediaSessionCompat, intent);
            }
        }
        // START_NOT_STICKY keeps the system from recreating the service after it is killed unless
        // start intents are still pending.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtil.printLog("playerservice", "onDestroy");
        if (isNoisyReceiverRegistered) {
            unregisterReceiver(noisyReceiver);
        }
        if (player != null) {
            player.release();
        }
        isUpdatingThread = false;
        stopForeground(true);
        abandonAudioFocus();
        cancelNotification();
        unregisterReceiver(screenReceiver);
        mediaSessionCompat.setActive(false);
        mediaSessionCompat.release();
    }

    /**
     * Sends one full snapshot of the current song and position so a newly shown screen can rebuild
     * its state; nothing is sent before a song is loaded.
     */
    private void sendInfoBroadcast() {
        if (player == null || currentSong == null) {
            return;
        }
        try {
            Intent intent = new Intent();
            intent.setAction(GUI_UPDATE_ACTION);
            intent.putExtra(PLAY_ACTION, player.isPlaying());
            intent.putExtra(URL_EXTRA, currentSong.path);
            // putExtra accepts the BookMarks object only because it is Parcelable or Serializable.
            intent.putExtra(MUSIC_EXTRA, currentSong);
            intent.putExtra(ARTIST_EXTRA, currentSong.artist);
            intent.putExtra(TITLE_EXTRA, currentSong.name);
            intent.putExtra(COVER_URL_EXTRA, currentSong.artistLink);
            intent.putExtra(ACTUAL_TIME_VALUE_EXTRA, player.getCurrentPosition());
            intent.putExtra(TOTAL_TIME_VALUE_EXTRA, player.getDuration());
            intent.putExtra(SONG_NUM_EXTRA, songPosition);
            intent.putExtra(PLAYLIST_NAME_NUM_EXTRA, playlist.getName());
            sendBroadcast(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void cancelNotification() {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Id 345 is the one used by startForeground and notify in makeNotification, so this
        // removes that same notification.
        notificationManager.cancel(345);
    }

    // PLAYER INIT----------------------------------------------------

    private void initMediaSession() {
        ComponentName mediaButtonReceiver = new ComponentName(this, MediaButtonReceiver.class);
        // The MediaButtonReceiver component lets the session receive hardware media buttons
        // through that receiver.
        mediaSessionCompat = new MediaSessionCompat(getApplicationContext(), "MediaTAG", mediaButtonReceiver, null);
        mediaSessionCompat.setCallback(mediaSessionCallback);
        mediaSessionCompat.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS | MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);
        Intent mediaButtonIntent = new Intent(this, MainActivity.class);
        // Tapping the session's UI, such as the notification body, opens MainActivity.
        PendingIntent mbrIntent = PendingIntent.getActivity(this, 99, mediaButtonIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        mediaSessionCompat.setSessionActivity(mbrIntent);
        Intent buttons = new Intent(Intent.ACTION_MEDIA_BUTTON);
        buttons.setClass(this, MediaButtonReceiver.class);
        // Media button events are sent as a broadcast to MediaButtonReceiver, which starts this
        // service with them.
        PendingIntent pi = PendingIntent.getBroadcast(this, 0, buttons, 0);
        mediaSessionCompat.setMediaButtonReceiver(pi);
        // Nothing is loaded yet, so controllers show no playback state until the first play.
        setMediaPlaybackState(PlaybackStateCompat.STATE_NONE);
        mediaSessionCompat.setActive(true);
        // The token must be set so MediaBrowser clients can connect to this service.
        setSessionToken(mediaSessionCompat.getSessionToken());
    }

    private void handleActionSetPlaylist(String playlistToPlay, int position) {
        // Loads without playing; the player is prepared and waits for a play command.
        handleActionSetPlaylist(playlistToPlay, position, false);
    }

    /**
     * Loads the named playlist, selects the song at position and prepares a new player for it;
     * position must be a valid index into the songs, as List.get throws otherwise.
     */
    private void handleActionSetPlaylist(String playlistToPlay, int position, boolean playWhenLoaded) {
        LogUtil.printLog("playerservice", "handleActionSetPlaylist");
        playlist = PlaylistHandler.getPlaylist(this, playlistToPlay);
        this.songPosition = position;
        currentSong = playlist.getSongs().get(songPosition);
        createPlayer(playWhenLoaded, null);
    }

    private void sendSessionId() {
        Intent intent = new Intent();
        intent.setAction(GUI_UPDATE_ACTION);
        try {
            // An id of 0 means no audio session, so it is sent as 0 just like a missing player or
            // a failed read.
            if (player != null && player.getAudioSessionId() != 0) {
                intent.putExtra(SESSION_EXTRA, player.getAudioSessionId());
            } else {
                intent.putExtra(SESSION_EXTRA, 0);
            }
        } catch (Exception e) {
            intent.putExtra(SESSION_EXTRA, 0);
        }
        sendBroadcast(intent);
    }

    private void nextSong() {
        LogUtil.printLog("playerservice", "next song");
        // Goes through startService with ACTION_STOP, so the player is stopped in a later
        // onStartCommand call rather than at once.
        startActionStop(this);
    }

    private void previousSong(boolean playWhenLoaded) {
        LogUtil.printLog("playerservice", "previous song");
        // With looping on, MediaPlayer restarts the track at its end and does not call the
        // completion listener, which would otherwise release the player.
        player.setLooping(true);
    }

    /**
     * Artwork comes from the remote artistLink when set, else from the media-store thumbnail for
     * mId, else from the placeholder; every path ends by refreshing the session metadata and the
     * notification, so both show the new cover.
     */
    private void loadCover() {
        if (!isPrepared) return;
        // An off-screen ImageView is the Picasso target so the callback can read the loaded bitmap
        // back from its drawable.
        final ImageView iv = new ImageView(this);
        if (currentSong.artistLink != null && !currentSong.artistLink.isEmpty()) {
            Picasso.with(this).load(currentSong.artistLink).placeholder(coverPlaceholderId).into(iv, new com.squareup.picasso.Callback() {
                @Override
                public void onSuccess() {
                    cover = ((BitmapDrawable) iv.getDrawable()).getBitmap();
                    updateMediaSessionMetaData();
                    makeNotification();
                    LogUtil.printLog("playerservice", "loadCover onSuccess");
                }

                @Override
                public void onError() {
                    cover = BitmapFactory.decodeResource(getResources(), coverPlaceholderId);
                    updateMediaSessionMetaData();
                    makeNotification();
                    LogUtil.printLog("playerservice", "loadCover onError");
                }
            });
        } else {
            // An mId of -1 selects the placeholder path, as there is no thumbnail to look up.
            if (currentSong.mId != -1) {
                Picasso.with(this).load(GetMusicFiles.getThumbUri(currentSong.mId)).placeholder(coverPlaceholderId).into(iv, new com.squareup.picasso.Callback() {
                    @Override
                    public void onSuccess() {
                        cover = ((BitmapDrawable) iv.getDrawable()).getBitmap();
                        updateMediaSessionMetaData();
                        makeNotification();
                        LogUtil.printLog("playerservice", "loadCover onSuccess");
                    }

                    @Override
                    public void onError() {
                        cover = BitmapFactory.decodeResource(getResources(), coverPlaceholderId);
                        updateMediaSessionMetaData();
                        makeNotification();
                        LogUtil.printLog("playerservice", "loadCover onError");
                    }
                });
            } else {
                cover = BitmapFactory.decodeResource(getResources(), coverPlaceholderId);
                updateMediaSessionMetaData();
                makeNotification();
            }
        }
    }

    /**
     * An unprepared player is created and started on preparation, passing the intent so a start
     * offset can be applied; a prepared one starts only after audio focus is granted.
     */
    private void play(Intent intent) {
        LogUtil.printLog("playerservice", "play");
        if (!isPrepared) {
            createPlayer(true, intent);
        } else {
            if (!retrieveAudioFocus()) {
                // When focus is denied the player stays paused and no broadcast or notification
                // update is sent.
                return;
            }
            setMediaPlaybackState(PlaybackStateCompat.STATE_PLAYING);
            mediaSessionCompat.setActive(true);
            player.start();
            final IntentFilter theFilter = new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
            registerReceiver(noisyReceiver, theFilter);
            isNoisyReceiverRegistered = true;
            LogUtil.printLog("playerservice", "registerReceiver noisyReceiver");
            // Started after player.start so the loop finds a prepared, playing player on its first
            // pass.
            startUiUpdateThread();
            sendBroadcastWithAction(PLAY_ACTION);
            makeNotification();
        }
    }

    /**
     * Used on completion, session skip-to-next and ACTION_STOP; the broadcast is sent before
     * release so the UI learns of the stop first.
     */
    private void stopPlayer() {
        sendBroadcastWithAction(STOP_PLAYER_ACTION);
        releasePlayer();
    }

    private void errorPlayer() {
        sendBroadcastWithAction(ERROR_PLAYER_ACTION);
        releasePlayer();
    }

    /**
     * Stops the update loop, drops the noisy receiver, pauses if playing, releases the player and
     * clears the notification, leaving the service with no player.
     */
    private void releasePlayer() {
        isUpdatingThread = false;
        if (isNoisyReceiverRegistered) unregisterReceiver(noisyReceiver);
        isNoisyReceiverRegistered = false;
        LogUtil.printLog("playerservice", "unregisterReceiver noisyReceiver");
        if (isPrepared && player != null) {
            if (player.isPlaying()) {
                // Pausing first sends PAUSE_ACTION and sets the session to PAUSED before the
                // player goes away.
                pause();
            }
        }
        if (player != null) {
            player.release();
        }
        // With both cleared, pause, seekTo and loadCover return early and the next play builds a
        // fresh player.
        isPrepared = false;
        player = null;
        stopForeground(true);
        // Must stay after the pause above, since pause reposts the notification through
        // makeNotification.
        cancelNotification();
    }

    /**
     * Does nothing until the player is prepared; it stops the update loop and the noisy receiver,
     * then shows a paused notification and session state.
     */
    private void pause() {
        if (isPrepared) {
            LogUtil.printLog("playerservice", "pause");
            // A pause forgets any resume pending from a short focus loss.
            shouldPlay = false;
            Intent intent = new Intent();
            sendBroadcastWithAction(PlayerService.PAUSE_ACTION);
            sendBroadcast(intent);
            isUpdatingThread = false;
            if (isNoisyReceiverRegistered) unregisterReceiver(noisyReceiver);
            isNoisyReceiverRegistered = false;
            LogUtil.printLog("playerservice", "unregisterReceiver noisyReceiver");
            if (player != null) {
                player.pause();
            }
            // Rebuilt while paused, so the notification shows the Play action and leaves the
            // foreground state.
            makeNotification();
            setMediaPlaybackState(PlaybackStateCompat.STATE_PAUSED);
        }
    }

    /**
     * With no player nothing happens; play(null) also handles an unprepared player by creating
     * one.
     */
    private void playOrPause() {
        if (player != null) {
            if (player.isPlaying()) {
                pause();
            } else {
                play(null);
            }
        }
    }

    /**
     * Ignored until prepared; the UI gets the position read back from the player right after the
     * call.
     */
    private void seekTo(int value) {
        if (!isPrepared) return;
        LogUtil.printLog("seekTo", value + "");
        player.seekTo(value);
        Intent intent = new Intent();
        intent.setAction(GUI_UPDATE_ACTION);
        intent.putExtra(ACTUAL_TIME_VALUE_EXTRA, player.getCurrentPosition());
        sendBroadcast(intent);
    }

    // NOTIFICATION ----------------------------------------------------

    private void makeNotification() {
        try {
            // Needs a playlist and a player; the whole body is in try so a notification failure
            // never reaches the caller.
            if (playlist == null || player == null) return;
            if (cover == null) cover = BitmapFactory.decodeResource(getResources(), coverPlaceholderId);
            NotificationCompat.Builder builder = MediaStyleHelper.from(this, mediaSessionCompat);
            builder.setSmallIcon(smallNotificationIconId);
            PendingIntent playPause;
            if (player.isPlaying()) {
                playPause = MediaButtonReceiver.buildMediaButtonPendingIntent(this, PlaybackStateCompat.ACTION_PAUSE);
            } else {
                playPause = MediaButtonReceiver.buildMediaButtonPendingIntent(this, PlaybackStateCompat.ACTION_PLAY);
            }
            // Action index 0; ACTION_SKIP_TO_PREVIOUS lands in onSkipToPrevious, which opens the
            // equalizer.
            builder.addAction(R.drawable.ic_equalizer_24dp, "Equalizer", MediaButtonReceiver.buildMediaButtonPendingIntent(this, PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS));
            if (player.isPlaying()) {
                builder.addAction(android.R.drawable.ic_media_pause, "Pause", playPause);
            }else{
                builder.addAction(android.R.drawable.ic_media_play, "Play", playPause);
            }
            // Action index 2; ACTION_SKIP_TO_NEXT lands in onSkipToNext, which releases the
            // player.
            builder.addAction(R.drawable.ic_power_settings_new_24dp, "Stop", MediaButtonReceiver.buildMediaButtonPendingIntent(this, PlaybackStateCompat.ACTION_SKIP_TO_NEXT));
            Intent deleteIntent = new Intent(this, PlayerService.class);
            deleteIntent.setAction(PlayerService.DELETE_ACTION);
            // Dismissing the notification starts the service with DELETE_ACTION, which matches
            // none of the named branches in onStartCommand.
            PendingIntent deletePendingIntent = PendingIntent.getService(this, 0, deleteIntent, 0);
            // The compact view shows actions 0, 1 and 2, that is all three buttons; the cancel
            // button sends ACTION_STOP, which the session turns into a pause.
            android.support.v4.media.app.NotificationCompat.MediaStyle mediaStyle = new android.support.v4.media.app.NotificationCompat.MediaStyle()
                    .setShowActionsInCompactView(0, 1, 2)
                    .setMediaSession(mediaSessionCompat.getSessionToken())
                    .setCancelButtonIntent(MediaButtonReceiver.buildMediaButtonPendingIntent(this, PlaybackStateCompat.ACTION_STOP));
            builder.setStyle(mediaStyle);
            builder.setDeleteIntent(deletePendingIntent);
            builder.setColor(ContextCompat.getColor(this, R.color.background));

            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // Channels exist only from Android O; creating one whose id already exists does not
            // create a second one.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel mChannel = new NotificationChannel(MediaStyleHelper.CHANNEL_ID, "Notification", NotificationManager.IMPORTANCE_LOW);
                mChannel.enableVibration(false);
                mChannel.setVibrationPattern(null);
                notificationManager.createNotificationChannel(mChannel);
            }

            // Foreground while playing keeps the service running; when paused,
            // stopForeground(false) keeps the notification so notify can replace it under the same
            // id and the user can swipe it away.
            if (player.isPlaying()) {
                startForeground(345, builder.build());

            } else {
                stopForeground(false);
                notificationManager.notify(345, builder.build());

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Position comes from the player or is 0 when there is none, as at session setup; speed 1 and
     * the elapsedRealtime time base let controllers advance the shown progress themselves.
     */
    private void setMediaPlaybackState(int state) {
        long pos = player == null ? 0 : player.getCurrentPosition();
        // These flags tell controllers which transport commands the session accepts.
        PlaybackStateCompat.Builder playbackstateBuilder = new PlaybackStateCompat.Builder()
                .setActions(PlaybackStateCompat.ACTION_PLAY | PlaybackStateCompat.ACTION_PLAY_PAUSE
                        | PlaybackStateCompat.ACTION_REWIND | PlaybackStateCompat.ACTION_PAUSE
                        | PlaybackStateCompat.ACTION_PLAY_FROM_MEDIA_ID | PlaybackStateCompat.ACTION_FAST_FORWARD
                        | PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS | PlaybackStateCompat.ACTION_SKIP_TO_NEXT)
                .setState(state, pos, 1, SystemClock.elapsedRealtime());
        mediaSessionCompat.setPlaybackState(playbackstateBuilder.build());

    }

    private void startUiUpdateThread() {
        // Before the first start command no handler exists, so no thread is started and the flag
        // stays false.
        if (mainThreadHandler == null) {
            isUpdatingThread = false;
            return;
        }
        isUpdatingThread = true;
        // An existing thread is reused by setting the flag back on, so at most one new thread is
        // created per null check.
        if (updateThread == null) {
            // Posts the current position about five times a second, reusing one Intent whose extra
            // is overwritten each pass; it stops when the flag clears, the player is gone or
            // unprepared, or a read fails.
            updateThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    final Intent intent = new Intent();
                    intent.setAction(GUI_UPDATE_ACTION);
                    try {
                        Thread.sleep(50L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    while (isUpdatingThread) {
                        // player is read once from this background thread, as the main thread may
                        // set it to null in releasePlayer or release it meanwhile.
                        MediaPlayer current = player;
                        if (!isPrepared || current == null) break;
                        try {
                            intent.putExtra(ACTUAL_TIME_VALUE_EXTRA, current.getCurrentPosition());
                        } catch (IllegalStateException e) {
                            break;
                        }
                        sendBroadcast(intent);
                        try {
                            Thread.sleep(200L);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    // Cleared on exit so the next startUiUpdateThread creates a new thread.
                    updateThread = null;
                }
            });
            updateThread.start();
        }
    }

    /**
     * Publishes title, artist, album, media id, duration and cropped artwork to the session; a
     * failure anywhere is printed and leaves the previous metadata.
     */
    private void updateMediaSessionMetaData() {
        try {
            // 180 is used only when there is no player; otherwise getDuration gives milliseconds,
            // or -1 when the stream has no known duration.
            long duration = 180;
            if (player != null) {
                duration = player.getDuration();
            }
            final MediaMetadataCompat.Builder metadataBuilder = new MediaMetadataCompat.Builder();
            metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_ARTIST, currentSong.artist);
            metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_ALBUM, currentSong.licenseType);
            metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_TITLE, currentSong.name);
            metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, currentSong.path);
            metadataBuilder.putLong(MediaMetadataCompat.METADATA_KEY_DURATION, duration);
            try {
                Bitmap bm = (cover != null) ? cover : BitmapFactory.decodeResource(getResources(), coverPlaceholderId);
                // Ten pixels are cut from each edge: a 200 by 200 bitmap becomes 180 by 180 from
                // (10, 10); a side of 20 pixels or less makes createBitmap throw, and the metadata
                // is then set without artwork.
                int x = 10;
                int y = 10;
                metadataBuilder.putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART,
                        Bitmap.createBitmap(bm, x, y, bm.getWidth() - 2 * x, bm.getHeight() - 2 * y)
                );
            } catch (Exception e) {
                LogUtil.printLog("playerservice", "oom");
            }
            mediaSessionCompat.setMetadata(metadataBuilder.build());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Nullable
    @Override
    public BrowserRoot onGetRoot(@NonNull String clientPackageName, int clientUid, @Nullable Bundle rootHints) {
        // Returning null refuses every MediaBrowser client, so browsing is never served.
        return null;
    }

    @Override
    public void onLoadChildren(@NonNull String parentId, @NonNull Result<List<MediaBrowserCompat.MediaItem>> result) {

    }

    /**
     * The exception is not inspected; every error broadcasts ERROR_PLAYER_ACTION and releases the
     * player.
     */
    private void handleError(Exception e) {
        errorPlayer();
    }

    /**
     * Replaces any player with a new one for songPosition and prepares it asynchronously;
     * listeners then report loading, buffering, errors and completion. With no playlist, as when
     * play comes before any set-playlist, the service stops itself.
     */
    private void createPlayer(final boolean playWhenLoaded, final Intent intent) {
        LogUtil.printLog("playerservice", "createPlayer");
        if(playlist==null){
            stopSelf();
            return;
        }

        sendBroadcastWithAction(LOADING_ACTION);
        isPrepared = false;
        // Releases the old player and abandons focus, so the next play asks for focus again.
        killPlayer();
        player = new MediaPlayer();
        // Paths of every song are collected, but only the one at songPosition is set as the
        // source.
        String[] url = new String[playlist.getSongs().size()];
        for (int i = 0; i < url.length; i++) {
            url[i] = playlist.getSongs().get(i).path;
        }
        try {
            player.setDataSource(url[songPosition]);
            player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                // Runs after prepareAsync finishes, through the looper of the thread that created
                // the player.
                public void onPrepared(MediaPlayer mp) {
                    LogUtil.printLog("playerservice", "song prepared");
                    sendBroadcastWithAction(LOADED_ACTION);
                    Intent intent1 = new Intent();
                    intent1.setAction(GUI_UPDATE_ACTION);
                    intent1.putExtra(TOTAL_TIME_VALUE_EXTRA, player.getDuration());
                    sendBroadcast(intent1);
                    // Set before play so play takes the prepared branch and starts this player
                    // instead of creating another.
                    isPrepared = true;
                    if (playWhenLoaded) {
                        play(intent1);
                    }
                    updateMediaSessionMetaData();
                    loadCover();
                    // Applies a start offset after starting: startActionPlay(context, 30000) with
                    // no prepared player plays the song from 30000 ms.
                    if (intent != null && intent.hasExtra(EXTRA_PARAM2)) {
                        mp.seekTo(intent.getIntExtra(EXTRA_PARAM2, 0));
                    }
                }
            });
            player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    handleError(new Exception());
                    return false;
                }
            });
            player.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
                @Override
                public void onBufferingUpdate(MediaPlayer mp, int percent) {
                    if (!isPrepared) return;
                    LogUtil.printLog(BUFFERING_VALUE_EXTRA, String.valueOf(percent));
                    // At 100 the listener removes itself; this last update is still sent.
                    if (percent == 100) {
                        player.setOnBufferingUpdateListener(null);
                    }
                    // Turns the percent into a buffered position: a 240000 ms track at 25 percent
                    // gives 60000.
                    int currentDuration = player.getDuration() * percent / 100;
                    Intent intent = new Intent();
                    intent.setAction(GUI_UPDATE_ACTION);
                    intent.putExtra(BUFFERING_VALUE_EXTRA, currentDuration);
                    sendBroadcast(intent);
                }
            });
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // Completion stops and releases the player; no next song is loaded.
                    stopPlayer();
                }
            });
            player.prepareAsync();
        } catch (Exception e) {
            // setDataSource failures, such as an unreadable path, broadcast an error and release
            // the new player.
            e.printStackTrace();
            handleError(e);
        }
    }

    /**
     * Sends a bare broadcast carrying only the action, used for state changes with no data.
     */
    private void sendBroadcastWithAction(String action) {
        Intent i = new Intent();
        i.setAction(action);
        sendBroadcast(i);
    }

    /**
     * The reference is left set here; createPlayer assigns the new player right after.
     */
    private void killPlayer() {
        abandonAudioFocus();
        isUpdatingThread = false;
        if (player != null) {
            try {
                player.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private boolean retrieveAudioFocus() {
        AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Asks for lasting focus on the music stream; play starts only when the request is
        // granted.
        int result = am.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        return result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
    }

    private void abandonAudioFocus() {
        AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        audioManager.abandonAudioFocus(this);
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        if (player == null) return;
        LogUtil.printLog("playerservice", "focusChange - " + focusChange);
        if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
            // Read before pause because pause clears shouldPlay, which is then set to whether
            // playback was running.
            boolean wasPlaying = player.isPlaying();
            pause();
            shouldPlay = wasPlaying;
        } else if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
            // Restores full volume after a duck to 0.1.
            player.setVolume(1f, 1f);
            if (shouldPlay) {
                play(null);
            }
        } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
            // A lasting loss pauses, gives up focus and deactivates the session; shouldPlay is
            // false after pause, so a later gain does not resume.
            pause();
            abandonAudioFocus();
            mediaSessionCompat.setActive(false);
        } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK) {
            player.setVolume(0.1f, 0.1f);
        }
    }

    /**
     * Prepares the song without playing it; onStartCommand reads the name from EXTRA_PARAM1 and
     * the index from EXTRA_PARAM2.
     */
    public static void startActionSetPlaylist(Context context, String playlistName, int songPosition) {
        Intent intent = new Intent(context, PlayerService.class);
        intent.setAction(ACTION_SET_PLAYLIST);
        intent.putExtra(EXTRA_PARAM1, playlistName);
        intent.putExtra(EXTRA_PARAM2, songPosition);
        context.startService(intent);
    }

    /**
     * Same as startActionSetPlaylist, but the song starts as soon as it is prepared.
     */
    public static void startActionSetPlaylistAndPlay(Context context, String playlistName, int songPosition) {
        Intent intent = new Intent(context, PlayerService.class);
        intent.setAction(ACTION_SET_PLAYLIST_AUTOPLAY);
        intent.putExtra(EXTRA_PARAM1, playlistName);
        intent.putExtra(EXTRA_PARAM2, songPosition);
        context.startService(intent);
    }

    public static void startActionPlay(Context context) {
        Intent intent = new Intent(context, PlayerService.class);
        intent.setAction(ACTION_PLAY);
        context.startService(intent);
    }

    /**
     * The value is applied as a seek offset in milliseconds, and only when the player still has to
     * be created.
     */
    public static void startActionPlay(Context context, int songPosition) {
        Intent intent = new Intent(context, PlayerService.class);
        intent.setAction(ACTION_PLAY);
        intent.putExtra(EXTRA_PARAM2, songPosition);
        context.startService(intent);
    }

    public static void startActionPause(Context context) {
        Intent intent = new Intent(context, PlayerService.class);
        intent.setAction(ACTION_PAUSE);
        context.startService(intent);
    }

    public static void startActionStop(Context context) {
        Intent intent = new Intent(context, PlayerService.class);
        intent.setAction(ACTION_STOP);
        context.startService(intent);
    }

    public static void startActionPlayPause(Context context) {
        Intent intent = new Intent(context, PlayerService.class);
        intent.setAction(ACTION_PLAY_PAUSE);
        context.startService(intent);
    }

    /**
     * Handled by nextSong, which stops the player.
     */
    public static void startActionNextSong(Context context) {
        Intent intent = new Intent(context, PlayerService.class);
        intent.setAction(ACTION_NEXT);
        context.startService(intent);
    }

    /**
     * Handled by previousSong, which sets the current song to loop.
     */
    public static void startActionPreviousSong(Context context) {
        Intent intent = new Intent(context, PlayerService.class);
        intent.setAction(ACTION_PREVIOUS);
        context.startService(intent);
    }

    public static void startActionSendInfoBroadcast(Context context) {
        Intent intent = new Intent(context, PlayerService.class);
        intent.setAction(ACTION_SEND_INFO);
        context.startService(intent);
    }

    public static void startActionSeekTo(Context context, int position) {
        Intent intent = new Intent(context, PlayerService.class);
        intent.setAction(ACTION_SEEK_TO);
        intent.putExtra(EXTRA_PARAM1, position);
        context.startService(intent);
    }

    /**
     * The answer arrives as a GUI_UPDATE_ACTION broadcast carrying SESSION_EXTRA.
     */
    public static void getSessionId(Context context) {
        Intent intent = new Intent(context, PlayerService.class);
        intent.setAction(ACTION_SESSION_ID);
        context.startService(intent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The media browser action gets MediaBrowserServiceCompat's binder; any other bind intent
        // gets the local binder.
        String action = intent.getAction();
        if ("android.media.browse.MediaBrowserService".equals(action)) {
            return super.onBind(intent);
        } else {
            return binder;
        }
    }

    /**
     * Gives clients in the same process a direct reference to the service.
     */
    public class PlayerServiceBinder extends Binder {
        public PlayerService getService() {
            return PlayerService.this;
        }
    }

    /**
     * Stops position broadcasts while the screen is off and restarts them when it turns on with
     * music playing.
     */
    private final class ScreenReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction() != null) {
                if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
                    if (player != null && player.isPlaying()) {
                            startUiUpdateThread();
                    }
                } else if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                    isUpdatingThread = false;
                }
            }
        }
    }
}
