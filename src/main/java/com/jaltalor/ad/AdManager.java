/*
 * Singleton that owns every ad object and chooses which placement ids to try for each ad slot.
 * initAd builds the ads and indexes them by placement id in adMap. The show methods take a slot's
 * ids, rotate them by that slot's show counter from AdApi, and pass the comma-joined list to
 * showAd, which tries the ids in order until one loads. An ad that shows successfully is recorded
 * in posMap under its slot name, and the hide, isShow and hideAllAd methods work through that map.
 * Call initAd before any show or preload call, since until then adMap is empty and bannerAd is
 * null.
 */
package com.jaltalor.ad;

import ad.mi.R;

import android.app.Activity;
import android.os.SystemClock;
import android.view.View;
import android.widget.FrameLayout;

import com.jaltalor.common.LogUtils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdManager {

    public BannerAd bannerAd;

    private static AdManager instance = null;

    /**
     * Created on first use; the second null check inside the lock keeps two racing threads from
     * each building an instance.
     */
    public static AdManager inst() {
        if (instance == null) {
            synchronized (AdManager.class) {
                if (instance == null)
                    instance = new AdManager();
            }
        }
        return instance;
    }

    /**
     * Maps each placement id to its ad; filled by initAd.
     */
    private Map<String, AdBase> adMap = new HashMap<>();        //广告map
    /**
     * Maps each slot name to the ad last shown there. showAd's onShowSucceed fills it, so it holds
     * only ads that actually displayed, and a new show under the same name replaces the entry.
     */
    private Map<String, AdBase> posMap = new HashMap<>();       //广告位map
    /**
     * Indexed by native slot number. row[0] is the id list that showNativeAd tries, and row[1] is
     * the list that preloadNativeAd updates. Rows 0 and 1 both use the slot name ys1, with
     * different id lists.
     */
    private String[][][] nativeAdPosIds = {
            {{"9b7a7936ccaf80eb60c35c5b68c4906f"}, {}},//ys1
            {{"9b7a7936ccaf80eb60c35c5b68c4906f", "078f7ff58fc660784193d827f1ee1481", "72062acde93a268513ac7f642cae3f78"}, {}},//ys1
            {{"ca19d355902ba952111de75c3af8036b", "b6c08af97a94e8e207b95b528c350087", "18b614378494532bf64edce6313f764c"}, {}},//ys2
            {{"256584a4d15ef8f656ec82ce1530dfe7", "101ea56a0f9dbd2d413fb14fb82426c5"}, {}},//ys3
            {{"eb38ce3242540896976a6a3ae57dd19d", "da8fc35c939423b513666da164c006c2"},{}},//ys4
            {{"2598795b14aa90ad0df53eccf3d7d62a", "7fa0b6c17ee793a1d9be2a897510fe7f"},{}},//ys5
    };

    private String[] rewardVideoAd1Ids = {"a3f2652ffbad0c1b2c67e9d937e73f05", "a190974a7b9ced358dcc1ce10c682e9a"};
    private String[] fullVideoAd1Ids = {"f7481a901eaae9311c4dc2a319e8dddd", "edf617a0ff7e7b0e38baf8df999faa14"};
    /**
     * Runs parallel to the rows of nativeAdPosIds; the same pos selects both.
     */
    private String[] nativeAdName = {"ys1","ys1","ys2","ys3","ys4","ys5"};

    private FrameLayout bannerContainer1;
    private FrameLayout feedContainer1;
    private FrameLayout feedContainer2;
    private FrameLayout splashContainer;

    private Activity activity;
    private View containerView;

    /**
     * Stores only the activity; the containers and ads come from initAd.
     */
    public void init(Activity activity) {
        this.activity = activity;
    }

    public Activity getActivity() {
        return activity;
    }

    /**
     * Looks up the four containers in the given view and registers every ad under its placement
     * id, each with 10 * 60 * 1000 = 600000 as its third argument. Several ids share one slot name
     * and one container; for example, the three ys1 ids all use feedContainer1.
     */
    public void initAd(Activity activity, View container) {
        this.activity = activity;
        this.containerView = container;
        bannerContainer1 = container.findViewById(R.id.fl_banner1_container);
        feedContainer1 = container.findViewById(R.id.fl_native1_container);
        feedContainer2 = container.findViewById(R.id.fl_native2_container);
        splashContainer = container.findViewById(R.id.fl_splash_container);

        //hf 横幅广告
        bannerAd = new BannerAd("hf", "0d61a6dfc2ccfb825f4bceb742f11614", 10 * 60 * 1000, bannerContainer1);
        // The keys must match the ids in rewardVideoAd1Ids, fullVideoAd1Ids and nativeAdPosIds; an
        // id that is not registered here makes showAd log "ad is null" and stop.
        adMap.put("0d61a6dfc2ccfb825f4bceb742f11614", bannerAd);

        //jl激励视频
        AdBase ad = new RewardVideoAd("jl", "a3f2652ffbad0c1b2c67e9d937e73f05", 10 * 60 * 1000);
        adMap.put("a3f2652ffbad0c1b2c67e9d937e73f05", ad);
        ad = new RewardVideoAd("jl", "a190974a7b9ced358dcc1ce10c682e9a", 10 * 60 * 1000);
        adMap.put("a190974a7b9ced358dcc1ce10c682e9a", ad);

        //qp 全屏视频
        ad = new InterstitialAd("qp", "f7481a901eaae9311c4dc2a319e8dddd", 10 * 60 * 1000, true);
        adMap.put("f7481a901eaae9311c4dc2a319e8dddd", ad);
        ad = new InterstitialAd("qp", "edf617a0ff7e7b0e38baf8df999faa14", 10 * 60 * 1000, true);
        adMap.put("edf617a0ff7e7b0e38baf8df999faa14", ad);

        //ys1 原生广告
        ad = new Native("ys1", "9b7a7936ccaf80eb60c35c5b68c4906f", 10 * 60 * 1000, feedContainer1);
        adMap.put("9b7a7936ccaf80eb60c35c5b68c4906f", ad);
        ad = new Native("ys1", "078f7ff58fc660784193d827f1ee1481", 10 * 60 * 1000, feedContainer1);
        adMap.put("078f7ff58fc660784193d827f1ee1481", ad);
        ad = new Native("ys1", "72062acde93a268513ac7f642cae3f78", 10 * 60 * 1000, feedContainer1);
        adMap.put("72062acde93a268513ac7f642cae3f78", ad);
        //ys2
        ad = new NativeBanner("ys2", "ca19d355902ba952111de75c3af8036b", 10 * 60 * 1000, feedContainer2);
        adMap.put("ca19d355902ba952111de75c3af8036b", ad);
        ad = new NativeBanner("ys2", "b6c08af97a94e8e207b95b528c350087", 10 * 60 * 1000, feedContainer2);
        adMap.put("b6c08af97a94e8e207b95b528c350087", ad);
        ad = new NativeBanner("ys2", "18b614378494532bf64edce6313f764c", 10 * 60 * 1000, feedContainer2);
        adMap.put("18b614378494532bf64edce6313f764c", ad);
        //ys3
        ad = new Native("ys3", "256584a4d15ef8f656ec82ce1530dfe7", 10 * 60 * 1000, feedContainer1);
        adMap.put("256584a4d15ef8f656ec82ce1530dfe7", ad);
        ad = new Native("ys3", "101ea56a0f9dbd2d413fb14fb82426c5", 10 * 60 * 1000, feedContainer1);
        adMap.put("101ea56a0f9dbd2d413fb14fb82426c5", ad);
        //ys4
        ad = new Native("ys4", "eb38ce3242540896976a6a3ae57dd19d", 10 * 60 * 1000, feedContainer1);
        adMap.put("eb38ce3242540896976a6a3ae57dd19d", ad);
        ad = new Native("ys4", "da8fc35c939423b513666da164c006c2", 10 * 60 * 1000, feedContainer1);
        adMap.put("da8fc35c939423b513666da164c006c2", ad);

        ad = new Native("ys5", "2598795b14aa90ad0df53eccf3d7d62a", 10 * 60 * 1000, feedContainer1);
        adMap.put("2598795b14aa90ad0df53eccf3d7d62a", ad);
        ad = new Native("ys5", "7fa0b6c17ee793a1d9be2a897510fe7f", 10 * 60 * 1000, feedContainer1);
        adMap.put("7fa0b6c17ee793a1d9be2a897510fe7f", ad);
    }

    /**
     * Destroys, rather than hides, every ad that has shown, then forgets them all, so isNativeShow
     * returns false until a new show succeeds.
     */
    public void hideAllAd() {
        LogUtils.e("hideAllAd");
        for (String key : posMap.keySet()) {
            AdBase ad = posMap.get(key);
            if (ad != null) {
                LogUtils.e("hideAllAd " + ad.adPosName);
                ad.destroy();
            }
        }
        posMap.clear();
    }

    public void clearSplashContainer(){
        // Acts only while the splash container is visible: it empties the container and collapses
        // it.
        if(splashContainer!=null&&splashContainer.getVisibility()==View.VISIBLE){
            splashContainer.removeAllViews();
            splashContainer.setVisibility(View.GONE);
        }
    }

    /**********************banner广告******************************/
    public void showBannerAd() {
        LogUtils.e("showBannerAd");
        if (bannerAd != null) {
            // The banner is shown directly with no callback and does not go through showAd, so
            // this path gives no id fallback and creates no posMap entry.
            bannerAd.show(null);
        } else {
            LogUtils.e("bannerAd is null");
        }
    }

    public void hideBannerAd() {
        LogUtils.e("hideBannerAd");
        if (bannerAd != null) {
            bannerAd.hide();
        } else {
            LogUtils.e("bannerAd is null");
        }
    }

    public boolean isBannerShow() {
        LogUtils.e("isBannerShow");
        if (bannerAd != null) {
            return bannerAd.isShow();
        } else {
            LogUtils.e("bannerAd is null");
        }
        return false;
    }

    /**********************激励广告jl******************************/
    public void preloadRewardVideoAd() {
        LogUtils.e("preloadRewardVideoAd");
        // Asks each reward ad to refresh; ids that initAd did not register are skipped.
        for (String tmp : rewardVideoAd1Ids) {
            if (adMap.containsKey(tmp)) {
                AdBase ad = adMap.get(tmp);
                if (ad == null)
                    continue;
                ad.update();
            }
        }
    }

    /**
     * Checks every reward id instead of stopping at the first ready one, so each ad that is not
     * ready is asked to update. Returns true if any ad is ready.
     */
    public boolean isRewardVideoReady() {
        LogUtils.e("isRewardVideoReady");
        boolean ret = false;
        for (String tmp : rewardVideoAd1Ids) {
            if (adMap.containsKey(tmp)) {
                AdBase ad = adMap.get(tmp);
                if (ad == null)
                    continue;
                if (ad.isReady()) {
                    ret = true;
                } else {
                    ad.update();
                }
            }
        }
        return ret;
    }

    public void showRewardVideoAd() {
        LogUtils.e("showRewardVideoAd");
        // The show count sets the id order: with two ids, count 0 tries ids[0] then ids[1], and
        // count 1 tries ids[1] then ids[0]. The counter goes up right after the request starts,
        // not on success, so a failed attempt still moves the rotation on.
        int index = AdApi.getTagNum("jl_show");
        showAd(0, String.join(",", getAdIds(rewardVideoAd1Ids, index)), null);
        AdApi.addTagNum("jl_show");
    }

    /**********************全屏广告qp******************************/
    public void preloadFullVideoAd() {
        LogUtils.e("preloadFullVideoAd");
        for (String tmp : fullVideoAd1Ids) {
            if (adMap.containsKey(tmp)) {
                AdBase ad = adMap.get(tmp);
                if (ad == null) {
                    continue;
                }
                ad.update();
            }
        }
    }

    public void showFullVideoAd() {
        LogUtils.e("showFullVideoAd");
        // Uses the same rotation as the reward video, with its own qp_show counter.
        int index = AdApi.getTagNum("qp_show");
        showAd(0, String.join(",", getAdIds(fullVideoAd1Ids, index)), null);
        AdApi.addTagNum("qp_show");
    }

    /**********************原生广告******************************/
    public void preloadNativeAd(int pos) {
        LogUtils.e("preloadNative:" + pos);
        // Only the upper bound is checked; pos must not be negative.
        if (pos >= nativeAdPosIds.length) {
            LogUtils.e("preLoadNative pos>=nativeAdPosIds.length");
            return;
        }
        // Walks row[1] of the slot, not the row[0] list that showNativeAd tries.
        for (String tmp : nativeAdPosIds[pos][1]) {
            if (adMap.containsKey(tmp)) {
                AdBase ad = adMap.get(tmp);
                if (ad == null)
                    continue;
                ad.update();
            }
        }
    }

    /**
     * True only if an ad in this slot has shown and still reports isShow.
     */
    public boolean isNativeShow(String posName) {
        if (posMap.containsKey(posName)) {
            return posMap.get(posName).isShow();
        }
        return false;
    }

    /**
     * Returns true if any native slot other than ys2 is showing; ys2 is skipped, so a lone ys2
     * gives false.
     */
    public boolean hasNativeShow(){
        for(String tmp:nativeAdName){
            if(isNativeShow(tmp)){
                if("ys2".equals(tmp))
                    continue;
                LogUtils.e("hasNativeShow "+tmp+" is shown,return");
                return true;
            }
        }
        return false;
    }

    public boolean showNativeAd(int pos) {
        LogUtils.e("showNative:" + pos);
        // Both tables are checked because pos indexes both; a negative pos is not guarded.
        if (pos >= nativeAdPosIds.length || pos >= nativeAdName.length) {
            LogUtils.e("showNative index>=nativeAdPosIds.length");
            return false;
        }
        // Hides every other native slot that is showing. Rows 0 and 1 share the name ys1, so
        // switching between them hides nothing.
        for (String key : nativeAdName) {
            if (posMap.containsKey(key) && !key.equals(nativeAdName[pos])) {
                AdBase adBase = posMap.get(key);
                adBase.hide();
            }
        }
        int num = AdApi.getTagNum(nativeAdName[pos] + "_show");
        String[] placeIds = nativeAdPosIds[pos][0];
        // Row 4 (ys4) keeps its fixed id order. Other rows rotate by their show count; for
        // example, ys2 with count 2 tries its ids in the order 2nd, 3rd, 1st.
        if(pos!=4)
            placeIds = getAdIds(placeIds, num);
        // If the slot is already showing, it returns true without a new request and without
        // raising the counter; the hide loop above has already run.
        if (isNativeShow(nativeAdName[pos])) {
            return true;
        }
        showAd(0, String.join(",", placeIds), null);
        AdApi.addTagNum(nativeAdName[pos] + "_show");
        // True means a request was started or the slot was already up, not that an ad displayed.
        return true;
    }

    /**
     * Hides the ad but keeps its posMap entry, so it can still be found by slot name; only
     * hideAllAd destroys the ads and clears the map.
     */
    public void hideNativeAd(int pos) {
        LogUtils.e("hideNative:" + pos);
        if (pos >= nativeAdName.length) {
            LogUtils.e("showNative index>=nativeAdName.length");
            return;
        }
        String posName = nativeAdName[pos];
        if (posMap.containsKey(posName)) {
            AdBase adBase = posMap.get(posName);
            if (adBase != null) {
                adBase.hide();
            }
        }
    }

    /////////////////////////////////////////////////////////////////////////////
    //显示广告 index-请求索引 posIds-广告id串 adCallback-广告回调
    private void showAd(int index, String posIds, AdCallback adCallback) {
        // Tries the ids in posIds one at a time, starting at index. The chain moves to the next id
        // only from inside onReqFailed.
        LogUtils.e("showAd:" + index + "," + posIds);
        if (posIds == null || posIds.length() == 0) {
            LogUtils.e("showAd posIds==null||posIds.length()==0");
            return;
        }
        // The comma list is split again on each retry. An id that adMap does not know ends the
        // chain without calling adCallback.
        List<String> posList = Arrays.asList(posIds.split(","));
        if (index < posList.size()) {
            String posId = posList.get(index);
            if (posId == null) {
                LogUtils.e("showAd posId is null");
                return;
            }
            AdBase ad = adMap.get(posId);
            if (ad == null) {
                LogUtils.e("showAd ad is null");
                return;
            }
            ad.show(new AdCallback() {
                @Override
                public void onReqSucceed() {
                    LogUtils.e("onReqSucceed:" + ad.adPosName + "," + ad.adPosId);
                    if (adCallback != null) {
                        adCallback.onReqSucceed();
                    }
                }

                @Override
                public void onReqFailed(int code, String msg) {
                    LogUtils.e("onReqFailed:" + ad.adPosName + "," + ad.adPosId + "," + code + "," + msg);
                    // For example, with ids a,b: a fails, then after 500 ms b is tried. If b fails
                    // too, the failure is reported once as code:msg and passed to adCallback. The
                    // sleep blocks whichever thread delivers this callback.
                    if (index + 1 < posList.size()) {
                        SystemClock.sleep(500);
                        showAd(index + 1, posIds, adCallback);
                    } else {
                        AdApi.reportPosState(ad.adPosName, AdApi.POS_AD_SHOW_FAILED, code + ":" + msg);
                        if (adCallback != null)
                            adCallback.onReqFailed(code, msg);
                    }
                }

                @Override
                public void onShowSucceed() {
                    LogUtils.e("onShowSucceed:" + ad.adPosName + "," + ad.adPosId + "," + ad.adContent);
                    // Records the ad under its slot name so the hide and isShow calls can reach
                    // it. hf and icon shows are still recorded here but are left out of the show
                    // report.
                    posMap.put(ad.adPosName, ad);
                    if(!"hf".equals(ad.adPosName)&&!"icon".equals(ad.adPosName)) {
                        AdApi.reportPosState(ad.adPosName, AdApi.POS_AD_SHOW_SUCCEED, "", ad.adContent);
                    }
                    if (adCallback != null) {
                        adCallback.onShowSucceed();
                    }
                }

                @Override
                public void onShowFailed(int code, String msg) {
                    // A show failure is only logged: it triggers no fallback to the next id and no
                    // report.
                    LogUtils.e("onShowFailed:" + ad.adPosName + "," + ad.adPosId + "," + code + "," + msg);
                }

                @Override
                public void onClosed() {
                    LogUtils.e("onClosed:" + ad.adPosName + "," + ad.adPosId);
                    // Close and click are reported for every slot name, without the hf and icon
                    // exclusion used for show success.
                    AdApi.reportPosState(ad.adPosName, AdApi.POS_AD_CLOSED);
                    if (adCallback != null) {
                        adCallback.onClosed();
                    }
                }

                @Override
                public void onClicked() {
                    LogUtils.e("onClicked:" + ad.adPosName + "," + ad.adPosId);
                    AdApi.reportPosState(ad.adPosName, AdApi.POS_AD_CLICKED);
                    if (adCallback != null) {
                        adCallback.onClicked();
                    }
                }

                @Override
                public void onExpired() {
                    LogUtils.e("onExpired:" + ad.adPosName + "," + ad.adPosId);
                    if (adCallback != null) {
                        adCallback.onExpired();
                    }
                }
            });
        }
    }

    //移位获取广告,如1,2,3->3,1,2
    private String[] getAdIds(String[] posIds, int index) {
        // Element i moves to position (i + index) % len, so the result is the input rotated right
        // by index. For example, a,b,c with index 1 puts a at 1, b at 2 and c at 0, giving c,a,b;
        // index 4 gives the same result as 1. A negative index, or a null or empty array, returns
        // the input itself rather than a new array.
        if (index < 0 || posIds == null || posIds.length == 0) {
            return posIds;
        }
        int len = posIds.length;
        String[] ret = new String[len];
        for (int i = 0; i < len; i++) {
            ret[(i + index) % len] = posIds[i];
        }
        return ret;
    }
}
