/*
 * On each broadcast it subscribes to ReactiveNetwork's internet connectivity checks, which run on
 * an io thread and are delivered on the main thread. When the device is connected and at least 360
 * minutes have passed since the "refresh_time" stored in MPDPrefs, it posts a reload notification
 * and stores the current time. The notification opens SplashActivity with "from_main" set to true.
 * The subscription is held in this receiver instance's field, so dispose only reaches
 * subscriptions made through the same instance.
 */
package quabetro.freemusic.mp3musicdownload.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.github.pwittchen.reactivenetwork.library.rx2.ReactiveNetwork;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

import quabetro.freemusic.mp3musicdownload.R;
import quabetro.freemusic.mp3musicdownload.activity.SplashActivity;

public class NetworkChangeReceiver extends BroadcastReceiver {
    private static final String CHANNEL_ID = "channel-1";
    private static String channelName = "Notification";
    private Disposable checks;

    @Override
    public void onReceive(final Context context, Intent intent) {
        LogUtil.printLog("NetworkChangeReceiver","onReceive");

        // Each broadcast replaces the previous subscription, so one stays running, and every
        // connectivity emission on it runs the throttle check below.
        if (checks != null) checks.dispose();
        checks = ReactiveNetwork.observeInternetConnectivity()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean isConnectedToInternet) {
                        LogUtil.printLog("NetworkChangeReceiver","isConnectedToInternet:"+isConnectedToInternet);
                        if (isConnectedToInternet) {
                            // With no stored time, the default 0 makes the difference span the
                            // whole epoch, so the first connection always notifies. For example, a
                            // last update 420 minutes ago passes the check, while one 300 minutes
                            // ago does not.
                            long lastUpdate = MPDPrefs.getLongSetting(context, "refresh_time", 0);
                            long dif = System.currentTimeMillis() - lastUpdate;
                            long spendTime = TimeUnit.MILLISECONDS.toMinutes(dif);
                            if (spendTime >= 360) {
                                sendNotification(context);
                                // Stamping the time right after notifying stops further connected
                                // emissions within the next 360 minutes from posting again.
                                MPDPrefs.setSetting(context,"refresh_time",System.currentTimeMillis());
                            }
                        }
                    }
                });

    }


    public void sendNotification(Context context) {
        LogUtil.printLog("NetworkChangeReceiver","sendNotification");
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from Android O. On those versions, low importance and no vibration
        // come from the channel; older versions rely on the builder's settings alone.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_LOW);
            mChannel.enableVibration(false);
            mChannel.setVibrationPattern(null);
            mNotificationManager.createNotificationChannel(mChannel);

        }
        NotificationCompat.Builder builder;
        builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.mipmap.app_icon_small)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(context.getString(R.string.internet_reload));



        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, new Intent(context, SplashActivity.class).putExtra("from_main",true), 0);
        builder.setAutoCancel(true);
        builder.setContentIntent(contentIntent);
        // DEFAULT_ALL requests the default sound, vibration and lights on versions before O; from
        // O on, the channel's settings govern these instead.
        builder.setDefaults(Notification.DEFAULT_ALL);

        // The fixed id 1 makes each new notice replace the previous one instead of stacking.
        mNotificationManager.notify(1, builder.build());
    }


}
