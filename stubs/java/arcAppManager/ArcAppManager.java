// Stand-in for the maker's promotion module: shows nothing and fetches nothing.
package arcAppManager;

import android.app.Activity;
import android.content.Context;

public class ArcAppManager {

    private static ArcAppManager instance;

    public static synchronized ArcAppManager getInstance() {
        if (instance == null) instance = new ArcAppManager();
        return instance;
    }

    public void showPromotedAds(Activity activity, Object listener) {
    }

    public void showLog(boolean show) {
    }

    public void setExtraParam(String param) {
    }

    /** Never calls the listener back: the module syncs nothing. */
    public void initiate(Context context, HttpSyncAppManager.onHttpSyncNotifyListener listener, int flag) {
    }

    public String getAppData() {
        return null;
    }

    public void clearCache(Context context) {
    }

    public String getVersion() {
        return null;
    }
}
