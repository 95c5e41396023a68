/*
 * Builds view animations. One holds a view at fixed offsets. The other is a scale-plus-translate
 * set that makes a view laid out at endRect appear to grow out of startRect, or shrink back into
 * it. All offsets and ratios in the set are taken relative to endRect's size.
 */
package co.selrinex.android.ui.helpers;

import android.graphics.Rect;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

public class AnimationHelper {
    /**
     * The from and to deltas are equal, so the view sits at the offset for the whole duration
     * instead of moving. Fill-after keeps it drawn there afterwards; only the drawing moves, not
     * the layout bounds.
     */
    public static void translateView(float fromXDelta, float fromYDelta, long duration, View view) {
        TranslateAnimation animation = new TranslateAnimation(fromXDelta, fromXDelta, fromYDelta, fromYDelta);

        animation.setFillAfter(true); // Needed to keep the result of the animation
        animation.setDuration(duration);

        view.startAnimation(animation);
    }

    /**
     * Returns null if either rect is null. Example: start (0,0,100,100) and end (50,50,250,250)
     * give startXRel = (0 - 50) / 200 = -0.25 and newXRatio = 100 / 200 = 0.5. Entering then
     * starts at half size, shifted left by a quarter of the view's width.
     */
    public static AnimationSet createRectTransition(boolean isEntering, Rect startRect, Rect endRect, int duration) {
        if(startRect == null || endRect == null) {
            return null;
        }

        // Passing true makes both children share the set's interpolator, and the set's duration
        // applies to both.
        AnimationSet animSet = new AnimationSet(true);
        animSet.setDuration(duration);
        float startXRel = ((float) (startRect.left - endRect.left) / endRect.width());
        float startYRel = ((float) (startRect.top - endRect.top) / endRect.height());
        // The end offsets always come out as zero, so the view finishes at its laid-out place (or,
        // when exiting, starts from it).
        float endXRel = (((float) 0) / endRect.width());
        float endYRel = (((float) 0) / endRect.height());
        float newXRatio = ((float) startRect.width() / endRect.width());
        float newYRatio = ((float) startRect.height() / endRect.height());

        if(isEntering) {
            TranslateAnimation translate = new TranslateAnimation(Animation.RELATIVE_TO_SELF, startXRel, Animation.RELATIVE_TO_SELF, endXRel, Animation.RELATIVE_TO_SELF, startYRel, Animation.RELATIVE_TO_SELF, endYRel);
            // A ScaleAnimation without pivots scales about the view's top-left corner, and the
            // translate moves that corner along its path.
            animSet.addAnimation(new ScaleAnimation(newXRatio, 1, newYRatio, 1));
            animSet.addAnimation(translate);
        } else {
            TranslateAnimation translate = new TranslateAnimation(Animation.RELATIVE_TO_SELF, endXRel, Animation.RELATIVE_TO_SELF, startXRel, Animation.RELATIVE_TO_SELF, endYRel, Animation.RELATIVE_TO_SELF, startYRel);
            animSet.addAnimation(new ScaleAnimation(1, newXRatio, 1, newYRatio));
            animSet.addAnimation(translate);
        }

        return animSet;
    }
}
