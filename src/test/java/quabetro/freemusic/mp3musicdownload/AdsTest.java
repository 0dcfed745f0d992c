/*
 * Tests the ad slots through the activity's AdControllPanel. Every show call reports to an
 * AdCloseListener, and Closes records what each call hands back. One test checks the main screen's
 * banner and its show calls. The other sets the configured ads interval before building a
 * NotificationActivity. It then follows the persisted counter as calls are made, and checks that a
 * negative interval still lets every call report without loading a banner.
 */
package quabetro.freemusic.mp3musicdownload;

import android.widget.LinearLayout;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import host.Host;
import quabetro.freemusic.mp3musicdownload.activity.MainActivity;
import quabetro.freemusic.mp3musicdownload.activity.NotificationActivity;
import quabetro.freemusic.mp3musicdownload.activity.adsPanel.AdCloseListener;
import quabetro.freemusic.mp3musicdownload.activity.adsPanel.AdControllPanel;
import quabetro.freemusic.mp3musicdownload.activity.adsPanel.AdsPrefUtil;
import quabetro.freemusic.mp3musicdownload.module.notification.Notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class AdsTest extends AppTest {

    /** Records what each ad call hands back to the flow. */
    private static class Closes implements AdCloseListener {
        /**
         * One entry per onAdClosed call, in the order the calls arrived.
         */
        final List<Boolean> calls = new ArrayList<>();

        @Override
        public void onAdClosed(boolean shouldRun) {
            calls.add(shouldRun);
        }
    }

    // The main screen's banner, interstitial and reward slots let the flow go on
    @Test
    public void everyAdSlotEndsInItsListener() {
        MainActivity main = startMain();
        LinearLayout banner = main.findViewById(R.id.adview);
        assertEquals(1, banner.getChildCount());
        assertTrue(banner.getChildAt(0) instanceof AdView);

        Closes closes = new Closes();
        main.adControllerPanel.showOnAdLoad(closes, true);
        main.adControllerPanel.showRewardVideoAds(closes, true);
        // Lets asynchronous ad work finish before the recorded calls are compared.
        Host.settle();
        assertEquals(Arrays.asList(false, false), closes.calls);
    }

    @Test
    public void intervalCounterSkipsCallsUntilItsTurn() {
        AdControllPanel ads = panelWithInterval(2);
        Closes closes = new Closes();
        ads.showOnAdLoad(closes, true);
        // With an interval of 2 the counter goes 1, 2 and then wraps to 0 on the third call;
        // reward calls advance it the same as interstitial calls.
        assertEquals(1, counter());
        ads.showRewardVideoAds(closes, true);
        assertEquals(2, counter());
        ads.showOnAdLoad(closes, true);
        assertEquals(0, counter());
        assertEquals(Arrays.asList(false, false, false), closes.calls);

        // With a negative interval every call still reports false, and the banner container stays
        // empty.
        ads = panelWithInterval(-1);
        closes = new Closes();
        ads.showOnAdLoad(closes, true);
        ads.showRewardVideoAds(closes, false);
        assertEquals(Arrays.asList(false, false), closes.calls);
        LinearLayout banner = new LinearLayout(app());
        ads.LoadBannerAds(banner);
        assertEquals(0, banner.getChildCount());
    }

    private static AdControllPanel panelWithInterval(int interval) {
        // Written into the shared config before the activity, and so its panel, is built.
        Notifications.getInstance().getAppSettings().getConfig().setAdsinterval(interval);
        return Robolectric.buildActivity(NotificationActivity.class).setup().get().adControllerPanel;
    }

    private static int counter() {
        // The persisted counter; 0 until it has first been written.
        return AdsPrefUtil.getIntSetting(app(), "adsintervalarc", 0);
    }
}
