package co.selrinex.android.ui.layouts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;

import co.selrinex.android.util.LogUtils;

/**
 * Bar with the discard and done buttons shown while editing. It slides in from below and out
 * again; before its height is known a hide waits for the first layout pass.
 */
public class DiscardDoneLayout extends LinearLayout {
    static final String TAG = DiscardDoneLayout.class.getName();
    private static final int ANIMATION_DURATION_MS = 200;
    static int cachedHeight = 0;
    boolean hideAfterMeasure = false;
    boolean animating = false;
    private DiscardDoneLayoutListener layoutListener = null;

    public DiscardDoneLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shows or hides the bar; animate slides it instead of switching it at once.
     */
    public void toggle(boolean show, boolean animate) {
        LogUtils.logDebug(TAG, "toggle(): show %b, animate %b", show, animate);
        clearAnimation();
        animating = false;

        if (show) {
            hideAfterMeasure = false;
            setVisibility(View.VISIBLE);
            if (animate && (cachedHeight > 0)) {
                slide(cachedHeight, 0, true);
            }
        } else if (cachedHeight <= 0) {
            hideAfterMeasure = true;
            if (layoutListener == null) {
                layoutListener = new DiscardDoneLayoutListener(this);
                getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
            }
        } else if (animate && (getVisibility() == View.VISIBLE)) {
            slide(0, cachedHeight, false);
        } else {
            setVisibility(View.GONE);
        }
    }

    /**
     * Ends the wait for the height once it is known.
     */
    void hideLayout() {
        hideAfterMeasure = false;
        if (layoutListener != null) {
            getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
            layoutListener = null;
        }
    }

    private void slide(int fromY, int toY, boolean keepVisible) {
        Animation animation = new TranslateAnimation(0, 0, fromY, toY);
        animation.setDuration(ANIMATION_DURATION_MS);
        animation.setAnimationListener(new DiscardDoneAnimationListener(new DiscardDoneListener(this, keepVisible), this));
        startAnimation(animation);
    }

    /**
     * What an animation of the bar ends with.
     */
    static class DiscardDoneListener {
        final DiscardDoneLayout owner;
        final boolean keepVisible;

        DiscardDoneListener(DiscardDoneLayout owner, boolean keepVisible) {
            this.owner = owner;
            this.keepVisible = keepVisible;
        }
    }
}
