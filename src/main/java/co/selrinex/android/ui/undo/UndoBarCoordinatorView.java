package co.selrinex.android.ui.undo;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import co.selrinex.android.R;

/**
 * Holds the undo bar at its bottom edge. The bar slides in and out, and every step of the slide
 * is reported to the listener as the offset of the bar's top edge (0 when hidden, minus the bar
 * height when fully shown), so other views can move with it.
 */
public class UndoBarCoordinatorView extends FrameLayout implements ValueAnimator.AnimatorUpdateListener {

    public interface UndoBarSlideListener {
        void onSlide(float f);
    }

    private final View bar;
    private final TextView messageView;
    private final View undoButton;
    private UndoBarSlideListener slideListener = null;

    public UndoBarCoordinatorView(Context context) {
        this(context, null);
    }

    public UndoBarCoordinatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        bar = LayoutInflater.from(context).inflate(R.layout.undo_bar_layout, this, false);
        addView(bar);
        messageView = (TextView) bar.findViewById(R.id.undo_bar_message);
        undoButton = bar.findViewById(R.id.undo_bar_button);
        bar.setVisibility(View.GONE);
    }

    public void setUndoBarViewChangeListener(UndoBarSlideListener listener) {
        slideListener = listener;
    }

    public boolean isBarShown() {
        return bar.getVisibility() == View.VISIBLE;
    }

    /**
     * @return whether the raw screen point falls inside the shown bar.
     */
    boolean isInsideBar(MotionEvent e) {
        Rect rect = new Rect();
        return isBarShown() && bar.getGlobalVisibleRect(rect) && rect.contains((int) e.getRawX(), (int) e.getRawY());
    }

    void show(String message, View.OnClickListener undoClickListener) {
        messageView.setText(message);
        undoButton.setOnClickListener(undoClickListener);
        bar.setVisibility(View.VISIBLE);
        bar.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY), MeasureSpec.UNSPECIFIED);
        bar.setTranslationY(bar.getMeasuredHeight());
        bar.animate().translationY(0).setUpdateListener(this).withEndAction(null).start();
    }

    void hide() {
        if (isBarShown()) {
            bar.animate().translationY(bar.getHeight()).setUpdateListener(this).withEndAction(new Runnable() {
                @Override
                public void run() {
                    bar.setVisibility(View.GONE);
                }
            }).start();
        }
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        if (slideListener != null) {
            int height = bar.getHeight() > 0 ? bar.getHeight() : bar.getMeasuredHeight();
            slideListener.onSlide(bar.getTranslationY() - height);
        }
    }
}
