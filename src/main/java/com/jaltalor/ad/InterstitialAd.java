/*
 * Drives one full-screen interstitial slot through the mediation SDK. show() first respects the
 * cooldown shared through the static intersLastCloseTime. It then plays the loaded ad with a
 * listener that reports to AdApi and to the stored showCallback, or calls load(true, ...) so the
 * ad plays when it arrives. update() preloads without a callback, at most once per updateInterval.
 * load() sizes the request in dp from the display, oriented by the vertical flag, and uses
 * reqState to refuse overlapping requests.
 */
package com.jaltalor.ad;

import android.util.DisplayMetrics;

import com.jaltalor.common.LogUtils;
import com.xiaomi.ad.mediation.MMAdConfig;
import com.xiaomi.ad.mediation.MMAdError;
import com.xiaomi.ad.mediation.fullscreeninterstitial.MMAdFullScreenInterstitial;
import com.xiaomi.ad.mediation.fullscreeninterstitial.MMFullScreenInterstitialAd;

/**
 * 全屏视频: one slot. show() plays a loaded ad if it is still ready, and otherwise loads one that
 * shows when it arrives.
 */
public class InterstitialAd extends AdBase {
    private MMFullScreenInterstitialAd adVideo;
    private MMAdFullScreenInterstitial adLoader;
    /**
     * Chooses whether the shorter or the longer screen side becomes the requested width.
     */
    private boolean vertical;

    public InterstitialAd(String adPosName, String adPosId, long expireTime, boolean vertical) {
        this.adPosName = adPosName;
        this.adPosId = adPosId;
        this.expireTime = expireTime;
        this.vertical = vertical;
        adLoader = new MMAdFullScreenInterstitial(AdManager.inst().getActivity(), adPosId);
        adLoader.onCreate();
    }

    @Override
    public void show(AdCallback showCallback) {
        // Example: with coolTime 30000 and a close 40000 ms ago, 40000 >= 30000, so the show goes
        // ahead; a coolTime of 0 skips the check.
        if (coolTime > 0 && System.currentTimeMillis() - intersLastCloseTime < coolTime) {
            LogUtils.toast("【全屏视频】在冷却中");
            return;
        }
        this.showCallback = showCallback;
        LogUtils.e("FullVideo show:" + adPosName + "," + adPosId);
        // adVideo is null before the first successful load and after load() destroys it.
        if (adVideo == null || !isReady()) {
            load(true, showCallback);
            return;
        }
        adVideo.setInteractionListener(new MMFullScreenInterstitialAd.FullScreenInterstitialAdInteractionListener() {
            @Override
            public void onAdShown(MMFullScreenInterstitialAd ad) {
                LogUtils.e("fullVideo onAdShown");
                // Clearing ready on display means one loaded ad plays once; the next show loads
                // again.
                ready = false;
                show = true;
                AdApi.reportAdState(adPosId, AdApi.AD_SHOW);
                // The listener reads the field, not the parameter, so a later show() or update()
                // changes or clears who hears these events.
                if (InterstitialAd.this.showCallback != null) {
                    InterstitialAd.this.showCallback.onShowSucceed();
                }
            }

            @Override
            public void onAdClicked(MMFullScreenInterstitialAd ad) {
                LogUtils.e("fullVideo onAdClicked");
                AdApi.reportAdState(adPosId, AdApi.AD_CLICKED);
                if (InterstitialAd.this.showCallback != null) {
                    InterstitialAd.this.showCallback.onClicked();
                }
            }

            @Override
            public void onAdVideoComplete(MMFullScreenInterstitialAd ad) {
                LogUtils.e("fullVideo onAdVideoComplete");
            }

            @Override
            public void onAdClosed(MMFullScreenInterstitialAd ad) {
                LogUtils.e("fullVideo onAdClosed");
                // Starts the cooldown for every interstitial, since the field is static.
                intersLastCloseTime = System.currentTimeMillis();
                ready = false;
                hide();
                AdApi.reportAdState(adPosId, AdApi.AD_CLOSED);
                if (InterstitialAd.this.showCallback != null) {
                    InterstitialAd.this.showCallback.onClosed();
                }
            }
        });
        adVideo.showAd(AdManager.inst().getActivity());
        show = true;
    }

    @Override
    public void update() {
        LogUtils.e("FullVideo update:" + adPosName + "," + adPosId);
        long tsNow = System.currentTimeMillis();
        if (tsNow - lastUpdateTime < updateInterval) {
            LogUtils.e("FullVideo update interval limited");
            return;
        }
        if (!isReady()) {
            lastUpdateTime = tsNow;
            showCallback = null;
            load(false, null);
        }
    }

    @Override
    protected void load(boolean withShow, AdCallback adCallback) {
        LogUtils.e("FullVideo load:" + adPosName + "," + adPosId);
        // While a request is pending, this call returns and adCallback is never called.
        if (reqState == 1) {
            LogUtils.e("FullVideo load 正在请求中...");
            return;
        }
        if (adVideo != null) {
            adVideo.destroy();
            adVideo = null;
        }
        DisplayMetrics dm = AdManager.inst().getActivity().getResources().getDisplayMetrics();
        // Pixels are converted to dp and truncated. Example: 1080 x 2340 px at density 2.75 gives
        // 392 x 850, so a vertical slot asks for 392 wide by 850 high and a horizontal one for 850
        // by 392, whichever way the device is turned.
        int width = (int) (dm.widthPixels / dm.density);
        int height = (int) (dm.heightPixels / dm.density);
        MMAdConfig adConfig = new MMAdConfig();
        adConfig.supportDeeplink = true;
        adConfig.viewWidth = vertical ? Math.min(width, height) : Math.max(width, height);
        adConfig.viewHeight = vertical ? Math.max(width, height) : Math.min(width, height);
        adConfig.setInsertActivity(AdManager.inst().getActivity());
        reqState = 1;
        adLoader.load(adConfig, new MMAdFullScreenInterstitial.FullScreenInterstitialAdListener() {
            @Override
            public void onFullScreenInterstitialAdLoaded(MMFullScreenInterstitialAd ad) {
                LogUtils.e("fullVideo onFullScreenInterstitialAdLoaded");
                reqState = 2;
                adVideo = ad;
                // ready and reqSucceedTime are set before show(adCallback). Otherwise that call
                // would see no ready ad, call load, and stop at the pending guard.
                ready = true;
                reqSucceedTime = System.currentTimeMillis();
                if (withShow) {
                    show(adCallback);
                }
                AdApi.reportAdState(adPosId, AdApi.AD_REQ_SUCCEED);
                if (adCallback != null) {
                    adCallback.onReqSucceed();
                }
            }

            @Override
            public void onFullScreenInterstitialAdLoadError(MMAdError error) {
                LogUtils.e("fullVideo onFullScreenInterstitialAdLoadError " + error);
                // After a failure no ad is ready, so the next show, or the next update outside the
                // interval, requests again.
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
        // Example: with expireTime 60000 and a load 61000 ms ago, 61000 > 60000, so isReady turns
        // false and update reloads.
        return System.currentTimeMillis() - reqSucceedTime > expireTime;
    }

    @Override
    public void hide() {
        // Only the flags are reset; the loaded ad object and ready are kept, and reqState 0 lets a
        // new load begin.
        show = false;
        reqState = 0;
    }

    @Override
    public void destroy() {
    }
}
