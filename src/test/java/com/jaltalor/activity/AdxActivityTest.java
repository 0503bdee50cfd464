package com.jaltalor.activity;

import static org.junit.Assert.*;

import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jaltalor.AppTestBase;
import com.jaltalor.ad.AdApi;
import com.jaltalor.ad.AdManager;
import com.jaltalor.ad.AdResp;
import com.jaltalor.game.App;
import com.jaltalor.game.MainActivity;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import ad.mi.R;

public class AdxActivityTest extends AppTestBase {
    @Test
    public void gameScreenShowsAdviceThenAgeIconAndNative4ThenServiceIcon() throws Exception {
        fetchConfig("{\"code\":200,\"data\":{\"v07\":1}}");
        MainActivity game = startGame();
        ViewGroup content = game.findViewById(android.R.id.content);
        UnityPlayer player = (UnityPlayer) content.getChildAt(0);
        // The advice image's parent's parent is the UnityPlayer, so the overlay sits inside the
        // player view.
        assertSame(player, game.findViewById(R.id.iv_advice).getParent().getParent());
        assertEquals(View.VISIBLE, game.findViewById(R.id.iv_advice).getVisibility());
        // The game is not told the user is ready while the advice shows.
        assertFalse(unity().contains("AndroidBridge.setUserReady(true)"));

        run(3100);
        assertEquals(View.GONE, game.findViewById(R.id.iv_advice).getVisibility());
        assertTrue(unity().contains("AndroidBridge.setUserReady(true)"));
        assertEquals(View.VISIBLE, game.findViewById(R.id.iv_age).getVisibility());
        assertTrue(AdManager.inst().isNativeShow("ys4"));

        run(10000);
        assertEquals(View.GONE, game.findViewById(R.id.iv_age).getVisibility());
        assertEquals(View.VISIBLE, game.findViewById(R.id.iv_service).getVisibility());
    }

    /**
     * Each call hides every ad, starts a fresh game screen and waits past the advice, so each call
     * counts as one more screen start.
     */
    private boolean native4Shown() throws Exception {
        AdManager.inst().hideAllAd();
        startGame();
        run(3500);
        return AdManager.inst().isNativeShow("ys4");
    }

    @Test
    public void native4ShowsOnEveryV07thTimeAndAlwaysWithoutConfig() throws Exception {
        fetchConfig("{\"code\":200,\"data\":{\"v07\":2}}");
        // With v07 at 2, the starts give false, true, false, so native ad 4 shows on every second
        // start. With v07 at 0 it never shows, and a fresh AdResp, whose data is null, shows it on
        // each start.
        assertFalse(native4Shown());
        assertTrue(native4Shown());
        assertFalse(native4Shown());
        AdApi.adResp.data.v07 = 0;
        assertFalse(native4Shown());
        assertFalse(native4Shown());
        AdApi.adResp = new AdResp();
        assertTrue(native4Shown());
        assertTrue(native4Shown());
    }

    @Test
    public void iconsOpenOneDialogAtATime() throws Exception {
        App.inst().initSdks();
        MainActivity game = startGame();
        run(3100);
        game.findViewById(R.id.iv_age).performClick();
        game.findViewById(R.id.iv_age).performClick();
        // The second click, made while the dialog is open, opens no other dialog.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        Dialog age = ShadowDialog.getLatestDialog();
        assertEquals(game.getString(R.string.age_detail), ((TextView) age.findViewById(R.id.tv_detail)).getText().toString());
        age.findViewById(R.id.btn_confirm).performClick();
        assertFalse(age.isShowing());
        // The game hears resume only after a delay, not on the confirm click itself.
        assertFalse(unity().contains("resume"));
        run(1000);
        assertEquals("resume", org.robolectric.shadows.ShadowLog.getLogsForTag("Unity").get(1).msg);

        run(10000);
        game.findViewById(R.id.iv_service).performClick();
        game.findViewById(R.id.iv_service).performClick();
        // Two dialogs in total: the age dialog and one service dialog, despite two clicks.
        assertEquals(2, ShadowDialog.getShownDialogs().size());
        Dialog service = ShadowDialog.getLatestDialog();
        TextView link = service.findViewById(R.id.tv_service_link);
        SplashActivityTest.assertLinkOpens(game, link, "用户协议", R.string.user_protocol);
        SplashActivityTest.assertLinkOpens(game, link, "隐私政策", R.string.privacy_policy);
        service.findViewById(R.id.btn_confirm).performClick();
        assertFalse(service.isShowing());
    }

    @Test
    public void idleGameScreenShowsNative5UntilTouchedOrPaused() throws Exception {
        fetchConfig("{\"code\":200,\"data\":{\"v07\":0,\"v08\":1}}");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        run(5000);
        assertFalse("counts only once the scene is ready", AdManager.inst().isNativeShow("ys5"));
        App.inst().setGameSceneInitOk(true);
        // The idle threshold lies between 19 s and 20.5 s after the scene is ready.
        run(19000);
        assertFalse(AdManager.inst().isNativeShow("ys5"));
        run(1500);
        assertTrue(AdManager.inst().isNativeShow("ys5"));

        AdManager.inst().hideNativeAd(5);
        // 15 s before the touch and 15 s after it make 30 s in all, but only the 15 s since the
        // touch count, which is below the threshold.
        run(15000);
        long now = SystemClock.uptimeMillis();
        controller.get().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        run(15000);
        assertFalse("a touch restarts the count", AdManager.inst().isNativeShow("ys5"));

        // Showing ys2 about 15 s after the touch and then waiting 6 s more reaches 21 s since the
        // touch, so ys5 appears.
        AdManager.inst().showNativeAd(2);
        run(6000);
        assertTrue("ys2 does not restart the count", AdManager.inst().isNativeShow("ys5"));

        AdManager.inst().hideNativeAd(5);
        // No idle ad appears during 25 s of pause; after resume, it appears within 20.5 s.
        controller.pause();
        run(25000);
        assertFalse(AdManager.inst().isNativeShow("ys5"));
        controller.resume();
        run(20500);
        assertTrue(AdManager.inst().isNativeShow("ys5"));
    }
}
