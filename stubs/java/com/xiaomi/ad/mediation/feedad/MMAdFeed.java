// Stand-in for the ad mediation SDK (see MMAdSdk): loads feed ads for one slot.
package com.xiaomi.ad.mediation.feedad;

import android.content.Context;

import com.xiaomi.ad.mediation.MMAdConfig;
import com.xiaomi.ad.mediation.MMAdError;
import com.xiaomi.ad.mediation.MMAdSdk;

import java.util.Collections;
import java.util.List;

public class MMAdFeed {
    private final String slotId;
    private final String packageName;

    public MMAdFeed(Context context, String slotId) {
        this.slotId = slotId;
        packageName = context.getPackageName();
    }

    public void onCreate() {
    }

    /**
     * This stub ignores the config's sizes and settings, which the SDK uses for its request; each
     * load yields at most one ad.
     */
    public void load(MMAdConfig config, FeedAdListener listener) {
        MMAdSdk.load(slotId, () -> {
            MMFeedAd ad = new MMFeedAd(slotId, packageName, MMAdSdk.nextPatternType);
            MMAdSdk.nextPatternType = 1;
            listener.onFeedAdLoaded(MMAdSdk.NO_AD.contains(slotId) ? Collections.emptyList()
                    : Collections.singletonList(ad));
        }, listener::onFeedAdLoadError);
    }

    public interface FeedAdListener {
        void onFeedAdLoaded(List<MMFeedAd> list);

        void onFeedAdLoadError(MMAdError error);
    }
}
