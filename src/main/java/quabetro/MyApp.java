package quabetro;

import android.app.Application;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.util.TypedValue;

import com.orm.SugarContext;

import quabetro.freemusic.mp3musicdownload.utils.NetworkChangeReceiver;

public class MyApp extends Application {

    /**
     * Padding in px for the small icons shown in list rows (8dp).
     */
    public static int IMG_PADDING_EX = 0;

    @Override
    public void onCreate() {
        super.onCreate();
        // Converts 8dp using the screen density, e.g. 24 px at density 3.0. It is set here, before
        // any list row reads it.
        IMG_PADDING_EX = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
        // Sugar ORM has to be initialised before any record is saved or queried.
        SugarContext.init(this);
        // Receivers declared in the manifest no longer get this broadcast, so it is registered here.
        registerReceiver(new NetworkChangeReceiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }
}
