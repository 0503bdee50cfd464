/*
 * Walks the app as a user would under Robolectric. The launcher is built from the package
 * manager's launch intent, its confirm button is clicked, and the activity it then starts is built
 * as the game screen. AdManager's entry points are then called in a fixed order, with run() pauses
 * letting the main looper and the game server's replies proceed. Results appear as printed lines,
 * as PNGs numbered by shots, and as the messages logged under the Unity tag.
 */
package com.jaltalor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import com.jaltalor.ad.AdManager;
import com.jaltalor.game.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import ad.mi.R;
import gameserver.GameServer;

/**
 * Starts the app under Robolectric the way a user opens it, with the stand-in game server: prints
 * what the screens show, saves a picture of each in target/screens, then calls AdManager's entry
 * points once each in the game's place. Run: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    /**
     * Numbers the pictures so their names sort in the order taken: 1-privacy, 2-game-advice,
     * 3-game-native4, 4-ads.
     */
    private int shots;

    @Test
    public void start() throws Exception {
        System.out.println("game server: " + GameServer.start());
        App app = App.inst();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The launcher class is looked up from the launch intent, so the run follows whichever
        // activity the app declares as its launcher.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity splash = Robolectric.buildActivity(launcher, launch).setup().get();
        System.out.println("launcher " + launcher.getSimpleName() + " shows: " + ((TextView) splash.findViewById(R.id.tv_content)).getText());
        shot(splash, "privacy");

        System.out.println("user taps " + ((TextView) splash.findViewById(R.id.btn_confirm)).getText());
        splash.findViewById(R.id.btn_confirm).performClick();
        run(Duration.ofSeconds(2));
        // Reads the intent the splash started during the two seconds above; if nothing was
        // started, it is null and the next line fails.
        Intent next = shadowOf(splash).getNextStartedActivity();
        Activity game = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        shot(game, "game-advice");
        // Four seconds passes the point, near three seconds, where the advice image hides, so the
        // next picture shows the screen after it.
        run(Duration.ofSeconds(4));
        shot(game, "game-native4");

        AdManager ads = AdManager.inst();
        ads.showBannerAd();
        run(Duration.ofSeconds(1));
        System.out.println("showBannerAd, isBannerShow: " + ads.isBannerShow());
        ads.preloadRewardVideoAd();
        run(Duration.ofSeconds(1));
        System.out.println("preloadRewardVideoAd, isRewardVideoReady: " + ads.isRewardVideoReady());
        ads.showRewardVideoAd();
        ads.preloadFullVideoAd();
        run(Duration.ofSeconds(2));
        ads.showFullVideoAd();
        run(Duration.ofSeconds(2));
        System.out.println("showRewardVideoAd, preloadFullVideoAd, showFullVideoAd: played");
        ads.preloadNativeAd(0);
        System.out.println("showNativeAd(3): " + ads.showNativeAd(3));
        run(Duration.ofSeconds(1));
        System.out.println("isNativeShow(ys3): " + ads.isNativeShow("ys3") + ", hasNativeShow: " + ads.hasNativeShow());
        shot(game, "ads");
        ads.hideNativeAd(3);
        ads.hideBannerAd();
        ads.hideAllAd();
        ads.clearSplashContainer();
        System.out.println("hideNativeAd(3), hideBannerAd, hideAllAd, clearSplashContainer: isBannerShow "
                + ads.isBannerShow() + ", hasNativeShow " + ads.hasNativeShow());
        ShadowLog.getLogsForTag("Unity").forEach(log -> System.out.println("to the game: " + log.msg));
    }

    /** Lets the app run for the given time, waiting for the game server's answers too. */
    private static void run(Duration time) throws InterruptedException {
        // Example: two seconds is 20 steps. Each step idles 100 ms of looper time and sleeps 20 ms
        // of real time for server replies, so the pause takes about 400 ms of wall time.
        for (long ms = 0; ms < time.toMillis(); ms += 100) {
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
    }

    private void shot(Activity activity, String name) throws Exception {
        View view = activity.getWindow().getDecorView();
        // createBitmap throws IllegalArgumentException unless the decor view has been laid out to
        // a non-zero size.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + (++shots) + "-" + name + ".png");
        // Creates target/screens when the first picture is saved.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen saved: " + file);
    }
}
