package co.selrinex.android.ui.details;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;

import androidx.fragment.app.Fragment;

import co.selrinex.android.ui.helpers.AnimationHelper;
import co.selrinex.android.ui.helpers.UiUtils;

/**
 * Base fragment that picks its animation from animationType and records whether it resumed after
 * being stopped.
 */
public class TransitionFragment extends Fragment {
    public enum AnimationType {
        ANIMATION_TYPE_NONE,
        ANIMATION_TYPE_ALPHA,
        ANIMATION_TYPE_ZOOM,
        ANIMATION_TYPE_DELAY,
        ANIMATION_TYPE_DELAY_ON_HIDE
    }


    // used to determine whether the fragment resumes after having been stopped
    private LifecycleState state = LifecycleState.INVALID;
    private boolean resumedFromStop = false;
    private boolean started = false;
    private AnimationType animationType = AnimationType.ANIMATION_TYPE_NONE;

    protected boolean isResumedFromStop() {
        return (resumedFromStop);
    }

    public boolean isStarted() {
        return (started);
    }

    public void setAnimationType(AnimationType animationType) {
        this.animationType = animationType;
    }

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);

        state = LifecycleState.CREATED;
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);

        // started is cleared in onSaveInstanceState and set in onStart; isStarted reports the latest of the two.
        started = false;
    }

    @Override
    public void onStart() {
        super.onStart();

        started = true;
    }

    @Override
    public void onResume() {
        super.onResume();

        // state goes back to CREATED only in onCreate. Once stopped, every later onResume reports
        // resumedFromStop true until onCreate runs again.
        if (state == LifecycleState.STOPPED) {
            resumedFromStop = true;
        } else {
            resumedFromStop = false;
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        state = LifecycleState.STOPPED;
    }

    public AnimationType getAnimationType() {
        return (animationType);
    }

    protected Rect defaultBounds() {
        return (new Rect());
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        // Computed for every type, though only the zoom case uses it.
        android.graphics.Rect contentBounds = UiUtils.getRectInWindowOrContent(getView(), getActivity());

        switch (animationType) {
            // standard android alpha type animation
            case ANIMATION_TYPE_ALPHA: {
                AlphaAnimation alphaAnimation;

                if (enter) {
                    alphaAnimation = new AlphaAnimation(0.f, 1.f);
                } else {
                    alphaAnimation = new AlphaAnimation(1.f, 0.f);
                }

                alphaAnimation.setDuration(300);

                // The 300 ms fade is wrapped in a set that shares its interpolator.
                AnimationSet animationSet = new AnimationSet(true);

                animationSet.addAnimation(alphaAnimation);

                return (animationSet);
            }

            // zoom between the default bounds and the content bounds
            case ANIMATION_TYPE_ZOOM: {
                // no zoom without valid content bounds
                if ((contentBounds.height() == 0) || (contentBounds.width() == 0)) {
                    return (null);
                }

                // defaultBounds is an empty Rect unless a subclass overrides it.
                return (AnimationHelper.createRectTransition(enter, defaultBounds(), contentBounds, 300));
            }

            // keep the content fully visible for the duration of the animation
            case ANIMATION_TYPE_DELAY_ON_HIDE:
            case ANIMATION_TYPE_DELAY: {
                // entering is only delayed for ANIMATION_TYPE_DELAY
                if ((animationType != AnimationType.ANIMATION_TYPE_DELAY) && (enter)) {
                    break;
                }

                // Alpha 1 to 1 changes nothing visible, but it keeps the view on screen for 500
                // ms.
                AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 1.0f);

                alphaAnimation.setDuration(500);

                AnimationSet animationSet = new AnimationSet(true);

                animationSet.addAnimation(alphaAnimation);

                return (animationSet);
            }
        }

        // ANIMATION_TYPE_NONE and an entering ANIMATION_TYPE_DELAY_ON_HIDE end here.
        return (null);
    }

    private enum LifecycleState {
        INVALID,
        CREATED,
        STOPPED
    }
}
