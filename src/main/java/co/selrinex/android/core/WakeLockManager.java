/*
 * Holds at most one wake lock for the app. acquire asserts that none is held, then creates and
 * takes a new one under the given tag; release asserts that one is held, releases it and clears
 * the field. Calls must therefore alternate, starting with acquire.
 */
package co.selrinex.android.core;

import android.os.PowerManager;
import android.util.Log;

import co.selrinex.android.PlanItApplication;

import debug.assertions.Assertions;

public class WakeLockManager {
    private static final String TAG = "n";
    private static WakeLockManager instance;
    private PowerManager.WakeLock wakeLock = null;

    public static WakeLockManager getInstance() {
        if (instance == null) {
            instance = new WakeLockManager();
        }
        return instance;
    }

    public void release() {
        Log.d(TAG, "release() called");
        Assertions.check(wakeLock != null);
        wakeLock.release();
        wakeLock = null;
    }

    public void acquire(String wakeLockTag) {
        Log.d(TAG, "acquire(): wakeLockTag: " + wakeLockTag);
        Assertions.check(wakeLock == null);
        wakeLock = ((PowerManager) PlanItApplication.getContext().getSystemService("power")).newWakeLock(10, wakeLockTag);
        wakeLock.acquire();
    }
}
