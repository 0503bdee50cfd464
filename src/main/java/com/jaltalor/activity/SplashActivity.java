/*
 * Keeps the game from starting until the user has agreed to the privacy terms, which are stored in
 * SharedPreferences under "privacy_has_agreed". With a stored agreement startGame runs at once;
 * otherwise the consent panel is shown, and its confirm button saves the agreement and then calls
 * startGame. startGame tells the Mi SDK the user agreed, initialises the SDKs, requests ad data,
 * then opens MainActivity and finishes this screen. Declining only shows a toast and leaves the
 * panel up.
 */
package com.jaltalor.activity;

import ad.mi.R;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.jaltalor.ad.AdApi;
import com.jaltalor.common.Utils;
import com.jaltalor.common.WeakHandler;
import com.jaltalor.game.App;
import com.jaltalor.game.MainActivity;
import com.xiaomi.gamecenter.sdk.MiCommplatform;

public class SplashActivity extends Activity {
    private static String TAG = SplashActivity.class.getSimpleName();
    protected View privacyView;
    private WeakHandler handler;
    private long createTime;

    private int timeDelay = 3000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        handler = new WeakHandler();
        createTime = System.currentTimeMillis();
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_splash);
        privacyView = findViewById(R.id.privacy_view);

        // The preferences file is named after the package; the confirm handler writes to the same
        // file through Utils.getApp().getPackageName().
        SharedPreferences sharedPreferences = Utils.getApp().getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
        boolean hasAgreed = sharedPreferences.getBoolean("privacy_has_agreed", false);
        if (hasAgreed) {
            startGame();
        } else {
            showPrivacyView();
        }
    }

    private void startGame() {
        // Consent is reported before the SDKs are initialised and ad data is requested.
        MiCommplatform.getInstance().onUserAgreed(this);
        App.inst().initSdks();
        AdApi.getAdData();
        Intent intent = new Intent(SplashActivity.this, MainActivity.class);
        startActivity(intent);
        // Finishing removes the splash from the back stack, so Back from MainActivity does not
        // return here.
        finish();
    }

    /**
     * Same as the span in AdxActivity: a click opens WebActivity with the url, and the empty
     * updateDrawState leaves the colour to the ForegroundColorSpan.
     */
    class MyClickSpan extends ClickableSpan {
        String url;

        public MyClickSpan(String url) {
            this.url = url;
        }

        @Override
        public void onClick(View widget) {
            Intent intent = new Intent(SplashActivity.this, WebActivity.class);
            intent.putExtra("url", url);
            startActivity(intent);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
        }
    }


    private void showPrivacyView() {


        TextView text = privacyView.findViewById(R.id.tv_content);
        Button cancelBtn = privacyView.findViewById(R.id.btn_cancel);
        Button confirmBtn = privacyView.findViewById(R.id.btn_confirm);

        String msg = getResources().getString(R.string.privacy_msg);
        // The markers include the book-title brackets, six characters each, so the spans below use
        // +6; a marker missing from privacy_msg gives -1 and setSpan rejects it.
        int protocolIdx = msg.indexOf("《用户协议》");
        int privacyIdx = msg.indexOf("《隐私政策》");

        SpannableString ss = new SpannableString(this.getResources().getString(R.string.privacy_msg));

        ForegroundColorSpan protocolColorSpan = new ForegroundColorSpan(this.getResources().getColor(R.color.blue_font));
        ss.setSpan(protocolColorSpan, protocolIdx, protocolIdx + 6, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        MyClickSpan protocolClickSpan = new MyClickSpan(this.getResources().getString(R.string.user_protocol));
        ss.setSpan(protocolClickSpan, protocolIdx, protocolIdx + 6, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        ForegroundColorSpan privacyColorSpan = new ForegroundColorSpan(this.getResources().getColor(R.color.blue_font));
        ss.setSpan(privacyColorSpan, privacyIdx, privacyIdx + 6, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        MyClickSpan privacyClickSpan = new MyClickSpan(this.getResources().getString(R.string.privacy_policy));
        ss.setSpan(privacyClickSpan, privacyIdx, privacyIdx + 6, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        text.setText(ss);
        // Needed so taps on the spans open the linked pages.
        text.setMovementMethod(LinkMovementMethod.getInstance());

        confirmBtn.setOnClickListener(v -> {
            SharedPreferences sharedPreferences = Utils.getApp().getSharedPreferences(Utils.getApp().getPackageName(), Context.MODE_PRIVATE);
            // apply writes in the background, and startGame runs without waiting for it.
            sharedPreferences.edit().putBoolean("privacy_has_agreed", true).apply();
            privacyView.setVisibility(View.GONE);
            startGame();
        });

        cancelBtn.setOnClickListener(v ->
        {
            // The panel stays visible and nothing is saved, so the user must agree to go on.
            Toast.makeText(this.getApplicationContext(), R.string.not_agree_msg, Toast.LENGTH_LONG).show();
        });
        privacyView.setVisibility(View.VISIBLE);
        confirmBtn.requestFocus();

    }
}
