/*
 * Drives one banner slot. It loads an ad into the given container through the mediation SDK and
 * shows it, reporting each event to AdApi and to the caller's AdCallback. show() displays a ready
 * ad, or else calls load(true, ...), whose success handler calls show() again. update() preloads
 * without showing, at most once per updateInterval. reqState tracks the request: 1 while pending,
 * 2 once loaded, 3 after a failure and 0 after hide(). While a request is pending, further loads
 * return at once.
 */
package com.jaltalor.ad;

import android.view.View;
import android.widget.FrameLayout;

import com.jaltalor.common.LogUtils;
import com.xiaomi.ad.mediation.MMAdConfig;
import com.xiaomi.ad.mediation.MMAdError;
import com.xiaomi.ad.mediation.bannerad.MMAdBanner;
import com.xiaomi.ad.mediation.bannerad.MMBannerAd;

import java.util.List;

/**
 * 横幅广告
 */
public class BannerAd extends AdBase {
    /**
     * The loaded banner. load() and hide() destroy it and set it to null, so at most one is held
     * at a time.
     */
    private MMBannerAd adView;
    private MMAdBanner adLoader;
    private FrameLayout containerView;

    public BannerAd(String name, String id, long expireTime, FrameLayout container) {
        adPosName = name;
        adPosId = id;
        this.expireTime = expireTime;
        containerView = container;
        // One loader per slot, bound to AdManager's activity when the slot is built and reused by
        // every load.
        adLoader = new MMAdBanner(AdManager.inst().getActivity(), id);
        adLoader.onCreate();
    }

    @Override
    public void show(AdCallback callback) {
        // A close by the user starts the cooldown.
        if (coolTime > 0 && System.currentTimeMillis() - bannerLastCloseTime < coolTime) {
            // Example: with coolTime 30000 and the last close 10000 ms ago, 10000 < 30000, so the
            // show is dropped and the callback hears nothing. bannerLastCloseTime is static, so
            // one close blocks every banner.
            LogUtils.toast("【Banner】在冷却中");
            return;
        }
        showCallback = callback;
        LogUtils.e("Banner show:" + adPosName + "," + adPosId);
        if (!isReady()) {
            // The success handler sets ready before it calls show(), so the nested show() passes
            // this check.
            load(true, callback);
            return;
        }
        // hide() leaves the container GONE, so it is made visible again before each show.
        containerView.setVisibility(View.VISIBLE);
        adView.show(new MMBannerAd.AdBannerActionListener() {
            @Override
            public void onAdShow() {
                LogUtils.e("Banner onAdShow");
                show = true;
                adContent = "";
                getAdDetail(containerView);
                AdApi.reportAdState(adPosId, AdApi.AD_SHOW);
                if (null != showCallback) showCallback.onShowSucceed();
            }

            @Override
            public void onAdClicked() {
                LogUtils.e("Banner onAdClicked");
                AdApi.reportAdState(adPosId, AdApi.AD_CLICKED);
                if (null != showCallback) showCallback.onClicked();
            }

            @Override
            public void onAdDismissed() {
                LogUtils.e("Banner onAdDismissed");
                // Only a dismissal starts the cooldown; a render failure does not.
                bannerLastCloseTime = System.currentTimeMillis();
                hide();
                AdApi.reportAdState(adPosId, AdApi.AD_CLOSED);
                if (null != showCallback) showCallback.onClosed();
            }

            @Override
            public void onAdRenderFail(int code, String msg) {
                LogUtils.e("Banner onAdRenderFail " + msg);
                hide();
                AdApi.reportAdState(adPosId, AdApi.AD_REQ_FAILED, msg);
                if (null != showCallback) showCallback.onShowFailed(code, msg);
            }
        });
        // A shown banner is used up; the next show loads a new one.
        ready = false;
        show = true;
    }

    @Override
    public void update() {
        LogUtils.e("Banner update:" + adPosName + "," + adPosId);
        long currTime = System.currentTimeMillis();
        // lastUpdateTime moves only when a load is started, so calls made while an ad is ready do
        // not delay the next reload.
        if (currTime - lastUpdateTime < updateInterval) {
            LogUtils.e("Banner update interval limited");
            return;
        }
        if (!isReady()) {
            lastUpdateTime = currTime;
            // Cleared so that events from a banner still on screen no longer reach the earlier
            // caller.
            showCallback = null;
            load(false, null);
        }
    }

    @Override
    protected void load(boolean withShow, AdCallback cb) {
        LogUtils.e("Banner load:" + adPosName + "," + adPosId);
        // A pending request wins: this call returns without telling cb anything.
        if (reqState == 1) {
            LogUtils.e("Banner load 正在请求中...");
            return;
        }
        if (adView != null) {
            adView.destroy();
            adView = null;
        }
        MMAdConfig adConfig = new MMAdConfig();
        adConfig.setBannerContainer(containerView);
        adConfig.setBannerActivity(AdManager.inst().getActivity());
        reqState = 1;
        adLoader.load(adConfig, new MMAdBanner.BannerAdListener() {
            @Override
            public void onBannerAdLoaded(List<MMBannerAd> list) {
                // A null or empty list goes to the error handler as code -1, which leaves reqState
                // at 3.
                if (list == null || list.size() == 0) {
                    onBannerAdLoadError(new MMAdError(-1, "adView为空"));
                    return;
                }
                adView = list.get(0);
                // State is set before show(cb). Otherwise, with reqState still 1 and ready false,
                // the nested show would call load, which would return without showing anything.
                reqState = 2;
                ready = true;
                reqSucceedTime = System.currentTimeMillis();
                if (withShow) {
                    show(cb);
                }
                AdApi.reportAdState(adPosId, AdApi.AD_REQ_SUCCEED);
                if (null != cb) cb.onReqSucceed();
            }

            @Override
            public void onBannerAdLoadError(MMAdError error) {
                LogUtils.e("Banner onBannerAdLoadError " + error);
                reqState = 3;
                ready = false;
                AdApi.reportAdState(adPosId, AdApi.AD_REQ_FAILED, error.toString());
                if (null != cb) cb.onReqFailed(error.errorCode, error.errorMessage);
            }
        });
    }

    @Override
    public void hide() {
        // Resetting to 0 lets the next load start even if a request was still pending.
        reqState = 0;
        containerView.setVisibility(View.GONE);
        if (adView != null) {
            adView.destroy();
            adView = null;
        }
        show = false;
    }

    @Override
    public void destroy() {
        hide();
    }

    @Override
    public boolean isShow() {
        return show;
    }

    @Override
    public boolean isReady() {
        if (isExpired())
            ready = false;
        return ready;
    }

    @Override
    public boolean isExpired() {
        // Example: with expireTime 60000 and a load 61000 ms ago, 61000 > 60000, so the ad has
        // expired.
        return System.currentTimeMillis() - reqSucceedTime > expireTime;
    }
}
