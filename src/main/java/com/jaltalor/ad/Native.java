/*
 * Shows one feed ad from the mediation SDK as a pop-up inside a caller-supplied FrameLayout, with
 * a close button, a description, a pulsing call-to-action button and either a picture or a video.
 * load requests an ad through the MMAdFeed built in the constructor and, when asked to, calls show
 * as soon as the ad arrives. show binds the ad to the layout's views and passes the SDK's shown,
 * clicked and error events on to the AdCallback and to AdApi reports. The base-class state ready,
 * show, reqState and reqSucceedTime links these steps: update and show fall back to load whenever
 * isReady is false. hide or a click destroys the ad, so the next show requests a new one.
 */
package com.jaltalor.ad;

import ad.mi.R;

import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.jaltalor.common.LogUtils;
import com.jaltalor.game.App;
import com.xiaomi.ad.mediation.MMAdConfig;
import com.xiaomi.ad.mediation.MMAdError;
import com.xiaomi.ad.mediation.MMAdImage;
import com.xiaomi.ad.mediation.feedad.MMAdFeed;
import com.xiaomi.ad.mediation.feedad.MMFeedAd;

import java.util.ArrayList;
import java.util.List;

/**
 * 原生插屏
 */
public class Native extends AdBase {
    /**
     * The current ad. It is null before the first successful load, when the SDK list holds a null
     * entry, and after hide, destroy or the start of a new load.
     */
    private MMFeedAd adData;
    protected MMAdFeed adLoader;
    private TextView ctaView;
    private ViewGroup adContentView;
    private FrameLayout containerView;

    /**
     * Each flag lets a click or a close be reported only once per impression; onAdShown clears
     * both.
     */
    private boolean reportClick = false;
    private boolean reportClose = false;

    /**
     * The layout must contain btn_native1, ll_native1_content, iv_native1_close, tv_native1_desc,
     * iv_native1_image and fl_native1_video_container, which are looked up here and in show. The
     * loader is built on the activity held by AdManager, and onCreate is called on it before any
     * load.
     */
    public Native(String name, String id, long expireTime, FrameLayout adView){
        adPosName = name;
        adPosId = id;
        this.expireTime = expireTime;
        containerView = adView;
        ctaView = adView.findViewById(R.id.btn_native1);
        adContentView = containerView.findViewById(R.id.ll_native1_content);
        adLoader = new MMAdFeed(AdManager.inst().getActivity(), id);
        adLoader.onCreate();
    }

    @Override
    public void show(AdCallback callback) {
        // Cooldown after a close or click. The server value v09 replaces coolTime when AdApi holds
        // a valid response and v09 is positive. Example: cd 10000 ms and the last close at T; a
        // show at T+4000 is refused because 4000 < 10000, and one at T+10000 goes on.
        long cd = coolTime;
        if (AdApi.isValid() && AdApi.adResp.data.v09 > 0){
            cd = AdApi.adResp.data.v09;
        }
        if (cd > 0 && System.currentTimeMillis() - nativeLastCloseTime < cd) {
            LogUtils.toast("【Native】在冷却中");
            return;
        }

        // Stored before the readiness check so that the SDK listener events of this show report to
        // this caller. The same applies when load later calls show with the same callback.
        showCallback = callback;
        LogUtils.e("FeedAd show:" + adPosName + "," + adPosId);
        if (null == containerView) {
            return;
        }
        // If the ad is missing or older than expireTime, a request is made with autoShow set, so
        // the ad appears once it has loaded and the call does not fail.
        if (!isReady()) {
            load(true, callback);
            return;
        }
        if (adData != null) {
            // 1: 单图
            if (adData.getPatternType() == 1){
                List<MMAdImage> images = adData.getImageList();
                if (images == null){
                    return;
                }
                if (images.size() == 0){
                    return;
                }
            }

            containerView.setVisibility(View.VISIBLE);
            ImageView ivClose = containerView.findViewById(R.id.iv_native1_close);
            // reportClose keeps repeated taps from closing and reporting twice. The close time it
            // records starts the cooldown checked at the top of show.
            ivClose.setOnClickListener(view -> {
                if (!reportClose) {
                    reportClose = true;
                    nativeLastCloseTime = System.currentTimeMillis();
                    hide();
                    AdApi.reportAdState(adPosId, AdApi.AD_CLOSED);
                    if (null != showCallback) showCallback.onClosed();
                }
            });

            // 缩放，CTA按钮抖动
            ScaleAnimation animation = new ScaleAnimation(0.9f, 1.1f, 0.9f, 1.1f,
                    Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
            // Scales the button between 90% and 110% around its centre. With REVERSE mode and
            // INFINITE repeats, one full pulse takes 1600 ms (800 ms out, 800 ms back) and never
            // stops on its own.
            animation.setDuration(800); // 动画持续时
            animation.setFillAfter(false);// 不保持动画结束后的状态
            animation.setRepeatCount(Animation.INFINITE);// 无限循环
            animation.setRepeatMode(Animation.REVERSE);// 循环方式
            ctaView.startAnimation(animation);

            // 注册可交互的view
            List<View> clickViews = new ArrayList<>();
            // Taps on the content area and on the button both count as ad clicks; only the button
            // is also registered as the CTA.
            clickViews.add(adContentView);
            clickViews.add(ctaView);

            // 注册CTA
            List<View> ctaViews = new ArrayList<>();
            ctaViews.add(ctaView);
            FrameLayout.LayoutParams cl = new FrameLayout.LayoutParams(0, 0);
            // The SDK then drives the listener below, so impression, click and render-error
            // handling happen in these callbacks and not in show itself.
            adData.registerView(App.inst(), containerView, adContentView, clickViews, ctaViews, cl,
                    new MMFeedAd.FeedAdInteractionListener() {
                        @Override
                        public void onAdShown(MMFeedAd mmFeedAd) {
                            LogUtils.e("feed4 onAdShown");
                            // If the SDK reports the ad as shown before any picture is in the
                            // view, the first image URL is loaded here. With no image, the ad is
                            // hidden, the callback gets a show failure, and the success steps
                            // below are skipped.
                            if (adData.getPatternType() == 1) {
                                ImageView iv = containerView.findViewById(R.id.iv_native1_image);
                                if (iv != null && iv.getDrawable() == null) {
                                    List<MMAdImage> images = adData.getImageList();
                                    if (images.size() > 0) {
                                        Glide.with(App.inst())
                                                .load(images.get(0).getUrl()).into(iv);
                                    } else {
                                        hide();
                                        if (null != showCallback)
                                            showCallback.onShowFailed(-1, "图片显示不出来");
                                        return;
                                    }
                                }
                            }

                            show = true;
                            adContent = "";
                            getAdDetail(adContentView);
                            AdApi.reportAdState(adPosId, AdApi.AD_SHOW);
                            if (null != showCallback) showCallback.onShowSucceed();

                            // Clearing both flags arms the one-time click and close reports for
                            // this impression.
                            reportClick = false;
                            reportClose = false;
                        }

                        @Override
                        public void onAdClicked(MMFeedAd mmFeedAd) {
                            LogUtils.e("Native onAdClicked");
                            // A click ends the impression. ready is cleared and hide destroys the
                            // ad, so the next show loads a new one. The recorded time starts the
                            // same cooldown as the close button.
                            ready = false;
                            show = false;
                            nativeLastCloseTime = System.currentTimeMillis();
                            hide();

                            if (!reportClick) {
                                reportClick = true;
                                AdApi.reportAdState(adPosId, AdApi.AD_CLICKED);
                                if (null != showCallback) showCallback.onClicked();
                            }
                        }

                        @Override
                        public void onAdError(MMFeedAd mmFeedAd, MMAdError mmAdError) {
                            LogUtils.e("Native onAdError " + mmAdError);
                            // Render errors are reported with the request-failed state and carry
                            // the SDK's message.
                            AdApi.reportAdState(adPosId, AdApi.AD_REQ_FAILED, mmAdError.errorMessage);
                            if (null != showCallback)
                                showCallback.onShowFailed(mmAdError.errorCode, mmAdError.errorMessage);
                        }
                    }, null);

            String descriptionText = adData.getDescription();
            TextView descriptionView = containerView.findViewById(R.id.tv_native1_desc);
            descriptionView.setText(descriptionText);

            String ctaText = adData.getCTAText();
            // 修改button的文字
            if (!TextUtils.isEmpty(ctaText)) {
                ctaView.setText(ctaText);
            }

            // 图片或者视频显示
            ImageView iv = containerView.findViewById(R.id.iv_native1_image);
            FrameLayout frameLayout = containerView.findViewById(R.id.fl_native1_video_container);
            // Pattern 5 puts the SDK's video view in the frame and hides the picture; pattern 1
            // loads the first image and hides the frame. Any other pattern leaves both views as
            // they were.
            switch (adData.getPatternType()) {
                case 5: // 视频
                    frameLayout.setVisibility(View.VISIBLE);
                    iv.setVisibility(View.GONE);
                    View videoView = adData.getVideoView(App.inst());
                    // The container is cleared first so that only the current ad's video view
                    // fills it.
                    frameLayout.removeAllViews();
                    frameLayout.addView(videoView, new FrameLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    break;
                case 1: // 单图
                    List<MMAdImage> images = adData.getImageList();
                    if (images.size() > 0) {
                        // Clearing the old drawable keeps a picture from an earlier ad off screen.
                        // It also lets the getDrawable check in onAdShown tell whether this ad's
                        // image has been set yet.
                        iv.setImageDrawable(null);
                        String imageUrl = adData.getImageList().get(0).getUrl();
                        Glide.with(App.inst()).load(imageUrl).into(iv);
                        iv.setVisibility(View.VISIBLE);
                        frameLayout.setVisibility(View.GONE);
                    }
                    break;
            }

            // Set here and again in onAdShown, so isShow turns true before the SDK confirms the
            // impression.
            show = true;
        } else {
            load(true, callback);
        }
    }

    @Override
    public void update(){
        LogUtils.e("FeedAd update:" + adPosName + "," + adPosId);
        long currTime = System.currentTimeMillis();
        if (currTime - lastUpdateTime < updateInterval) {
            LogUtils.e("FeedAd update interval limited");
            return;
        }

        if (!isReady()) {
            lastUpdateTime = currTime;
            ready = false;
            // The preload has no caller, so the old show callback is dropped; a later show sets
            // its own.
            showCallback = null;
            LogUtils.e("FeedAd update load");
            load(false, null);
        }
    }

    @Override
    protected void load(boolean autoShow, AdCallback cb) {
        LogUtils.e("FeedAd load:" + adPosName + "," +  adPosId);
        // 1: 请求中
        if (reqState == 1){
            LogUtils.e("FeedAd load 正在请求中...");
            return;
        }

        // The previous ad is released before the new request so that only one SDK ad is held.
        if (adData != null){
            adData.destroy();
            adData = null;
        }
        MMAdConfig mmAdConfig = new MMAdConfig();
        mmAdConfig.setFeedActivity(AdManager.inst().getActivity());
        reqState = 1;
        adLoader.load(mmAdConfig, new MMAdFeed.FeedAdListener() {
            @Override
            public void onFeedAdLoaded(List<MMFeedAd> list) {
                // Only the first ad in the list is used. A null or empty list fails like a load
                // error.
                if (list != null && list.size() > 0) {
                    adData = list.get(0);
                    if (adData == null) {
                        reqState = 3;
                        ready = false;
                        AdApi.reportAdState(adPosId, AdApi.AD_REQ_FAILED, "adView为空");
                        if (null != cb) cb.onReqFailed(-1, "adView为空");
                        return;
                    }
                    // A single-image ad must carry at least one image; otherwise the request
                    // counts as failed (reqState 3) even though the SDK returned an ad.
                    if (adData.getPatternType() == 1) {
                        if (adData.getImageList().size() == 0) {
                            reqState = 3;
                            ready = false;
                            AdApi.reportAdState(adPosId, AdApi.AD_REQ_FAILED, "图片链接为空");
                            if (null != cb) cb.onReqFailed(-1, "图片链接为空");
                            return;
                        }
                    }
                    // reqState 2 marks success, and reqSucceedTime starts the window that
                    // isExpired measures.
                    ready = true;
                    reqState = 2;
                    reqSucceedTime = System.currentTimeMillis();
                    // show runs before AD_REQ_SUCCEED is reported and before cb.onReqSucceed,
                    // using the same callback. ready was set just above, so the isReady check in
                    // show passes.
                    if (autoShow) {
                        Native.this.show(cb);
                    }
                    AdApi.reportAdState(adPosId, AdApi.AD_REQ_SUCCEED);
                    if (null != cb) cb.onReqSucceed();
                } else {
                    onFeedAdLoadError(new MMAdError(-1, "adView为空"));
                }
            }

            @Override
            public void onFeedAdLoadError(MMAdError mmAdError) {
                // reqState 3 ends the pending state, so a later load can start.
                reqState = 3;
                ready = false;
                AdApi.reportAdState(adPosId, AdApi.AD_REQ_FAILED, mmAdError.toString());
                if (null != cb) cb.onReqFailed(mmAdError.errorCode, mmAdError.errorMessage);
            }
        });
    }

    /**
     * Wrap-content size, centred within a FrameLayout.
     */
    private FrameLayout.LayoutParams getLayoutParams(){
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        return params;
    }

    @Override
    public void hide(){
        // Resetting reqState to 0 also ends a pending state, so the guard in load does not block
        // the next call.
        reqState = 0;
        if (null != containerView) {
            containerView.setVisibility(View.GONE);
        }
        if (adData != null){
            adData.destroy();
            adData = null;
        }

        show = false;
    }

    @Override
    public void destroy(){
        hide();
        if (adData != null){
            adData.destroy();
            adData = null;
        }

    }

    @Override
    public boolean isShow(){
        return show;
    }

    @Override
    public boolean isExpired(){
        // Example: expireTime 1800000 and a load at T; isExpired turns true only after T+1800000.
        // The comparison is strict, so exactly at the limit the ad still counts as fresh.
        if (System.currentTimeMillis() - reqSucceedTime > expireTime){
            return true;
        }

        return false;
    }

    @Override
    public boolean isReady(){
        // Expiry clears ready as a side effect, so ready stays false until a new load succeeds.
        if (isExpired()){
            ready = false;
        }
        return ready;
    }
}
