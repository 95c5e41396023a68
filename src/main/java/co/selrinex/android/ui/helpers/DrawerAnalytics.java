/*
 * Static helpers for two jobs: sending pending analytics messages at once on drawer, dialog and
 * record events, and showing, hiding or watching the soft keyboard.
 */
package co.selrinex.android.ui.helpers;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import co.selrinex.android.util.MixpanelFlusher;

/**
 * Keyboard helpers and the points where pending analytics messages are sent at once.
 */
public final class DrawerAnalytics {

    public interface VisibilityListener {
        void onVisibilityChanged(boolean visible);
    }

    public static void record(Activity activity) {
        // Each of the three event hooks does the same thing: it flushes the shared flusher
        // instance.
        MixpanelFlusher.INSTANCE.flush();
    }

    public static void logDrawerOpened(Activity activity) {
        MixpanelFlusher.INSTANCE.flush();
    }

    public static void onDialogDismissed(Context context) {
        MixpanelFlusher.INSTANCE.flush();
    }

    /**
     * Reports keyboard visibility changes of the activity's window to the listener.
     */
    public static void setVisibilityListener(Activity activity, VisibilityListener listener) {
        View rootView = activity.findViewById(android.R.id.content);
        // The detector gets the content view and the listener, and it is called on each global
        // layout pass of that view tree.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new KeyboardVisibilityDetector(rootView, listener));
    }

    public static void showKeyboard(Activity activity, View view) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    public static void hideKeyboard(View view) {
        // A null view is ignored, so callers can pass a view that may not exist.
        if (view == null)
            return;
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
