// Stand-in for the ad mediation SDK, which is not rebuilt here: ads come from no network and hold
// only a line of text, an image address and a plain view. Loads are answered later on the main
// looper; before init they fail. Only a test's own call may make a slot id fail to fill or answer
// with no feed ad, or pick the form of the next feed ad.
package com.xiaomi.ad.mediation;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashSet;
import java.util.Set;
import java.util.function.Consumer;

public class MMAdSdk {
    /** Slot ids that fail to fill. */
    public static final Set<String> NO_FILL = new HashSet<>();
    /** Slot ids whose feed loads answer with an empty list. */
    public static final Set<String> NO_AD = new HashSet<>();
    /** Form of the next feed ad: 1 single image, 5 video; back to 1 once used. */
    public static int nextPatternType = 1;
    private static boolean initialized;

    public static void init(Context ctx, String appId) {
        initialized = true;
        Log.i("MMAdSdk", "init " + appId);
    }

    public static void post(Runnable r, long delayMillis) {
        new Handler(Looper.getMainLooper()).postDelayed(r, delayMillis);
    }

    public static void load(String slotId, Runnable fill, Consumer<MMAdError> fail) {
        post(() -> {
            if (!initialized) {
                fail.accept(new MMAdError(-100, "sdk not initialized"));
            } else if (NO_FILL.contains(slotId)) {
                fail.accept(new MMAdError(-300, "no fill: " + slotId));
            } else {
                fill.run();
            }
        }, 0);
    }
}
