/*
 * Adds a switch to ViewPager that turns off user paging: when pagingEnabled is false, touch
 * interception, touch handling and key paging all return false without calling ViewPager. Calls to
 * setCurrentItem are not overridden, so code can still change pages.
 */
package co.selrinex.android.ui.viewpager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class ViewPagerEx extends ViewPager {

    /**
     * Paging starts enabled, so the view behaves like a plain ViewPager until
     * setPagingEnabled(false).
     */
    private boolean pagingEnabled = true;

    public ViewPagerEx(Context context) {
        super(context);
    }

    public ViewPagerEx(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPagingEnabled(boolean b) {
        pagingEnabled = b;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (pagingEnabled) {
            return super.onInterceptTouchEvent(event);
        }

        // Never intercepting leaves every touch to the child views of the current page.
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (pagingEnabled) {
            return super.onTouchEvent(event);
        }

        return false;
    }

    @Override
    public boolean executeKeyEvent(KeyEvent event) {
        if (pagingEnabled) {
            return super.executeKeyEvent(event);
        } else {
            return false;
        }
    }

}
