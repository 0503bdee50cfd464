/*
 * Exercises AdManager against the stubbed mediation SDK and the test game server. Each test
 * fetches a quiet config and starts the game, drives banners, reward and full-screen videos or
 * native positions, and lets the main looper run so the stub's posted loads and callbacks arrive.
 * It then checks views, AdManager's state and the reports counted at /i/data and /i/position. Slot
 * id constants are matched as substrings of report bodies, which ties each count to one slot. Some
 * tests change static state in place, such as AdBase.coolTime, AdApi.adResp and the MMAdSdk sets.
 */
package com.jaltalor.ad;

import static org.junit.Assert.*;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.jaltalor.AppTestBase;
import com.jaltalor.game.MainActivity;
import com.xiaomi.ad.mediation.MMAdSdk;

import org.junit.Before;
import org.junit.Test;

import java.util.Arrays;
import java.util.List;

import ad.mi.R;
import gameserver.GameServer;

public class AdManagerTest extends AppTestBase {
    /**
     * Slot ids: HF for the banner, JL for reward videos, QP for full-screen videos and YS for
     * native positions; the trailing number gives the order in which a position's ids are used.
     */
    static final String HF = "0d61a6dfc2ccfb825f4bceb742f11614";
    static final String JL1 = "a3f2652ffbad0c1b2c67e9d937e73f05", JL2 = "a190974a7b9ced358dcc1ce10c682e9a";
    static final String QP1 = "f7481a901eaae9311c4dc2a319e8dddd", QP2 = "edf617a0ff7e7b0e38baf8df999faa14";
    static final String YS2_1 = "ca19d355902ba952111de75c3af8036b";
    static final String YS3_1 = "256584a4d15ef8f656ec82ce1530dfe7", YS3_2 = "101ea56a0f9dbd2d413fb14fb82426c5";
    static final String YS4_1 = "eb38ce3242540896976a6a3ae57dd19d";
    /**
     * Reports carrying atype 3 are the ones the tests expect once an ad is on screen.
     */
    static final String SHOWN = "\"atype\":3";
    private MainActivity game;
    private AdManager ads;

    @Before
    public void startTheGame() throws Exception {
        // Reports are sent only while AdApi.adResp is valid (see
        // reportsFollowV01AndV02AndNeedAValidConfig), so the config is fetched before the game
        // starts.
        fetchConfig(QUIET);
        game = startGame();
        ads = AdManager.inst();
    }

    private static long count(String path, String... parts) {
        // Counts the requests whose body holds every part; with no parts, allMatch is true and
        // every request at the path is counted.
        return requests(path).stream().filter(r -> Arrays.stream(parts).allMatch(r::contains)).count();
    }

    /** Waits for the game server to have got n requests at the path holding every part. */
    private static void expect(long n, String path, String... parts) throws InterruptedException {
        // After at least n requests arrive, the 100 ms sleep gives late duplicates time to land,
        // so the exact check fails on over-reporting; for n of 0 the wait ends at once and only
        // the sleep catches a stray request.
        waitFor(() -> count(path, parts) >= n);
        Thread.sleep(100);
        assertEquals(n, count(path, parts));
    }

    private <T extends View> T view(int id) {
        return game.findViewById(id);
    }

    @Test
    public void bannerShowsHidesAndCoolsDownAfterTheUserClosesIt() throws Exception {
        FrameLayout container = view(R.id.fl_banner1_container);
        ads.showBannerAd();
        waitFor(ads::isBannerShow);
        assertEquals(View.VISIBLE, container.getVisibility());
        assertEquals(1, container.getChildCount());
        ads.hideBannerAd();
        assertFalse(ads.isBannerShow());
        assertEquals(View.GONE, container.getVisibility());
        assertEquals(0, container.getChildCount());

        // With a one-minute cooldown, a user close blocks the next banner: the show after the
        // close must still leave nothing on screen after 500 ms.
        AdBase.coolTime = 60 * 1000;
        ads.showBannerAd();
        waitFor(ads::isBannerShow);
        ((ViewGroup) container.getChildAt(0)).getChildAt(1).performClick();
        assertFalse(ads.isBannerShow());
        expect(1, "/i/data", HF, "\"atype\":5");
        ads.showBannerAd();
        run(500);
        assertFalse(ads.isBannerShow());
    }

    @Test
    public void rewardVideosPreloadRotateAndRewardTheGame() throws Exception {
        ads.preloadRewardVideoAd();
        run(100);
        // A single preload fetches both reward ids, so one atype 1 report is expected for JL1 and
        // one for JL2.
        assertTrue(ads.isRewardVideoReady());
        expect(1, "/i/data", JL1, "\"atype\":1");
        expect(1, "/i/data", JL2, "\"atype\":1");

        ads.showRewardVideoAd();
        run(1500);
        expect(1, "/i/data", JL1, SHOWN);
        expect(1, "/i/data", JL1, "\"atype\":5");
        assertTrue(unity().contains("AndroidBridge.setReward(0)"));
        // JL2 is still loaded, so this preload is expected to reload only JL1, which has been
        // used.
        ads.preloadRewardVideoAd();
        run(100);
        expect(1, "/i/data", JL1, "\"atype\":1");

        ads.showRewardVideoAd();
        run(1500);
        expect(1, "/i/data", JL2, SHOWN);
        // The shows go JL1, JL2, JL1: the third show uses the JL1 loaded at the earlier preload,
        // which brings JL1 to two loads and two shows.
        ads.showRewardVideoAd();
        run(1500);
        expect(2, "/i/data", JL1, "\"atype\":1");
        expect(2, "/i/data", JL1, SHOWN);
    }

    @Test
    public void fullScreenVideosRotateWithoutAReward() throws Exception {
        ads.preloadFullVideoAd();
        run(100);
        ads.showFullVideoAd();
        run(1500);
        expect(1, "/i/data", QP1, SHOWN);
        expect(1, "/i/data", QP1, "\"atype\":5");
        // Closing the full-screen video is reported under pname "qp" with pval 4, the same value a
        // native close gets.
        expect(1, "/i/position", "\"pname\":\"qp\"", "\"pval\":4");
        ads.showFullVideoAd();
        run(1500);
        expect(1, "/i/data", QP2, SHOWN);
        assertFalse(unity().toString().contains("setReward"));
    }

    @Test
    public void eachNativePositionShowsAloneInItsContainer() throws Exception {
        // Positions 0 and 1 both use ys1; only position 2 uses the second container set, and
        // hasNativeShow is expected to be false while only ys2 is shown.
        List<String> names = Arrays.asList("ys1", "ys1", "ys2", "ys3", "ys4", "ys5");
        for (int pos = 0; pos < 6; pos++) {
            assertTrue(ads.showNativeAd(pos));
            run(200);
            for (String name : names) {
                // For each name the expected value is whether it belongs to the current position,
                // so exactly one native name shows at a time; the name doubles as the failure
                // message.
                assertEquals(name, name.equals(names.get(pos)), ads.isNativeShow(name));
            }
            boolean two = pos == 2;
            assertEquals(View.VISIBLE, view(two ? R.id.fl_native2_container : R.id.fl_native1_container).getVisibility());
            assertEquals(View.GONE, view(two ? R.id.fl_native1_container : R.id.fl_native2_container).getVisibility());
            assertTrue(((TextView) view(two ? R.id.tv_native2_desc : R.id.tv_native1_desc)).getText().toString().startsWith("广告 "));
            assertEquals("查看", ((TextView) view(two ? R.id.btn_native2 : R.id.btn_native1)).getText().toString());
            assertEquals(View.VISIBLE, view(two ? R.id.iv_native2_image : R.id.iv_native1_image).getVisibility());
            assertEquals(!two, ads.hasNativeShow());
        }
        ads.hideNativeAd(5);
        assertFalse(ads.isNativeShow("ys5"));

        // Pattern 5 makes the next feed ad a video, so the video container gets a view and the
        // image is hidden; the stub resets the pattern to 1 after one load.
        MMAdSdk.nextPatternType = 5;
        ads.showNativeAd(3);
        run(200);
        assertEquals(View.VISIBLE, view(R.id.fl_native1_video_container).getVisibility());
        assertEquals(1, ((ViewGroup) view(R.id.fl_native1_video_container)).getChildCount());
        assertEquals(View.GONE, view(R.id.iv_native1_image).getVisibility());
    }

    @Test
    public void nativeIdsRotateButPosition4s() throws Exception {
        // Two rounds of positions 3 and 4: ys3 moves from YS3_1 to YS3_2, while ys4 is expected to
        // show YS4_1 both times.
        for (int i = 0; i < 2; i++) {
            ads.showNativeAd(3);
            ads.showNativeAd(4);
            run(200);
            ads.hideAllAd();
        }
        expect(1, "/i/data", YS3_1, SHOWN);
        expect(1, "/i/data", YS3_2, SHOWN);
        expect(2, "/i/data", YS4_1, SHOWN);
    }

    @Test
    public void askingAgainWhileAnAdLoadsSendsNoSecondRequest() throws Exception {
        ads.showNativeAd(4);
        ads.showNativeAd(4);
        // ys2 rotates over three ids, so the fourth call asks the first one again.
        for (int i = 0; i < 4; i++) {
            // These calls arrive while the first ys2 load is pending, so the fourth finds YS2_1
            // still loading; only one YS2_1 request is expected.
            ads.showNativeAd(2);
        }
        run(200);
        assertTrue(ads.isNativeShow("ys2"));
        expect(1, "/i/data", YS4_1, "\"atype\":1");
        expect(1, "/i/data", YS2_1, "\"atype\":1");
    }

    @Test
    public void closingOrClickingANativeAdUsesItUpAndV09SetsTheCooldown() throws Exception {
        ads.showNativeAd(3);
        run(200);
        // A native close is reported with pval 4 and a click on the content with pval 3; with no
        // cooldown, the position shows again right after either one.
        view(R.id.iv_native1_close).performClick();
        assertFalse(ads.isNativeShow("ys3"));
        assertEquals(View.GONE, view(R.id.fl_native1_container).getVisibility());
        expect(1, "/i/position", "\"pname\":\"ys3\"", "\"pval\":4");

        ads.showNativeAd(3);
        run(200);
        assertTrue("coolTime 0: no cooldown", ads.isNativeShow("ys3"));
        view(R.id.ll_native1_content).performClick();
        assertFalse(ads.isNativeShow("ys3"));
        expect(1, "/i/position", "\"pname\":\"ys3\"", "\"pval\":3");
        ads.showNativeAd(3);
        run(200);
        assertTrue(ads.isNativeShow("ys3"));

        // Once v09 is set to one minute, a close starts a cooldown, so the next show of ys3 leaves
        // nothing on screen.
        AdApi.adResp.data.v09 = 60 * 1000;
        view(R.id.iv_native1_close).performClick();
        ads.showNativeAd(3);
        run(200);
        assertFalse(ads.isNativeShow("ys3"));
    }

    @Test
    public void anUnfilledIdFallsBackToTheNextAndTheLastFailureIsReported() throws Exception {
        // An empty feed answer for YS2_1 is treated like a failed load, so ys2 is still expected
        // to show, taking an ad from a later id.
        MMAdSdk.NO_AD.add(YS2_1);
        ads.showNativeAd(2);
        run(1000);
        assertTrue("an answer with no ad counts as unfilled", ads.isNativeShow("ys2"));

        MMAdSdk.NO_FILL.add(YS3_1);
        ads.showNativeAd(3);
        run(1000);
        assertTrue(ads.isNativeShow("ys3"));
        expect(1, "/i/data", YS3_2, SHOWN);

        ads.hideAllAd();
        // With both ys3 ids failing nothing shows, and exactly one pval 2 report is expected, so
        // only the last failure is reported.
        MMAdSdk.NO_FILL.add(YS3_2);
        ads.showNativeAd(3);
        run(1000);
        assertFalse(ads.isNativeShow("ys3"));
        expect(1, "/i/position", "\"pname\":\"ys3\"", "\"pval\":2");
    }

    @Test
    public void reportsFollowV01AndV02AndNeedAValidConfig() throws Exception {
        // With the config marked invalid the ad still shows, but the server must get no request at
        // all.
        AdApi.adResp.valid = false;
        GameServer.requests.clear();
        ads.showNativeAd(3);
        run(200);
        assertTrue(ads.isNativeShow("ys3"));
        Thread.sleep(200);
        assertEquals(0, GameServer.requests.size());

        AdApi.adResp.valid = true;
        ads.hideAllAd();
        ads.showBannerAd();
        ads.showNativeAd(3);
        run(200);
        expect(1, "/i/data", YS3_2, SHOWN);
        // The show is expected to report adcontent as the ad's description and button text joined
        // by |||.
        expect(1, "/i/position", "\"pname\":\"ys3\"", "\"pval\":1", "\"adcontent\":\"广告 101ea56a|||查看\"");
        expect(1, "/i/data", HF, SHOWN);
        // The banner gets a shown report at /i/data but no /i/position report under "hf".
        expect(0, "/i/position", "\"pname\":\"hf\"");

        // Each pair is {v01, v02}: v01 switches the /i/data shown report and v02 the /i/position
        // pval 1 report; for example {0, 1} expects no shown report and one position report.
        int[][] flags = {{0, 1}, {1, 0}};
        for (int[] f : flags) {
            ads.hideAllAd();
            GameServer.requests.clear();
            AdApi.adResp.data.v01 = f[0];
            AdApi.adResp.data.v02 = f[1];
            ads.showNativeAd(3);
            run(200);
            expect(f[0], "/i/data", SHOWN);
            expect(f[1], "/i/position", "\"pval\":1");
        }
    }

    @Test
    public void hideAllAdAndClearSplashContainer() throws Exception {
        ads.showNativeAd(2);
        ads.showNativeAd(3);
        run(200);
        ads.hideAllAd();
        assertFalse(ads.isNativeShow("ys2") || ads.isNativeShow("ys3"));
        assertEquals(View.GONE, view(R.id.fl_native1_container).getVisibility());
        assertEquals(View.GONE, view(R.id.fl_native2_container).getVisibility());

        FrameLayout splash = view(R.id.fl_splash_container);
        splash.addView(new View(game));
        splash.setVisibility(View.VISIBLE);
        // The splash container is expected to lose every child and be hidden.
        ads.clearSplashContainer();
        assertEquals(0, splash.getChildCount());
        assertEquals(View.GONE, splash.getVisibility());
    }

    @Test
    public void anExpiredAdIsNotReadyAndAShowLoadsANewOne() throws Exception {
        ads.bannerAd.update();
        run(100);
        assertTrue(ads.bannerAd.isReady());
        // Moving reqSucceedTime back past expireTime makes the loaded banner count as expired, so
        // showBannerAd must load again, which gives the second HF atype 1 report.
        ads.bannerAd.reqSucceedTime -= ads.bannerAd.expireTime + 1;
        assertFalse(ads.bannerAd.isReady());
        ads.showBannerAd();
        run(100);
        assertTrue(ads.isBannerShow());
        expect(2, "/i/data", HF, "\"atype\":1");
    }
}
