/*
 * Custom view that draws a round button of fixed size and handles its own press and click. The
 * ShadowEffect and RippleEffect helpers are built with this view, and through the package-level
 * getters they can reach the shared Paint, the geometry, the colors and the TouchPoint. The paint
 * is reset between the drawn layers. A touch that starts inside the circle sets the PRESSED state
 * and the release performs the click. show and hide switch visibility and run the chosen
 * Animations, if set.
 */
package co.selrinex.android.ui.buttons.fab;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

import co.selrinex.android.R;

/**
 * A round floating action button: a filled circle with a shadow, a click ripple and a centred
 * image, shown and hidden with an animation. labelResourceId names an optional label view.
 */
public class ActionButton extends View {

    public enum ActionButtonState {
        NORMAL, PRESSED
    }

    public enum Animations {
        ROLL_FROM_DOWN, ROLL_TO_DOWN, SCALE_UP, SCALE_DOWN;

        /**
         * Heights are read at call time, so before layout both roll animations move zero pixels;
         * every animation lasts 200 ms.
         */
        Animation create(View view) {
            Animation animation;
            switch (this) {
                case ROLL_FROM_DOWN:
                    animation = new TranslateAnimation(0, 0, view.getHeight() * 2, 0);
                    break;
                case ROLL_TO_DOWN:
                    animation = new TranslateAnimation(0, 0, 0, view.getHeight() * 2);
                    break;
                case SCALE_UP:
                    // Scales around the view's centre, since both pivots are 0.5 relative to the
                    // view.
                    animation = new ScaleAnimation(0f, 1f, 0f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                    break;
                default:
                    animation = new ScaleAnimation(1f, 0f, 1f, 0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                    break;
            }
            animation.setDuration(200);
            return animation;
        }
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Invalidator invalidator = new Invalidator(this);
    private final TouchPoint touchPoint = new TouchPoint(0, 0);
    private final ShadowEffect shadowEffect;
    private final RippleEffect rippleEffect;

    private ActionButtonState state = ActionButtonState.NORMAL;
    private Drawable image;
    private Animations showAnimation;
    private Animations hideAnimation;
    private int buttonColor;
    private int buttonColorRipple;
    private int labelResourceId;
    private final float shadowRadius;
    private final float shadowYOffset;
    private final int size;

    public ActionButton(Context context) {
        this(context, null);
    }

    public ActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        // 56 dp in pixels, e.g. 112 at density 2; onMeasure uses it for both sides.
        size = (int) (56 * density);
        shadowRadius = 2 * density;
        shadowYOffset = 1 * density;

        TypedValue value = new TypedValue();
        context.getTheme().resolveAttribute(R.attr.colorAccent, value, true);
        buttonColor = value.data;
        // Each channel is scaled to three quarters with integer division, e.g. accent (200, 100,
        // 41) gives ripple (150, 75, 30); Color.rgb makes it opaque.
        buttonColorRipple = Color.rgb(Color.red(buttonColor) * 3 / 4, Color.green(buttonColor) * 3 / 4,
                Color.blue(buttonColor) * 3 / 4);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ActionButton);
        // 0 when the attribute is absent.
        labelResourceId = a.getResourceId(R.styleable.ActionButton_labelResourceId, 0);
        a.recycle();

        shadowEffect = new ShadowEffect(this);
        rippleEffect = new RippleEffect(this);
        setClickable(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setLayerType(LAYER_TYPE_SOFTWARE, paint);
        }
    }

    public ActionButtonState getState() {
        return state;
    }

    public int getLabelResourceId() {
        return labelResourceId;
    }

    public void setImageDrawable(Drawable drawable) {
        image = drawable;
        invalidate();
    }

    public void setShowAnimation(Animations animation) {
        showAnimation = animation;
    }

    public void setHideAnimation(Animations animation) {
        hideAnimation = animation;
    }

    public void show() {
        // Guarded so that a repeated show does not restart the animation.
        if (getVisibility() != VISIBLE) {
            setVisibility(VISIBLE);
            if (showAnimation != null)
                startAnimation(showAnimation.create(this));
        }
    }

    public void hide() {
        if (getVisibility() == VISIBLE) {
            if (hideAnimation != null)
                startAnimation(hideAnimation.create(this));
            setVisibility(INVISIBLE);
        }
    }

    Paint getPaint() {
        return paint;
    }

    void resetPaint() {
        // reset clears the flags too, so anti-aliasing is set again.
        paint.reset();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
    }

    Invalidator getInvalidator() {
        return invalidator;
    }

    TouchPoint getTouchPoint() {
        return touchPoint;
    }

    float getShadowRadius() {
        return shadowRadius;
    }

    float getShadowXOffset() {
        return 0;
    }

    float getShadowYOffset() {
        return shadowYOffset;
    }

    int getShadowColor() {
        return Color.argb(0x60, 0, 0, 0);
    }

    int getButtonColorRipple() {
        return buttonColorRipple;
    }

    float calculateCenterX() {
        return getMeasuredWidth() / 2f;
    }

    float calculateCenterY() {
        return getMeasuredHeight() / 2f;
    }

    float calculateCircleRadius() {
        // Leaves room inside the square for the shadow: at density 2 the radius is 112/2 - 2*4 - 2
        // = 46 pixels.
        return size / 2f - 2 * shadowRadius - shadowYOffset;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The measure specs are not consulted, so the parent cannot stretch or shrink the button.
        setMeasuredDimension(size, size);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Each layer starts from a reset paint, because the same Paint object is shared with the
        // helpers through getPaint.
        resetPaint();
        shadowEffect.draw(canvas);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(buttonColor);
        canvas.drawCircle(calculateCenterX(), calculateCenterY(), calculateCircleRadius(), paint);
        resetPaint();
        rippleEffect.draw(canvas);
        if (image != null) {
            // Drawn square at its intrinsic width capped by size, or at size/2 without one: at
            // size 112 a 48-pixel icon gets half 24 and bounds 32..80, an image without intrinsic
            // width gets half 28, and a 200-pixel one gets half 56.
            int half = Math.min(image.getIntrinsicWidth() > 0 ? image.getIntrinsicWidth() : size / 2, size) / 2;
            int cx = (int) calculateCenterX();
            int cy = (int) calculateCenterY();
            image.setBounds(cx - half, cy - half, cx + half, cy + half);
            image.draw(canvas);
        }
        invalidator.invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchPoint.setBaseX(event.getX());
                touchPoint.setBaseY(event.getY());
                // Returning false for a down outside the circle leaves the gesture to other views,
                // so its later events do not arrive here.
                if (!touchPoint.isWithin(calculateCenterX(), calculateCenterY(), calculateCircleRadius()))
                    return false;
                state = ActionButtonState.PRESSED;
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                // Only the current point moves; the base point set on down is kept.
                touchPoint.setX(event.getX());
                touchPoint.setY(event.getY());
                return true;
            case MotionEvent.ACTION_UP:
                state = ActionButtonState.NORMAL;
                invalidate();
                // Release ends the press, redraws, and fires the click listeners through
                // performClick.
                performClick();
                return true;
            case MotionEvent.ACTION_CANCEL:
                // A cancel ends the press without clicking.
                state = ActionButtonState.NORMAL;
                invalidate();
                return true;
        }
        return false;
    }
}
