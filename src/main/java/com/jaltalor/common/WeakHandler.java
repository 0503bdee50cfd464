package com.jaltalor.common;

import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * A Handler whose queued messages hold posted runnables only weakly. The runnables are kept alive
 * by this object, so once its owner is gone, pending runnables (and the owner they capture) can be
 * collected and are then skipped.
 */
public class WeakHandler {
    private final Handler handler;
    private final Set<Runnable> runnables = Collections.synchronizedSet(new HashSet<>());

    public WeakHandler() {
        this(Looper.myLooper());
    }

    public WeakHandler(Looper looper) {
        handler = new Handler(looper);
    }

    public boolean postDelayed(Runnable r, long delayMillis) {
        runnables.add(r);
        return handler.postDelayed(new WeakRunnable(r, runnables), delayMillis);
    }

    private static class WeakRunnable implements Runnable {
        private final WeakReference<Runnable> runnable;
        private final WeakReference<Set<Runnable>> owner;

        WeakRunnable(Runnable runnable, Set<Runnable> owner) {
            this.runnable = new WeakReference<>(runnable);
            this.owner = new WeakReference<>(owner);
        }

        @Override
        public void run() {
            Runnable r = runnable.get();
            Set<Runnable> set = owner.get();
            if (r == null || set == null) {
                return;
            }
            set.remove(r);
            r.run();
        }
    }
}
