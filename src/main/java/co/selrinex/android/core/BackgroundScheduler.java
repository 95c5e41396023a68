package co.selrinex.android.core;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs the player's ticks and completion work on the main thread, where its listeners update the
 * views.
 */
class BackgroundScheduler {
    private static final Handler handler = new Handler(Looper.getMainLooper());

    static void post(Runnable runnable) {
        handler.post(runnable);
    }

    static void postDelayed(Runnable runnable, long delayMillis) {
        handler.postDelayed(runnable, delayMillis);
    }

    static void cancel(Runnable runnable) {
        handler.removeCallbacks(runnable);
    }
}
