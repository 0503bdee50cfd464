/*
 * Lays an overlay over the Unity player: an advice image shows for adviceImageShowTime, then
 * hides, the user is marked ready, the game starts, the age icon appears and native ad 4 may be
 * requested. After ageIconShowTime the age icon gives way to the service icon, and each icon opens
 * a dialog that only its confirm button closes. While resumed, and while the ad config flag v08
 * equals 1, a poll that reposts itself on the main-looper handler turns the game's touch count
 * into idle time and requests native ad 5 after long inactivity. The lifecycle callbacks and the
 * poll share activityPaused and checkingUserInput so that one poll loop runs at a time.
 */
package com.jaltalor.activity;

import ad.mi.R;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaltalor.ad.AdApi;
import com.jaltalor.ad.AdManager;
import com.jaltalor.common.LogUtils;
import com.jaltalor.common.WeakHandler;
import com.jaltalor.game.App;
import com.jaltalor.game.UnityPlayerActivity;

public class AdxActivity extends UnityPlayerActivity {
    protected ImageView ageIcon;
    protected ImageView serviceIcon;
    protected long ageIconShowTime = 10000;//年龄图标显示时间，之后隐藏年龄图标并显示服务图标
    protected long adviceImageShowTime = 3 * 1000;//忠告图显示时间

    protected View adContainerView;
    protected View privacyView;
    protected ImageView adviceView;
    private Dialog ageDetailDialog;
    private Dialog serviceDialog;
    /**
     * Idle milliseconds added up by the poll; the compound assignment from the long touchDelay
     * narrows to int without a cast.
     */
    private int noTouchTime = 0;
    private long touchDelay = 500;
    private long noTouchTimeout = 20 * 1000;
    protected boolean activityPaused = false;
    /**
     * True from the moment a poll is posted until a poll sees activityPaused and stops the loop.
     */
    private boolean checkingUserInput = false;

    protected WeakHandler adxHandler;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Bound to the main looper, so every delayed runnable here touches views on the UI thread.
        adxHandler = new WeakHandler(Looper.getMainLooper());
        initView();
    }

    private void initView() {
        adContainerView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.adx_container_view, null);
        // AdManager gets the container before the child views are looked up and before it is added
        // to the player.
        AdManager.inst().initAd(this, adContainerView);
        privacyView = adContainerView.findViewById(R.id.privacy_view);
        adviceView = adContainerView.findViewById(R.id.iv_advice);
        ageIcon = adContainerView.findViewById(R.id.iv_age);
        serviceIcon = adContainerView.findViewById(R.id.iv_service);

        ageIcon.setOnClickListener(view -> showAgeDetailDialog());
        serviceIcon.setOnClickListener(view -> showServiceDialog());

        mUnityPlayer.addViewToPlayer(adContainerView, false);
        // Starts the timed chain: advice image, then game start, age icon and native ad 4.
        showAdvice();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // adviceImageShowTime becomes zero only inside showAdvice's delayed step, so this branch
        // runs only after that step, if the advice view is visible again, and calls startGame once
        // more.
        if (adviceView != null && adviceImageShowTime == 0 && adviceView.getVisibility() == View.VISIBLE) {
            adviceView.setVisibility(View.GONE);
            startGame();
        }
        activityPaused = false;

        if (AdApi.isValid() && AdApi.adResp.data.v08 == 1) {
            // Idle time from before the pause is dropped, so the timeout counts from the resume.
            noTouchTime = 0;
            // A poll still pending from before the pause goes on, so no second loop is started.
            if (!checkingUserInput) {
                checkingUserInput = true;
                checkUserInput();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        activityPaused = true;
    }

    /**
     * Polls every touchDelay ms while not paused. Returning without reposting ends the loop, and
     * onResume starts a new one unless the old one is still pending. After noTouchTimeout of zero
     * touch counts (20000 / 500 = 40 polls), native ad 5 is requested. The counter resets only if
     * that ad was shown, so a refused ad is retried on every later poll.
     */
    private void checkUserInput() {
        adxHandler.postDelayed(() ->
        {
            if (activityPaused) {
                checkingUserInput = false;
                return;
            }
            // Stays -1 until the game scene is ready; -1 falls into the else branch and resets the
            // idle time.
            int touchCount = -1;
            if (App.inst().isGameSceneInitOk()) {
                touchCount = App.inst().getTouchCount();
            }
            LogUtils.e("checkUserInput:" + touchCount);
            if (touchCount == 0) {
                noTouchTime += touchDelay;

                if (noTouchTime >= noTouchTimeout) {
                    if (AdManager.inst().showNativeAd(5)) {
                        noTouchTime = 0;
                    }
                }
            } else {
                noTouchTime = 0;
            }
            // Idle time is not counted while any native ad is on screen.
            if (AdManager.inst().hasNativeShow()) {
                noTouchTime = 0;
            }
            // Reposting through postDelayed, not a direct call, keeps the stack flat across polls.
            checkUserInput();
        }, touchDelay);
    }

    /**
     * Opens WebActivity with the span's url as the "url" extra; the empty updateDrawState drops
     * ClickableSpan's default underline and link colour, so the ForegroundColorSpan set with it
     * decides the colour.
     */
    class MyClickSpan extends ClickableSpan {
        String url;

        public MyClickSpan(String url) {
            this.url = url;
        }

        @Override
        public void onClick(View widget) {
            Intent intent = new Intent(AdxActivity.this, WebActivity.class);
            intent.putExtra("url", url);
            startActivity(intent);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
        }
    }


    private void showServiceDialog() {
        // A dialog already on screen is kept; otherwise a new one is built on each tap.
        if (serviceDialog != null && serviceDialog.isShowing()) {
            return;
        }
        serviceDialog = new Dialog(this, R.style.CommonDialogStyle);
        // The back key does not dismiss it; only the confirm button does.
        serviceDialog.setCancelable(false);
        serviceDialog.setContentView(R.layout.service_view);

        TextView linkTv = serviceDialog.findViewById(R.id.tv_service_link);
        Button confirmBtn = serviceDialog.findViewById(R.id.btn_confirm);

        String text = getResources().getString(R.string.service_link);
        // Both labels must occur in service_link; indexOf returns -1 otherwise, and setSpan
        // rejects the negative start.
        int protocolIdx = text.indexOf("用户协议");
        int privacyIdx = text.indexOf("隐私政策");

        SpannableString ss = new SpannableString(this.getResources().getString(R.string.service_link));

        ForegroundColorSpan protocolColorSpan = new ForegroundColorSpan(this.getResources().getColor(R.color.blue_font));
        // The end index adds 4, the length of each four-character label, so colour and click cover
        // the label and nothing more.
        ss.setSpan(protocolColorSpan, protocolIdx, protocolIdx + 4, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        MyClickSpan protocolClickSpan = new MyClickSpan(this.getResources().getString(R.string.user_protocol));
        ss.setSpan(protocolClickSpan, protocolIdx, protocolIdx + 4, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        ForegroundColorSpan privacyColorSpan = new ForegroundColorSpan(this.getResources().getColor(R.color.blue_font));
        ss.setSpan(privacyColorSpan, privacyIdx, privacyIdx + 4, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        MyClickSpan privacyClickSpan = new MyClickSpan(this.getResources().getString(R.string.privacy_policy));
        ss.setSpan(privacyClickSpan, privacyIdx, privacyIdx + 4, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        linkTv.setText(ss);
        // Without LinkMovementMethod, touches would not reach the ClickableSpans.
        linkTv.setMovementMethod(LinkMovementMethod.getInstance());
        confirmBtn.setOnClickListener(v ->
                serviceDialog.dismiss()
        );


        serviceDialog.show();
        confirmBtn.requestFocus();
    }

    private void showAgeDetailDialog() {
        if (ageDetailDialog != null && ageDetailDialog.isShowing()) {
            return;
        }
        ageDetailDialog = new Dialog(this, R.style.CommonDialogStyle);
        ageDetailDialog.setCancelable(false);
        ageDetailDialog.setContentView(R.layout.age_detail_view);
        TextView detailTv = ageDetailDialog.findViewById(R.id.tv_detail);
        detailTv.setText(this.getResources().getString(R.string.age_detail));
        Button confirmBtn = ageDetailDialog.findViewById(R.id.btn_confirm);
        confirmBtn.setOnClickListener(v ->
                ageDetailDialog.dismiss()
        );
        ageDetailDialog.show();
        confirmBtn.requestFocus();
        // One second after the dialog is shown, the Unity player is resumed, whether or not the
        // dialog is still open.
        adxHandler.postDelayed(() ->
        {
            mUnityPlayer.resume();

        }, 1000);
    }

    /**
     * The base version only hides the advice view; it is called from showAdvice's delayed step and
     * from onResume.
     */
    protected void startGame() {
        adviceView.setVisibility(View.GONE);
    }

    private void showAdvice() {
        adviceView.setVisibility(View.VISIBLE);
        adxHandler.postDelayed(() -> {
            // Set to zero first, so that onResume can tell the advice step has already run.
            adviceImageShowTime = 0;
            adviceView.setVisibility(View.GONE);
            App.inst().setUserReady(true);
            startGame();
            showAgeIcon();

            showNative4();
        }, adviceImageShowTime);
    }

    //按后台配置的间隔显示【原生4】广告
    private void showNative4() {
        // Starts at 1, so when the ad data is not valid the ad is requested without any interval
        // check.
        int show = 1;
        // The counter goes up before the validity check, so every call counts as a request.
        AdApi.addTagNum("ys4_req");
        if (AdApi.isValid()) {
            final int showInterval = AdApi.adResp.data.v07;
            // Zero turns the ad off and also keeps the modulo below from dividing by zero.
            if (showInterval == 0) {
                LogUtils.toast("后台：【原生4】广告关闭");
                return;
            }
            int num = AdApi.getTagNum("ys4_req");
            // Shows only on every showInterval-th request: with showInterval = 3, requests 3, 6
            // and 9 show. The product check rejects a zero count, and a negative showInterval with
            // a positive count.
            show = (num * showInterval > 0) && (num % showInterval == 0) ? 1 : 0;

            if (show == 0) {
                LogUtils.toast("后台：【原生4】广告间隔不显示，间隔" + num + "%" + showInterval + "=" + num % showInterval);

                return;
            } else {
                LogUtils.e("num=" + num + "vx=" + showInterval + " 显示广告");
            }
        }
        if (show == 1) {
            LogUtils.toast("显示【原生4】广告");
            AdManager.inst().showNativeAd(4);
        }
    }

    /**
     * The age icon stays for ageIconShowTime, then showIcons swaps it for the service icon.
     */
    private void showAgeIcon() {
        ageIcon.setVisibility(View.VISIBLE);
        adxHandler.postDelayed(this::showIcons, ageIconShowTime);
    }

    protected void hideIcons() {
        // Only the service icon is hidden; the age icon keeps its state.
        if (serviceIcon != null) serviceIcon.setVisibility(View.GONE);
    }

    protected void showIcons() {
        if (ageIcon != null) ageIcon.setVisibility(View.GONE);
        if (serviceIcon != null) serviceIcon.setVisibility(View.VISIBLE);
    }
}
