package com.jaltalor;

import static org.junit.Assert.assertTrue;

import com.github.gzuliyujiang.oaid.DeviceIdentifier;
import com.jaltalor.ad.AdApi;
import com.jaltalor.ad.AdBase;
import com.jaltalor.ad.AdManager;
import com.jaltalor.ad.AdResp;
import com.jaltalor.game.App;
import com.jaltalor.game.MainActivity;
import com.xiaomi.ad.mediation.MMAdSdk;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import gameserver.GameServer;

/**
 * Runs each test on a fresh app with the stand-in game server, and undoes what static state the
 * app keeps from an earlier test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /** A valid config that reports everything and turns native ad 4 and the idle ad off. */
    protected static final String QUIET = "{\"code\":200,\"data\":{\"v01\":1,\"v02\":1,\"v07\":0,\"v08\":0,\"v09\":0,\"v10\":0}}";

    @Before
    public void resetApp() throws Exception {
        GameServer.start();
        AdApi.adResp = new AdResp();
        AdBase.coolTime = 30 * 1000;
        AdBase.bannerLastCloseTime = AdBase.intersLastCloseTime = AdBase.nativeLastCloseTime = 0;
        MMAdSdk.NO_FILL.clear();
        MMAdSdk.NO_AD.clear();
        MMAdSdk.nextPatternType = 1;
        DeviceIdentifier.oaid = null;
        AdManager.inst().hideAllAd();
    }

    /** Runs the main looper through the given time, letting the server's answers in. */
    protected static void run(long millis) throws InterruptedException {
        for (long t = 0; t < millis; t += 100) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(5);
        }
    }

    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Starts the ad SDK and fetches the ad config, which the server answers with the JSON given. */
    protected static void fetchConfig(String json) throws InterruptedException {
        GameServer.config = json;
        App.inst().initSdks();
        int answers = unity().size();
        AdApi.getAdData();
        waitFor(() -> unity().size() > answers);
    }

    protected static MainActivity startGame() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** The messages the app sent to the game. */
    protected static List<String> unity() {
        return ShadowLog.getLogsForTag("Unity").stream().map(l -> l.msg).collect(Collectors.toList());
    }

    /** What the game server got at the path, in order. */
    protected static List<String> requests(String path) {
        synchronized (GameServer.requests) {
            return GameServer.requests.stream().filter(r -> r.startsWith(path + " ")).collect(Collectors.toList());
        }
    }
}
