/*
 * Coordinates AdMob banner, interstitial and rewarded video ads for one activity, and hands over
 * to FBAds when AdMob has nothing loaded or the banner fails. How often ads appear depends on the
 * remote config's ads interval. A value of -1 turns off banners and every show request, and
 * StartApps is not created. A positive value lets only one show request in interval+1 through,
 * using a counter kept in preferences. Both public show methods go through showOnAdLoadIfReward,
 * which applies that gate and then shows the loaded interstitial or delegates to FBAds.
 * LoadInterstitialAds must run first, because it creates the interstitial and the analytics
 * helper. Until then every show falls back to FBAds and nothing is logged.
 */
package quabetro.freemusic.mp3musicdownload.activity.adsPanel;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import quabetro.freemusic.mp3musicdownload.R;
import quabetro.freemusic.mp3musicdownload.module.notification.Notifications;

public class AdControllPanel {

    private Activity mActivity = null;
    private AnalyticControllerPanel mAnalyticControllerPanel;
    private InterstitialAd interstitial;

    private RewardedVideoAd mRewardedVideoAd;
    private AdView mAdView;

    private int adsInterval = 0;
    private FBAds fbAds;
    private StartApps startAds;


    public AdControllPanel(Activity activity) {
        if (mActivity == null) {
            mActivity = activity;
        }

        MobileAds.initialize(activity, activity.getString(R.string.admob_app_id));

        // -1 disables ads. 0 lets every show request through. A positive n lets through one
        // request in n+1, as traced in shouldShow.
        adsInterval = Notifications.getInstance().getAppSettings().getConfig().getAdsinterval();
        fbAds = new FBAds(mActivity);
        // startAds stays null when ads are disabled, which is why destroy checks it before use.
        if (adsInterval != -1) {
            startAds = new StartApps(mActivity);
        }

    }

    public void analyticFit(String adsshow, String adsloaded, String id) {
        if (mAnalyticControllerPanel != null) {
            mAnalyticControllerPanel.pushToAnalytic(adsshow, adsloaded, id);
        }
    }

    /**
     * Does nothing when ads are disabled. Otherwise it fills the layout with a smart banner, shows
     * the layout once the banner loads, and puts an FBAds banner into the same layout if loading
     * fails or setup throws.
     */
    public void LoadBannerAds(final LinearLayout layout) {

        if (adsInterval == -1) return;
        try {
            MobileAds.initialize(mActivity, mActivity.getString(R.string.admob_app_id));
            // The banner this replaces is released first.
            if (mAdView != null) mAdView.destroy();
            mAdView = new AdView(mActivity);
            mAdView.setAdSize(AdSize.SMART_BANNER);
            mAdView.setAdUnitId(mActivity.getString(R.string.admob_banner_id));

            // Clearing the layout first keeps only one banner in it on repeated calls.
            layout.removeAllViews();
            layout.addView(mAdView);

            mAdView.loadAd(addTestDevicesId());

            mAdView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    layout.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAdFailedToLoad(int i) {
                    super.onAdFailedToLoad(i);
                    fbAds.loadBanner(layout);
                }
            });


        } catch (Exception e) {
            fbAds.loadBanner(layout);
            e.printStackTrace();
        }
    }

    /**
     * Each call replaces both the analytics helper and the interstitial. The old interstitial's
     * listener is therefore not carried over; showOnAdLoad sets a fresh one before showing.
     */
    public void LoadInterstitialAds() {


        mAnalyticControllerPanel = new AnalyticControllerPanel(mActivity.getApplicationContext());

        interstitial = new InterstitialAd(mActivity);
        interstitial.setAdUnitId(mActivity.getString(R.string.admob_fullscreen_id));

        interstitial.loadAd(addTestDevicesId());


    }

    /**
     * The rewarded request is built without the test device ids that addTestDevicesId adds to the
     * banner and interstitial requests.
     */
    public void LoadRewardVideoAds() {

        // Use an activity context to get the rewarded video instance.

        mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(mActivity);
        mRewardedVideoAd.loadAd(mActivity.getString(R.string.admob_reward_id), new AdRequest.Builder().build());


    }

    public void showRewardVideoAds(AdCloseListener adListener, boolean loadAgain) {
        showOnAdLoadIfReward(adListener, loadAgain);
    }


    /**
     * Same gating shape as the interstitial path. If canLoad is false the caller gets false. If a
     * reward is loaded it is shown. Otherwise FBAds takes over.
     */
    private void showRewardVideoAds(AdCloseListener adListener, boolean loadAgain, boolean canLoad) {

        if (!canLoad) {
            if (adListener != null) adListener.onAdClosed(false);
            return;
        }

        if (isLoadedReward()) {


            mRewardedVideoAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
                public void onRewarded(RewardItem reward) {
                }

                public void onRewardedVideoStarted() {
                }

                public void onRewardedVideoAdClosed() {

                    // Reloading after close only happens when a listener was given, since it sits
                    // inside the null check.
                    if (adListener != null) {
                        if (loadAgain) LoadRewardVideoAds();
                        adListener.onAdClosed(true);
                    }


                }

                public void onRewardedVideoAdFailedToLoad(int errorCode) {
                }

                public void onRewardedVideoAdLeftApplication() {
                }

                public void onRewardedVideoAdLoaded() {
                }

                public void onRewardedVideoAdOpened() {
                }

                public void onRewardedVideoCompleted() {

                }
            });

            mRewardedVideoAd.show();

        } else {
            fbAds.showOnInterstitialAdLoad(adListener, loadAgain, canLoad);
        }
    }


    /**
     * Builds the request used for banners and interstitials, marking the fixed device id and each
     * id from the addTestDevices resource array as test devices.
     */
    private AdRequest addTestDevicesId() {

        String[] adsId = mActivity.getResources().getStringArray(R.array.addTestDevices);
        AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
        adRequestBuilder.addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB");
        if (adsId != null && adsId.length > 0) {
            for (String s : adsId) {
                adRequestBuilder.addTestDevice(s);
            }
        }
        adRequestBuilder.addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB");
        return adRequestBuilder.build();

    }


    /**
     * After this the instance should not show ads again. The analytics helper becomes null, so
     * later logging is skipped silently.
     */
    public void destroy() {
        if (mAnalyticControllerPanel != null) {
            mAnalyticControllerPanel = null;
        }

        if (fbAds != null) {
            fbAds.onDestroy();
        }

        if (startAds != null) {
            startAds.onDestroy();
        }

        if (mAdView != null) {
            mAdView.destroy();
        }

        if (mRewardedVideoAd != null) {
            mRewardedVideoAd.destroy(mActivity);
        }
    }


    /**
     * Logs a "loaded" event on every check, even when nothing is loaded, and returns true only if
     * an interstitial exists and has finished loading.
     */
    private boolean isLoaded() {
        if (mAnalyticControllerPanel != null)
            mAnalyticControllerPanel.pushToAnalytic("InterstitialAds", "showOnAdLoad", "loaded");
        if (interstitial != null && interstitial.isLoaded()) {
            return interstitial.isLoaded();
        }

        return false;
    }


    /**
     * Logged under the interstitial labels, so reward checks and interstitial checks share the
     * same analytics event.
     */
    private boolean isLoadedReward() {
        if (mAnalyticControllerPanel != null)
            mAnalyticControllerPanel.pushToAnalytic("InterstitialAds", "showOnAdLoad", "loaded");
        if (mRewardedVideoAd != null && mRewardedVideoAd.isLoaded()) {
            return mRewardedVideoAd.isLoaded();
        }

        return false;
    }


    /**
     * The counter in "adsintervalarc" advances on each call until it reaches the interval, then
     * resets and allows one show. With interval 3: 0→1, 1→2 and 2→3 return false, and the fourth
     * call sees 3, resets to 0 and returns true.
     */
    private boolean shouldShow() {

        if (adsInterval == -1) return false;
        if (adsInterval > 0) {

            int count = AdsPrefUtil.getIntSetting(mActivity, "adsintervalarc", 0);
            if (count < adsInterval) {
                count = count + 1;

                AdsPrefUtil.setSetting(mActivity, "adsintervalarc", count);

                return false;

            } else {
                AdsPrefUtil.setSetting(mActivity, "adsintervalarc", 0);

            }
        }

        return true;
    }

    /**
     * Synchronized, but the gate and show run in showOnAdLoadIfReward, which is not, so this lock
     * does not cover them.
     */
    public synchronized void showOnAdLoad(final AdCloseListener adListener, final boolean loadAgain) {
        showOnAdLoadIfReward(adListener, loadAgain);
    }


    /**
     * When the interstitial is loaded it is shown. On close it optionally loads the next one, then
     * reports true and logs "closed" if a listener was given.
     */
    private synchronized void showOnAdLoad(final AdCloseListener adListener, final boolean loadAgain, boolean canShow) {

        if (!canShow) {
            if (adListener != null) adListener.onAdClosed(false);
            return;
        }

        if (isLoaded()) {


            // The listener is set again on each show, so the callback goes to the caller of the
            // current show.
            interstitial.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    // Load the next interstitial.
                    if (loadAgain) {
                        LoadInterstitialAds();
                    }

                    if (adListener != null) {
                        adListener.onAdClosed(true);
                        if (mAnalyticControllerPanel != null)
                            mAnalyticControllerPanel.pushToAnalytic("InterstitialAds", "showOnAdLoad", "closed");
                    }


                }
            });

            interstitial.show();

            if (mAnalyticControllerPanel != null)
                mAnalyticControllerPanel.pushToAnalytic("InterstitialAds", "showOnAdLoad", "showed");
        } else {
            fbAds.showOnInterstitialAdLoad(adListener, loadAgain, canShow);
        }
    }


    /**
     * The gate runs before the load check, so the interval counter advances even when no AdMob ad
     * is ready. Since isLoaded runs here and again inside showOnAdLoad, a successful show logs two
     * "loaded" events.
     */
    public void showOnAdLoadIfReward(final AdCloseListener adListener, final boolean loadAgain) {

        boolean canShow = shouldShow();

        if (!canShow) {
            if (adListener != null) adListener.onAdClosed(false);
            return;
        }

        if (isLoaded()) {

            showOnAdLoad(adListener, loadAgain, canShow);

        } else {
            // FBAds receives canShow as true here, because the false case has already returned.
            fbAds.showOnInterstitialAdLoad(adListener, loadAgain, canShow);
        }
    }


}
