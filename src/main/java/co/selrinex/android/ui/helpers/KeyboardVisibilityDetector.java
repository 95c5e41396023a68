/*
 * A global-layout listener that, on each layout pass, compares the root view's height with the
 * window's visible frame. It notifies the listener only when the shown or hidden state flips.
 * keyboardOpen starts false, so the first call comes when the gap first reaches the threshold.
 */
package co.selrinex.android.ui.helpers;

import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;

// Reports the keyboard as shown when the visible frame is smaller than the root view by at least the threshold
final class KeyboardVisibilityDetector implements ViewTreeObserver.OnGlobalLayoutListener {
    private final int baseThresholdDp;
    private final Rect visibleFrame;

    final View rootView;
    final DrawerAnalytics.VisibilityListener listener;
    private final int thresholdDp;

    KeyboardVisibilityDetector(View rootView, DrawerAnalytics.VisibilityListener listener) {
        baseThresholdDp = 100;
        // The threshold is 100dp, or 148dp on API 21 and later.
        thresholdDp = baseThresholdDp + (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? 48 : 0);
        visibleFrame = new Rect();

        this.rootView = rootView;
        this.listener = listener;
    }

    private boolean keyboardOpen;

    @Override
    public void onGlobalLayout() {
        // Converted on every pass so it follows the current density. At density 2.0, 148dp is
        // 296px.
        int thresholdPixels = UiUtils.dpToPixels(rootView.getResources(), thresholdDp);

        rootView.getWindowVisibleDisplayFrame(visibleFrame);
        // Example: root height 1920 with a visible frame from 72 to 1000 gives 1920 - 928 = 992
        // px, which is at least 296, so the keyboard counts as shown.
        int heightDiff = rootView.getRootView().getHeight() - (visibleFrame.bottom - visibleFrame.top);

        boolean isShown = heightDiff >= thresholdPixels;

        if (isShown == keyboardOpen) {
            return;
        }

        keyboardOpen = isShown;
        listener.onVisibilityChanged(isShown);
    }
}
