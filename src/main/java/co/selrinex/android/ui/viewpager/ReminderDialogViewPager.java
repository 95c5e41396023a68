/*
 * Wraps a ViewPager that holds a PagerTabStrip so that it sizes itself to its tallest page and
 * steals horizontal drags from its children. During a gesture, ACTION_DOWN records the first
 * pointer, and each ACTION_MOVE compares the movement against the paging touch slop to choose
 * between intercepting and letting go. onMeasure first measures the tab strip, then the pages in
 * the space left, then fixes the pager's height to tallest child plus strip plus a 5dp margin.
 * Both dimension fields are set in initDimensions, which every constructor calls.
 */
package co.selrinex.android.ui.viewpager;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.viewpager.widget.PagerTabStrip;
import androidx.viewpager.widget.ViewPager;

import co.selrinex.android.R;
import co.selrinex.android.ui.helpers.UiUtils;

public class ReminderDialogViewPager extends ViewPager {

    /**
     * True from ACTION_DOWN until the gesture is judged vertical or its pointer disappears. While
     * false, moves are handed straight to ViewPager.
     */
    private boolean tracking = false;
    private int activePointerId;
    /**
     * A 5dp margin in pixels, subtracted from the height offered to pages and added back into the
     * final height.
     */
    private int extraHeight;

    private float initialMotionX;
    private float initialMotionY;
    /**
     * The scaled paging slop: movement in pixels below which a drag is not yet classified.
     */
    private int touchSlop;

    public ReminderDialogViewPager(Context context) {
        super(context);
        initDimensions();
    }

    private void initDimensions() {
        ViewConfiguration configuration = ViewConfiguration.get(getContext());
        touchSlop = configuration.getScaledPagingTouchSlop();
        Resources res = getResources();
        extraHeight = UiUtils.dpToPixels(res, 5);
    }

    public ReminderDialogViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDimensions();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Clears any disallow-intercept request a child made, so onInterceptTouchEvent is still
        // consulted for every event that reaches this pager.
        requestDisallowInterceptTouchEvent(false);
        return super.dispatchTouchEvent(event);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The inflated layout must contain a PagerTabStrip with this id, otherwise findViewById
        // returns null and the next call throws.
        PagerTabStrip tabStrip = (PagerTabStrip) findViewById(R.id.pager_tab_strip);
        tabStrip.setDrawFullUnderline(false);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Masking drops the pointer-index bits, so multi-touch variants of an action compare equal
        // to the plain constant.
        final int action = ev.getAction() & MotionEvent.ACTION_MASK;

        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                tracking = true;
                // The pointer id, unlike its index, stays the same for the whole gesture, so later
                // moves look it up with findPointerIndex.
                activePointerId = ev.getPointerId(0);
                initialMotionX = ev.getX();
                initialMotionY = ev.getY();
            }
            break;
            case MotionEvent.ACTION_MOVE:
                if (tracking) {
                    final int currPointerIndex = ev.findPointerIndex(activePointerId);
                    if (currPointerIndex != -1) {
                        float x = ev.getX(currPointerIndex);
                        float y = ev.getY(currPointerIndex);
                        float yDelta = Math.abs(y - initialMotionY);
                        float xDelta = Math.abs(x - initialMotionX);

                        // With a slop of 16px, a move of x 20, y 5 returns true and the pager
                        // takes the drag. A move of x 5, y 20 clears tracking, so children keep
                        // vertical scrolls. A move of x 5, y 5 decides nothing yet.
                        if (xDelta < touchSlop && yDelta < touchSlop) {
                            // Still within the touch slop: leave the decision to the pager.
                        } else if (yDelta > xDelta) {
                            tracking = false;
                        } else {
                            return true;
                        }

                    } else {
                        // The tracked pointer is no longer in the event, so classification stops
                        // for this gesture.
                        tracking = false;
                    }
                }
                break;
        }

        return super.onInterceptTouchEvent(ev);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Log.v("[View name] onMeasure w", MeasureSpec.toString(widthMeasureSpec));
        Log.v("[View name] onMeasure h", MeasureSpec.toString(heightMeasureSpec));

        int w = MeasureSpec.getSize(widthMeasureSpec);
        int h = MeasureSpec.getSize(heightMeasureSpec);

        // getDefaultSize returns the spec size for EXACTLY and AT_MOST, and here also for
        // UNSPECIFIED, because the spec size is passed in as the fallback.
        int width = getDefaultSize(w, widthMeasureSpec);
        int height = getDefaultSize(h, heightMeasureSpec);

        int tabStripHeight = 0;
        // The strip is measured first, at full width, so its height can be taken out of the space
        // offered to the pages.
        for (int i = 0; i < getChildCount(); i++) {
            View c = getChildAt(i);
            if (c instanceof PagerTabStrip) {
                c.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec);
                tabStripHeight = c.getMeasuredHeight();
                break;
            }
        }
        Log.v("[View name] onMeasure", "tabStripHeight: " + tabStripHeight);
        Log.v("[View name] onMeasure", "mExtraHeight: " + extraHeight);

        // Keeps the parent's mode but shrinks the size. For example, a 500px height with a 48px
        // strip and a 10px margin offers 442px.
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(height - (extraHeight + tabStripHeight), MeasureSpec.getMode(heightMeasureSpec));
        Log.v("[View name] onMeasure", "heightSize: " + (height - (extraHeight + tabStripHeight)));
        int maxChildHight = 0;
        int childHight;

        // Every child, the tab strip included, is measured again with the reduced spec, and the
        // tallest result is kept.
        for (int i = 0; i < getChildCount(); i++) {
            View c = getChildAt(i);
            Log.v("[View name] onMeasure", "child: " + c.getClass().getSimpleName());
            c.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec);
            childHight = c.getMeasuredHeight();
            Log.v("[View name] onMeasure", "child height: " + childHight);
            if (childHight > maxChildHight) {
                maxChildHight = childHight;
            }
        }

        // The result is passed to ViewPager as EXACTLY, so the pager wraps its tallest page. For
        // example, 300 + 48 + 10 = 358px.
        int heightToReturn = maxChildHight + tabStripHeight + extraHeight;
        heightToReturn = MeasureSpec.makeMeasureSpec(heightToReturn, MeasureSpec.EXACTLY);

        super.onMeasure(widthMeasureSpec, heightToReturn);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return super.onTouchEvent(ev);
    }
}
