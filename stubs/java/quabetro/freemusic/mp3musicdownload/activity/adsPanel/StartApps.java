// Stand-in for the app's wrapper of a third ad network: nothing is shown.
package quabetro.freemusic.mp3musicdownload.activity.adsPanel;

import android.app.Activity;

public class StartApps {

    public StartApps(Activity activity) {
    }

    public void onDestroy() {
    }
}
