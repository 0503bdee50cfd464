/*
 * Wraps one rewarded-video ad slot of the ad mediation SDK: the constructor creates a loader, load
 * requests an ad and stores it, and show attaches event listeners and plays it. The flags
 * inherited from AdBase (ready, show, reqState, reqSucceedTime, lastUpdateTime) are shared by the
 * load callbacks, the show listeners and update. When show finds no ad, or one that is not ready,
 * it calls load with withShow true, and the load-success callback calls show again with the same
 * callback. update refreshes an ad that is not ready, with no callback, at most once per
 * updateInterval. Load results and most playback events are reported through AdApi.reportAdState
 * and passed on to the caller's AdCallback.
 */
package com.jaltalor.ad;

import android.util.DisplayMetrics;

import com.jaltalor.common.LogUtils;
import com.jaltalor.game.App;
import com.xiaomi.ad.mediation.MMAdConfig;
import com.xiaomi.ad.mediation.MMAdError;
import com.xiaomi.ad.mediation.rewardvideoad.MMAdReward;
import com.xiaomi.ad.mediation.rewardvideoad.MMAdRewardVideo;
import com.xiaomi.ad.mediation.rewardvideoad.MMRewardVideoAd;

public class RewardVideoAd extends AdBase {
    /**
     * Ad from the latest successful request; null until one succeeds, and destroyed and set back
     * to null at the start of each new load.
     */
    private MMRewardVideoAd adVideo;
    /**
     * Created once per instance and reused for every request; onCreate runs in the constructor,
     * before any load.
     */
    private MMAdRewardVideo adLoader;

    public RewardVideoAd(String adPosName, String adPosId, long expireTime) {
        this.adPosName = adPosName;
        this.adPosId = adPosId;
        this.expireTime = expireTime;
        // Reads AdManager's current activity, so AdManager must already hold one when this
        // constructor runs.
        adLoader = new MMAdRewardVideo(AdManager.inst().getActivity(), adPosId);
        adLoader.onCreate();
    }

    @Override
    public void show(AdCallback showCallback) {
        // Kept in a field because the listeners read RewardVideoAd.this.showCallback when an event
        // fires, so they use whatever callback is stored at that moment.
        this.showCallback = showCallback;
        LogUtils.e("RewardVideo show:" + adPosName + "," + adPosId);
        if (adVideo != null) {
            // isReady also clears ready once the ad has expired, so a stale ad is reloaded and
            // then shown from the load callback.
            if (!isReady()) {
                load(true, showCallback);
                return;
            }

            adVideo.setInteractionListener(new MMRewardVideoAd.RewardVideoAdInteractionListener() {
                @Override
                public void onAdShown(MMRewardVideoAd ad) {
                    LogUtils.e("rewardVideo onAdShown");
                    // Clearing ready once the ad is on screen means the next show or update
                    // requests a fresh ad instead of reusing this one.
                    ready = false;
                    show = true;
                    AdApi.reportAdState(adPosId, AdApi.AD_SHOW);
                    if (RewardVideoAd.this.showCallback != null) {
                        RewardVideoAd.this.showCallback.onShowSucceed();
                    }
                }

                @Override
                public void onAdClicked(MMRewardVideoAd ad) {
                    LogUtils.e("rewardVideo onAdClicked");
                    AdApi.reportAdState(adPosId, AdApi.AD_CLICKED);
                    if (RewardVideoAd.this.showCallback != null) {
                        RewardVideoAd.this.showCallback.onClicked();
                    }
                }

                @Override
                public void onAdError(MMRewardVideoAd ad, MMAdError error) {
                    LogUtils.e("rewardVideo onAdError");
                    ready = false;
                    show = false;
                    AdApi.reportAdState(adPosId, AdApi.AD_REQ_FAILED, error.toString());
                    if (RewardVideoAd.this.showCallback != null) {
                        RewardVideoAd.this.showCallback.onReqFailed(error.errorCode, error.errorMessage);
                    }
                }

                @Override
                public void onAdVideoComplete(MMRewardVideoAd ad) {
                    LogUtils.e("rewardVideo onAdVideoComplete");
                }

                @Override
                public void onAdClosed(MMRewardVideoAd ad) {
                    LogUtils.e("rewardVideo onAdClosed");
                    show = false;
                    ready = false;
                    // hide also resets reqState to 0, so the next load passes its in-flight check.
                    hide();
                    AdApi.reportAdState(adPosId, AdApi.AD_CLOSED);
                    if (RewardVideoAd.this.showCallback != null) {
                        RewardVideoAd.this.showCallback.onClosed();
                    }
                }

                @Override
                public void onAdReward(MMRewardVideoAd ad, MMAdReward reward) {
                    LogUtils.e("rewardVideo onAdReward");
                    ready = false;
                    // Hands the reward to App with the value 0; the reward object passed by the
                    // SDK is not read.
                    App.inst().setReward(0);
                }

                @Override
                public void onAdVideoSkipped(MMRewardVideoAd ad) {
                    LogUtils.e("rewardVideo onAdVideoSkipped");
                    ready = false;
                }
            });
            adVideo.showAd(AdManager.inst().getActivity());
            // The show flag is set right after the showAd request, before the onAdShown callback
            // arrives, and cleared again if the SDK reports an error.
            show = true;
        } else {
            // No ad loaded yet: with withShow true, the success callback calls show again with
            // this same callback.
            load(true, showCallback);
        }
    }

    @Override
    public void update() {
        LogUtils.e("RewardVideo update:" + adPosName + "," + adPosId);
        long tsNow = System.currentTimeMillis();
        // lastUpdateTime is only set when a refresh starts a load; e.g. with updateInterval 30000
        // ms, a call 10000 ms after that start returns here.
        if (tsNow - lastUpdateTime < updateInterval) {
            LogUtils.e("RewardVideo update interval limited");
            return;
        }

        if (!isReady()) {
            lastUpdateTime = tsNow;
            ready = false;
            // A background refresh reports to no caller, so the stored callback is dropped before
            // loading.
            showCallback = null;
            LogUtils.e("RewardVideo update load");
            load(false, null);
        }
    }

    @Override
    protected void load(boolean withShow, AdCallback adCallback) {
        LogUtils.e("RewardVideo load:" + adPosName + "," + adPosId);
        // reqState is 1 while a request is in flight, 2 after success, 3 after failure, and 0
        // after hide; only 1 blocks, and a blocked call with withShow true is dropped, not queued.
        if (reqState == 1) {
            LogUtils.e("RewardVideo load 正在请求中...");
            return;
        }

        // Releasing the old ad first means this instance holds at most one loaded ad at a time.
        if (adVideo != null) {
            adVideo.destroy();
            adVideo = null;
        }

        DisplayMetrics dm = AdManager.inst().getActivity().getResources().getDisplayMetrics();
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        float density = dm.density;

        MMAdConfig adConfig = new MMAdConfig();
        adConfig.supportDeeplink = true;
        // Sizes are given in dp; e.g. a 1080×2340 px screen at density 3.0 gives 360×780.
        adConfig.imageWidth = (int) (width / density);
        adConfig.imageHeight = (int) (height / density);
        adConfig.viewWidth = (int) (width / density);
        adConfig.viewHeight = (int) (height / density);
        adConfig.rewardCount = 200;
        adConfig.rewardName = "Dollar";
        adConfig.userId = AdApi.userId;
        adConfig.setRewardVideoActivity(AdManager.inst().getActivity());
        // Set before the request so that a second load during it returns at the check above.
        reqState = 1;
        adLoader.load(adConfig, new MMAdRewardVideo.RewardVideoAdListener() {
            @Override
            public void onRewardVideoAdLoaded(MMRewardVideoAd ad) {
                LogUtils.e("rewardVideo onRewardVideoAdLoaded");
                reqState = 2;
                adVideo = ad;
                ready = true;
                reqSucceedTime = System.currentTimeMillis();
                // show runs before AD_REQ_SUCCEED is reported and before onReqSucceed; with
                // withShow false the ad only waits for a later show or update.
                if (withShow) {
                    show(adCallback);
                }
                AdApi.reportAdState(adPosId, AdApi.AD_REQ_SUCCEED);
                if (adCallback != null) {
                    adCallback.onReqSucceed();
                }
            }

            @Override
            public void onRewardVideoAdLoadError(MMAdError error) {
                LogUtils.e("rewardVideo onRewardVideoAdLoadError " + error);
                // State 3 does not block load, so a failed request can be retried at once.
                reqState = 3;
                ready = false;
                AdApi.reportAdState(adPosId, AdApi.AD_REQ_FAILED, error.toString());
                if (adCallback != null) {
                    adCallback.onReqFailed(error.errorCode, error.errorMessage);
                }
            }
        });
    }

    @Override
    public boolean isReady() {
        // Expiry is checked on every call, so ready can turn false even though no event arrived.
        if (isExpired())
            ready = false;
        return ready;
    }

    @Override
    public boolean isShow() {
        return show;
    }

    @Override
    public boolean isExpired() {
        // Uses a strict comparison; e.g. with expireTime 1800000, an ad loaded 1800000 ms ago
        // still counts as fresh and goes stale one millisecond later.
        return System.currentTimeMillis() - reqSucceedTime > expireTime;
    }

    @Override
    public void hide() {
        // Called from onAdClosed as well; clearing reqState here also lets a new load start even
        // if a request is still in flight.
        show = false;
        reqState = 0;
    }

    @Override
    public void destroy() {

    }
}
