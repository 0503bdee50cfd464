/*
 * Splash ad type whose constructor takes a slot id and container and does nothing with them.
 */
package com.jaltalor.ad;

import android.view.ViewGroup;

public class SplashAd {
    public SplashAd(String adPosId, ViewGroup container) {
    }
}
