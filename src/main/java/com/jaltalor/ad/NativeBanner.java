/*
 * Shows one feed ad from the mediation SDK as a banner inside a caller-supplied FrameLayout, with
 * a close button, a description, a pulsing call-to-action button and a picture that falls back to
 * the ad's icon. load requests one ad, sized 480 by 320, through the MMAdFeed made in the
 * constructor and can show it as soon as it arrives. show binds the ad to the views and sends the
 * SDK's shown, clicked and error events to the AdCallback and to AdApi reports. The base-class
 * state ready, show, reqState and reqSucceedTime carries the result of load to show, isReady and
 * update. hide or a click destroys the ad, so the next show loads again.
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
import com.xiaomi.ad.mediation.feedad.MMAdFeed;
import com.xiaomi.ad.mediation.feedad.MMFeedAd;

import java.util.ArrayList;
import java.util.List;

/**
 * 原生横幅
 */
public class NativeBanner extends AdBase {
    private MMFeedAd adData;
    protected MMAdFeed adLoader;
    private TextView ctaView;
    private ViewGroup adContentView;
    private FrameLayout containerView;

    private boolean reportClick = false;
    private boolean reportClose = false;

    /**
     * The layout must contain btn_native2, ll_native2_content, iv_native2_close, tv_native2_desc
     * and iv_native2_image. onCreate is called on the loader before any load.
     */
    public NativeBanner(String name, String id, long expireTime, FrameLayout adView){
        adPosName = name;
        adPosId = id;
        this.expireTime = expireTime;
        containerView = adView;
        ctaView = adView.findViewById(R.id.btn_native2);
        adContentView = containerView.findViewById(R.id.ll_native2_content);
        adLoader = new MMAdFeed(AdManager.inst().getActivity(), id);
        adLoader.onCreate();
    }

    @Override
    public void show(AdCallback callback) {
        // This cooldown uses only coolTime and lastCloseTime. Example: coolTime 5000 and a close
        // at T; a show at T+3000 is refused with a toast, and one at T+5000 goes on.
        if (coolTime > 0 && System.currentTimeMillis() - lastCloseTime < coolTime) {
            LogUtils.toast("【Native2】在冷却中");
            return;
        }

        showCallback = callback;
        LogUtils.e("Native2 show:" + adPosName + "," + adPosId);
        if (null == containerView) {
            return;
        }
        // If the ad is missing or expired, a load starts that shows the ad once it arrives.
        if (!isReady()) {
            load(true, callback);
            return;
        }

        if (adData != null) {
            if (containerView != null) {
                containerView.setVisibility(View.VISIBLE);
            }

            ImageView ivClose = containerView.findViewById(R.id.iv_native2_close);
            // One close report per impression, and the recorded time starts the cooldown above.
            // hide destroys the ad, so the next show that passes isReady ends in the load at the
            // bottom.
            ivClose.setOnClickListener(view -> {
                if (!reportClose) {
                    reportClose = true;
                    AdApi.reportAdState(adPosId, AdApi.AD_CLOSED);
                    lastCloseTime = System.currentTimeMillis();
                    hide();
                }
            });

            // 缩放，CTA按钮抖动
            ScaleAnimation animation = new ScaleAnimation(0.9f, 1.1f, 0.9f, 1.1f,
                    Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
            // 600 ms each way, so one full pulse of the button takes 1200 ms and repeats without
            // end.
            animation.setDuration(600); // 动画持续时
            animation.setFillAfter(false);// 不保持动画结束后的状态
            animation.setRepeatCount(Animation.INFINITE);// 无限循环
            animation.setRepeatMode(Animation.REVERSE);// 循环方式
            ctaView.startAnimation(animation);

            // 注册可交互的view
            List<View> clickViews = new ArrayList<>();
            // Taps on the content area and on the button both count as clicks; only the button is
            // the CTA.
            clickViews.add(adContentView);
            clickViews.add(ctaView);

            // 注册CTA
            List<View> ctaViews = new ArrayList<>();
            ctaViews.add(ctaView);
            FrameLayout.LayoutParams cl = new FrameLayout.LayoutParams(0, 0);
            adData.registerView(App.inst(), containerView, adContentView, clickViews, ctaViews, cl,
                    new MMFeedAd.FeedAdInteractionListener() {
                        @Override
                        public void onAdShown(MMFeedAd mmFeedAd) {
                            LogUtils.e("Native2 onAdShown");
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
                            LogUtils.e("Native2 onAdClicked");
                            // A click ends the impression. ready is cleared and hide destroys the
                            // ad, so the next show loads a new one. The recorded time starts the
                            // cooldown.
                            ready = false;
                            show = false;
                            lastCloseTime = System.currentTimeMillis();
                            hide();
                            if (!reportClick) {
                                reportClick = true;
                                AdApi.reportAdState(adPosId, AdApi.AD_CLICKED);
                                if (null != showCallback) showCallback.onClicked();
                            }
                        }

                        @Override
                        public void onAdError(MMFeedAd mmFeedAd, MMAdError mmAdError) {
                            LogUtils.e("Native2 onAdError " + mmAdError);
                            // The SDK's error code and message go only to the callback; the report
                            // carries the fixed text "MMAdError".
                            AdApi.reportAdState(adPosId, AdApi.AD_REQ_FAILED, "MMAdError");
                            if (null != showCallback)
                                showCallback.onShowFailed(mmAdError.errorCode, mmAdError.errorMessage);
                        }
                    }, null);


            String descriptionText = adData.getDescription();
            TextView descriptionView = containerView.findViewById(R.id.tv_native2_desc);
            descriptionView.setText(descriptionText);

            String ctaText = adData.getCTAText();
            // 修改button的文字
            if (!TextUtils.isEmpty(ctaText)) {
                ctaView.setText(ctaText);
            }

            // 图片显示，没有图片时用图标
            ImageView iv = containerView.findViewById(R.id.iv_native2_image);
            // If there is no image, the ad's icon is loaded into the same view. With neither, only
            // a toast appears, and the view keeps its earlier picture and visibility.
            if (adData.getImageList().size() > 0) {
                String imageUrl = adData.getImageList().get(0).getUrl();
                Glide.with(App.inst()).load(imageUrl).into(iv);
                iv.setVisibility(View.VISIBLE);
            } else {
                if (adData.getIcon() != null) {
                    Glide.with(App.inst()).load(adData.getIcon().getUrl()).into(iv);
                } else {
                    LogUtils.toast("Native2 图片url为空");
                }
            }

            // Set before onAdShown confirms the impression, so isShow turns true at once.
            show = true;
        } else {
            load(true, callback);
        }
    }

    @Override
    public void update(){
        LogUtils.e("Native2 update:" + adPosName + "," + adPosId);
        long currTime = System.currentTimeMillis();
        if (currTime - lastUpdateTime < updateInterval) {
            LogUtils.e("Native2 update interval limited");
            return;
        }

        if (!isReady()) {
            lastUpdateTime = currTime;
            ready = false;
            showCallback = null;
            LogUtils.e("Native2 update load");
            load(false, null);
        }
    }

    @Override
    protected void load(boolean autoShow, AdCallback cb) {
        LogUtils.e("Native2 load:" + adPosName + "," +  adPosId);
        // 1: 请求中
        if (reqState == 1){
            LogUtils.e("Native2 load 正在请求中...");
            return;
        }

        // Releases the previous ad before another is requested.
        if (adData != null){
            adData.destroy();
        }
        MMAdConfig mmAdConfig = new MMAdConfig();
        mmAdConfig.setFeedActivity(AdManager.inst().getActivity());
        // Asks for images 480 wide by 320 high.
        mmAdConfig.imageHeight = 320;
        mmAdConfig.imageWidth = 480;
        reqState = 1;
        adLoader.load(mmAdConfig, new MMAdFeed.FeedAdListener() {
            @Override
            public void onFeedAdLoaded(List<MMFeedAd> list) {
                // There is no pattern or image check here. A missing image is handled in show by
                // falling back to the icon. A null or empty list fails like a load error.
                if (list != null && list.size() > 0) {
                    adData = list.get(0);
                    ready = true;
                    reqState = 2;
                    // reqSucceedTime starts the expiry window. With autoShow, show runs before
                    // AD_REQ_SUCCEED and cb.onReqSucceed; ready was just set, so its isReady check
                    // passes.
                    reqSucceedTime = System.currentTimeMillis();
                    if (autoShow) {
                        NativeBanner.this.show(cb);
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

    private FrameLayout.LayoutParams getLayoutParams(){
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        return params;
    }

    @Override
    public void hide(){
        // Resetting reqState lets the next load start even while a request was pending.
        reqState = 0;
        if (containerView != null) {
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
        // The comparison is strict, so exactly expireTime after a successful load the ad still
        // counts as fresh.
        if (System.currentTimeMillis() - reqSucceedTime > expireTime){
            return true;
        }

        return false;
    }

    @Override
    public boolean isReady(){
        // Expiry clears ready, which stays false until another load succeeds.
        if (isExpired()){
            ready = false;
        }
        return ready;
    }
}
