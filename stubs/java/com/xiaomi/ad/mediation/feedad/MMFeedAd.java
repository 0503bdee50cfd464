// Stand-in for the ad mediation SDK (see MMAdSdk): one feed ad. registerView reports the ad shown
// and makes the click views report clicks.
package com.xiaomi.ad.mediation.feedad;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.xiaomi.ad.mediation.MMAdError;
import com.xiaomi.ad.mediation.MMAdImage;
import com.xiaomi.ad.mediation.MMAdSdk;

import java.util.Collections;
import java.util.List;

/**
 * Every ad has the same content: the platform gallery icon as its only image, a fixed
 * call-to-action, and a description built from the first 8 characters of the slot id (shorter ids
 * throw). registerView ignores content, CTA views, close params and the video listener, and only
 * wires clicks and posts onAdShown. destroy clears those click listeners.
 */
public class MMFeedAd {
    private final String slotId;
    private final String packageName;
    private final int patternType;
    private List<View> clickViews = Collections.emptyList();

    MMFeedAd(String slotId, String packageName, int patternType) {
        this.slotId = slotId;
        this.packageName = packageName;
        this.patternType = patternType;
    }

    public int getPatternType() {
        return patternType;
    }

    public List<MMAdImage> getImageList() {
        return Collections.singletonList(getIcon());
    }

    public MMAdImage getIcon() {
        return new MMAdImage("android.resource://" + packageName + "/" + android.R.drawable.ic_menu_gallery);
    }

    public String getDescription() {
        return "广告 " + slotId.substring(0, 8);
    }

    public String getCTAText() {
        return "查看";
    }

    public View getVideoView(Context context) {
        View video = new View(context);
        video.setBackgroundColor(Color.rgb(60, 20, 90));
        return video;
    }

    public void registerView(Context context, ViewGroup container, View content, List<View> clickViews,
                             List<View> ctaViews, FrameLayout.LayoutParams closeParams,
                             FeedAdInteractionListener listener, FeedAdVideoListener videoListener) {
        this.clickViews = clickViews;
        for (View v : clickViews) {
            v.setOnClickListener(view -> listener.onAdClicked(this));
        }
        MMAdSdk.post(() -> listener.onAdShown(this), 0);
    }

    public void destroy() {
        for (View v : clickViews) {
            v.setOnClickListener(null);
        }
    }

    public interface FeedAdInteractionListener {
        void onAdShown(MMFeedAd ad);

        void onAdClicked(MMFeedAd ad);

        void onAdError(MMFeedAd ad, MMAdError error);
    }

    public interface FeedAdVideoListener {
    }
}
