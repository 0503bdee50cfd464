package com.jaltalor.game;

import android.app.Application;

import com.jaltalor.common.Utils;
import com.unity3d.player.UnityPlayer;
import com.xiaomi.ad.mediation.MMAdSdk;

public class App extends Application {
    private static final String AD_APP_ID = "2882303761520286551";
    // The game object that takes the messages below.
    private static final String GAME_OBJECT = "AndroidBridge";

    private static App instance;
    private boolean gameSceneInitOk;
    int touchCount;

    public static App inst() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        Utils.init(this);
    }

    /**
     * Starts the ad SDK. Called once the user has agreed to the privacy terms, so no ad loads
     * before that.
     */
    public void initSdks() {
        MMAdSdk.init(this, AD_APP_ID);
    }

    public void setCfg(int cfg) {
        UnityPlayer.UnitySendMessage(GAME_OBJECT, "setCfg", String.valueOf(cfg));
    }

    public void setReward(int reward) {
        UnityPlayer.UnitySendMessage(GAME_OBJECT, "setReward", String.valueOf(reward));
    }

    public void setUserReady(boolean ready) {
        UnityPlayer.UnitySendMessage(GAME_OBJECT, "setUserReady", String.valueOf(ready));
    }

    /**
     * Called by the game once its scene is ready.
     */
    public void setGameSceneInitOk(boolean ok) {
        gameSceneInitOk = ok;
    }

    public boolean isGameSceneInitOk() {
        return gameSceneInitOk;
    }

    /**
     * Touches on the game screen since the last call.
     */
    public int getTouchCount() {
        int count = touchCount;
        touchCount = 0;
        return count;
    }
}
