/*
 * Fills the screen with the Unity player and counts the touches on it for App.
 */
package com.jaltalor.game;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;

import com.unity3d.player.UnityPlayer;

/**
 * Shows the Unity player and counts the touches on it for App.getTouchCount.
 */
public class UnityPlayerActivity extends Activity {
    protected UnityPlayer mUnityPlayer;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        mUnityPlayer = new UnityPlayer(this);
        setContentView(mUnityPlayer);
        mUnityPlayer.requestFocus();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // Only ACTION_DOWN counts, so each gesture adds one however it moves. The event still
            // goes on to normal dispatch, and App.getTouchCount reads and resets the total.
            App.inst().touchCount++;
        }
        return super.dispatchTouchEvent(event);
    }
}
