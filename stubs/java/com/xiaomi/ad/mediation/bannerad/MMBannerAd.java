// Stand-in for the ad mediation SDK (see MMAdSdk): one banner, a line of text that reports clicks
// and an "X" that closes it.
package com.xiaomi.ad.mediation.bannerad;

import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.xiaomi.ad.mediation.MMAdSdk;

public class MMBannerAd {
    private final String slotId;
    private final ViewGroup container;
    private LinearLayout view;

    MMBannerAd(String slotId, ViewGroup container) {
        this.slotId = slotId;
        this.container = container;
    }

    /**
     * This stub never calls onAdRenderFail, so a banner here always renders; the SDK uses that
     * callback to report a banner that failed to render.
     */
    public void show(AdBannerActionListener listener) {
        view = new LinearLayout(container.getContext());
        view.setBackgroundColor(Color.rgb(255, 236, 179));
        TextView text = new TextView(container.getContext());
        text.setText("横幅广告 " + slotId.substring(0, 8));
        text.setTextColor(Color.BLACK);
        text.setOnClickListener(v -> listener.onAdClicked());
        TextView close = new TextView(container.getContext());
        close.setText(" X ");
        close.setTextColor(Color.BLACK);
        close.setOnClickListener(v -> {
            destroy();
            listener.onAdDismissed();
        });
        view.addView(text, new LinearLayout.LayoutParams(0, 96, 1));
        view.addView(close);
        container.addView(view);
        MMAdSdk.post(listener::onAdShow, 0);
    }

    public void destroy() {
        container.removeView(view);
    }

    public interface AdBannerActionListener {
        void onAdShow();

        void onAdClicked();

        void onAdDismissed();

        void onAdRenderFail(int code, String msg);
    }
}
