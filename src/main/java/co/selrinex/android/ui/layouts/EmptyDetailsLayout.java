/*
 * Fills the details pane with one of two overlapping, centred children, a hint text or a progress
 * spinner, or with neither. setEmptyDetailsLayoutMode is the only switch: it records the mode,
 * cancels any pending delayed change, makes at most one child visible and can fade that child in.
 * The clear-then-empty mode hides both children and posts a Runnable that, after CLEAR_DELAY_MS,
 * calls back into the same method with the empty-screen mode and animation on.
 */
package co.selrinex.android.ui.layouts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import co.selrinex.android.R;

/**
 * Stands in the details pane while no item is shown: a hint text (empty screen), a spinner
 * (loading) or nothing (clear). Clear-then-empty shows the hint after a short pause.
 */
public class EmptyDetailsLayout extends FrameLayout {

    public enum EmptyDetailsLayoutMode {
        EMPTY_DETAILS_LAYOUT_MODE_EMPTY_SCREEN,
        EMPTY_DETAILS_LAYOUT_MODE_LOADING,
        EMPTY_DETAILS_LAYOUT_MODE_SHOW_CLEAR,
        EMPTY_DETAILS_LAYOUT_MODE_SHOW_CLEAR_THEN_EMPTY_SCREEN
    }

    /**
     * Pause in milliseconds between the blank pane and the hint text in the clear-then-empty mode.
     */
    private static final long CLEAR_DELAY_MS = 300;

    private final TextView emptyText;
    private final ProgressBar progressBar;
    private EmptyDetailsLayoutMode mode = EmptyDetailsLayoutMode.EMPTY_DETAILS_LAYOUT_MODE_EMPTY_SCREEN;

    /**
     * Runs on the view's message queue after the delay and always fades the hint text in.
     */
    private final Runnable showEmptyScreen = new Runnable() {
        @Override
        public void run() {
            setEmptyDetailsLayoutMode(EmptyDetailsLayoutMode.EMPTY_DETAILS_LAYOUT_MODE_EMPTY_SCREEN, true);
        }
    };

    public EmptyDetailsLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        emptyText = new TextView(context);
        emptyText.setText(R.string.empty_details_text);
        emptyText.setGravity(Gravity.CENTER);
        emptyText.setTextSize(18);
        addView(emptyText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        progressBar = new ProgressBar(context);
        addView(progressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        // Starts hidden so the initial views agree with the initial mode, the empty screen.
        progressBar.setVisibility(GONE);
    }

    public EmptyDetailsLayoutMode getEmptyDetailsLayoutMode() {
        return mode;
    }

    /**
     * animate fades the newly shown view in.
     */
    public void setEmptyDetailsLayoutMode(EmptyDetailsLayoutMode mode, boolean animate) {
        this.mode = mode;
        // Any delayed switch from an earlier clear-then-empty call is cancelled, so a newer mode
        // such as loading cannot be replaced by the hint 300 ms later.
        removeCallbacks(showEmptyScreen);

        View shown = null;
        switch (mode) {
            case EMPTY_DETAILS_LAYOUT_MODE_EMPTY_SCREEN:
                shown = emptyText;
                break;
            case EMPTY_DETAILS_LAYOUT_MODE_LOADING:
                shown = progressBar;
                break;
            // shown stays null here, so both children are hidden during the pause; until the
            // Runnable fires, getEmptyDetailsLayoutMode still reports this mode.
            case EMPTY_DETAILS_LAYOUT_MODE_SHOW_CLEAR_THEN_EMPTY_SCREEN:
                postDelayed(showEmptyScreen, CLEAR_DELAY_MS);
                break;
            default:
                break;
        }

        emptyText.setVisibility(shown == emptyText ? VISIBLE : GONE);
        progressBar.setVisibility(shown == progressBar ? VISIBLE : GONE);
        // Only a visible child is faded, from alpha 0 to 1 over 300 ms; the show-clear mode has
        // nothing to animate.
        if (animate && shown != null) {
            AlphaAnimation fadeIn = new AlphaAnimation(0f, 1f);
            fadeIn.setDuration(300);
            shown.startAnimation(fadeIn);
        }
    }

    /**
     * Colours the hint text with the list's colour.
     */
    public void setColor(int color) {
        emptyText.setTextColor(color);
    }
}
