/*
 * Writes debug and error lines to the Android log, formatting the message only when arguments are
 * given.
 */
package co.selrinex.android.util;

import android.util.Log;

/** Logging helpers: messages may be format strings with arguments. */
public final class LogUtils {

    private LogUtils() {
    }

    public static void logDebug(String tag, String format, Object... args) {
        // Without arguments the text is logged as is, so a literal % cannot break formatting; d
        // and e rely on this.
        Log.d(tag, args.length == 0 ? format : String.format(format, args));
    }

    public static void logError(String tag, String format, Object... args) {
        Log.e(tag, args.length == 0 ? format : String.format(format, args));
    }

    public static void d(String tag, String message) {
        logDebug(tag, message);
    }

    public static void e(String tag, String message) {
        logError(tag, message);
    }

    public static String identityHashString(Object object) {
        return object == null ? "null" : Integer.toHexString(System.identityHashCode(object));
    }
}
