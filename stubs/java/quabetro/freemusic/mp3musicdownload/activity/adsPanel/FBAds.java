// Stand-in for the app's wrapper of a second ad network: nothing is shown, the listener still hears back.
package quabetro.freemusic.mp3musicdownload.activity.adsPanel;

import android.app.Activity;
import android.widget.LinearLayout;

public class FBAds {

    public FBAds(Activity activity) {
    }

    public void loadBanner(LinearLayout layout) {
    }

    public void showOnInterstitialAdLoad(AdCloseListener listener, boolean loadAgain, boolean canLoad) {
        if (listener != null) listener.onAdClosed(false);
    }

    public void onDestroy() {
    }
}
