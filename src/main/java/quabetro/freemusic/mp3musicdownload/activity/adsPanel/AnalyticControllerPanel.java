/*
 * Sends ad events to Firebase Analytics as SELECT_CONTENT events carrying a name, content type and
 * item id. The shorter overloads set the name to "not_given", and the one-argument form also sets
 * the id to "not_given_id".
 */
package quabetro.freemusic.mp3musicdownload.activity.adsPanel;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

public class AnalyticControllerPanel {

    private Context mContext;
    private FirebaseAnalytics mFirebaseAnalytics;

    public AnalyticControllerPanel(Context context) {
        this.mContext = context;
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(mContext);
    }


    /**
     * AdControllPanel passes the ad kind, method and stage in that order, so they land in
     * ITEM_NAME, CONTENT_TYPE and ITEM_ID.
     */
    public void pushToAnalytic(String name, String type, String id) {

        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, id);
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, name);
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, type);
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);

    }

    public void pushToAnalytic(String type) {
        pushToAnalytic("not_given", type, "not_given_id");
    }

    public void pushToAnalytic(String type, String id) {
        pushToAnalytic("not_given", type, id);
    }

}
