/*
 * Holds a TextView and an ImageButton, found through ids read from XML attributes, and limits the
 * text to maxCollapsedLines lines with a button to expand it. onMeasure first measures the text
 * with no line limit. If the text fits, the button stays hidden. Otherwise onMeasure records the
 * full text height (fullTextHeight) and the height with the line limit (clampedHeight), then shows
 * the button. toggle flips startCollapsed, and animateToggle animates the layout height between
 * those heights through ExpandAnimation, posting ExpandableAnimationRunnable to run after the
 * animation duration. Edit mode strips links, hides the button and opens the text, and leaving it
 * restores links and the collapsed height. saveState and restoreState keep the collapsed flag and
 * the text in a Bundle.
 */
package co.selrinex.android.ui.layouts;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.MovementMethod;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.selrinex.android.R;

public class ExpandableTextLayout extends LinearLayout implements View.OnClickListener {

    /**
     * Bound in bindViews from textViewId once the layout is inflated.
     */
    TextView textView;

    protected ImageButton toggleButton;

    private Drawable expandDrawable;

    private Drawable collapseDrawable;

    /**
     * Current state, true meaning collapsed; toggle flips it, and saveState stores it.
     */
    private boolean startCollapsed = true;

    /**
     * Pixel height of every text line plus the compound top and bottom padding, computed only when
     * the text exceeds maxCollapsedLines.
     */
    private int fullTextHeight;

    /**
     * Line limit when collapsed; readAttributes defaults it to 4.
     */
    int maxCollapsedLines;
    /**
     * Duration in milliseconds, default 300, used both for ExpandAnimation and for the delay
     * before ExpandableAnimationRunnable runs.
     */
    private int animationDuration;
    /**
     * Forces the full two-pass measure in onMeasure even when the measure specs have not changed;
     * setText and setInEditMode set it.
     */
    private boolean needsRemeasure = false;

    /**
     * Layout height measured with the line limit applied; -1 means it has not been measured yet.
     */
    private int clampedHeight = -1;

    /**
     * While true, clicks are ignored and onMeasure and onLayout skip their collapse checks.
     */
    boolean animating = false;

    private boolean inEditMode = false;

    /**
     * Read from attributes in readAttributes; it also suffixes the Bundle keys in saveState and
     * restoreState.
     */
    private int textViewId = 0;

    private int imageViewId = 0;

    static final Boolean DEBUG_FLAG = true;

    /**
     * Start at -1 so the first onMeasure always counts as changed.
     */
    private int lastWidthSpec = -1, lastHeightSpec = -1;

    /**
     * Created in readAttributes and posted from onLayout.
     */
    private Runnable deferredCheck = null;

    /**
     * Captured the first time enableLinks runs, and restored by disableLinks.
     */
    private MovementMethod savedMovementMethod = null;

    long lastTouchTime = -1;

    /**
     * Subtracted from the animated layout height to get the max height of the text view.
     */
    int extraHeight;

    public ExpandableTextLayout(Context context) {
        super(context);
    }

    public boolean getCollapsedSetting() {
        return startCollapsed;
    }

    public TextView getTextView() {
        return textView;
    }

    @Override

    public void onClick(View v) {

        // Clicks do nothing while editing, while animating, or when the button is hidden because
        // the text fits.
        if (!inEditMode && toggleButton.getVisibility() == View.VISIBLE && !animating) {

            toggle(false);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        bindViews();
    }

    @Override

    protected void onLayout(boolean changed, int l, int t, int r, int b) {

        super.onLayout(changed, l, t, r, b);

        // Only when the text can collapse and no animation is running.
        if (!animating && toggleButton.getVisibility() == View.VISIBLE) {

            // Removing before posting leaves one pending check, so several layout passes within
            // 100 ms run it only once.
            removeCallbacks(this.deferredCheck);

            this.postDelayed(deferredCheck, 100);

        }

    }

    @Override

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // Keeps the requested height size so the UNSPECIFIED spec below can reuse it.
        int origHeightSpec = MeasureSpec.getSize(heightMeasureSpec);

        // While animating, editing or gone, the plain measure is used, so the current line limit
        // and heights stay as they are.
        boolean changed = ((animating || inEditMode || getVisibility() == View.GONE))
                ? false : (needsRemeasure || lastWidthSpec != widthMeasureSpec || lastHeightSpec != heightMeasureSpec);

        // Stored even when nothing changed, so the next call compares against the latest specs.
        lastWidthSpec = widthMeasureSpec;
        lastHeightSpec = heightMeasureSpec;

        if (DEBUG_FLAG)
            ;

        if (!changed) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }

        needsRemeasure = false;
        // Resets to no button and no line limit so the measure below sees the full text.
        toggleButton.setVisibility(View.GONE);
        textView.setOnClickListener(null);
        textView.setMaxLines(Integer.MAX_VALUE);

        // UNSPECIFIED lets the text grow past the parent's height, so getLineCount counts every
        // line.
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(origHeightSpec, MeasureSpec.UNSPECIFIED);

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // The text fits: the button stays GONE and the text has no click listener.
        if (textView.getLineCount() <= maxCollapsedLines) {
            if (DEBUG_FLAG) ;
            return;
        }

        // getLineTop at the line count is the bottom of the last line; for example, 6 lines of 20
        // px give 120, and with 8 px padding top and bottom the result is 136.
        fullTextHeight = textView.getLayout().getLineTop(textView.getLineCount()) + textView.getCompoundPaddingTop() + textView.getCompoundPaddingBottom();

        toggleButton.setVisibility(View.VISIBLE);
        textView.setOnClickListener(this);
        textView.setMaxLines(maxCollapsedLines);

        // Second measure with the line limit applied gives the collapsed height.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        clampedHeight = getMeasuredHeight();

        // When expanded, clampedHeight still holds the clamped measurement, but the layout uses
        // the full text height.
        if (!startCollapsed) {//it's expanded
            textView.setMaxLines(Integer.MAX_VALUE);
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }

    }

    /**
     * Entering edit mode opens the text without changing startCollapsed, so leaving edit mode can
     * return to the collapsed height.
     */
    public void setInEditMode(boolean flag) {
        if (DEBUG_FLAG)
            ;
        inEditMode = flag;
        if (inEditMode) {
            disableLinks();
            this.textView.setOnLongClickListener(null);
            if (startCollapsed && toggleButton.getVisibility() == View.VISIBLE) {
                if (DEBUG_FLAG)
                    ;
                toggleButton.setVisibility(View.GONE);
                // resetHeight is true, and isCollapsing is false, so this animates open.
                animateToggle(true, false);
            } else {
                if (DEBUG_FLAG)
                    ;
                toggleButton.setVisibility(View.GONE);
                getLayoutParams().height = LayoutParams.WRAP_CONTENT;
                requestLayout();

            }
        } else {
            enableLinks();
            this.textView.setOnLongClickListener(new ExpandableTextLongClickListener(this));
            if (textView.getLineCount() > maxCollapsedLines) {
                if (DEBUG_FLAG)
                    ;
                this.toggleButton.setVisibility(View.VISIBLE);
                if (startCollapsed) {
                    toggleButton.setImageDrawable(expandDrawable);
                    if (DEBUG_FLAG)
                        ;
                    // With no collapsed measurement yet there is no target height to animate to,
                    // so a full remeasure is requested instead.
                    if (clampedHeight == -1) {
                        needsRemeasure = true;
                        requestLayout();
                    } else {
                        // startCollapsed is true here, so this animates back down to
                        // clampedHeight.
                        animateToggle(false, startCollapsed);
                    }

                } else {
                    toggleButton.setImageDrawable(collapseDrawable);
                }

            }

        }
    }

    /**
     * Only updates the flag and the icon; it does not re-layout or animate.
     */
    public void setStartCollapsedSetting(boolean isCollapsed) {
        startCollapsed = isCollapsed;
        if (toggleButton != null) {
            toggleButton.setImageDrawable(startCollapsed ? expandDrawable : collapseDrawable);
        }
    }

    /**
     * The measure specs may be unchanged, so needsRemeasure forces onMeasure to recompute the line
     * count for the new text.
     */
    public void setText(CharSequence text) {
        needsRemeasure = true;
        textView.setText(text);
        enableLinks();
        requestLayout();

    }

    /**
     * Saves the movement method once, before Linkify is applied, so disableLinks can put the
     * original back.
     */
    private void enableLinks() {
        if (savedMovementMethod == null) {
            savedMovementMethod = textView.getMovementMethod();
        }
        Linkify.addLinks(textView, Linkify.ALL);
    }

    /**
     * Acts only after enableLinks has run at least once.
     */
    private void disableLinks() {

        if (savedMovementMethod != null) {
            CharSequence text = textView.getText();
            if (text instanceof Spannable) {
                removeLinkSpans((Spannable) text);
            } else {
                // Text that is not Spannable is copied into a SpannableString, and the copy
                // without links is set back on the view.
                SpannableString content = SpannableString.valueOf(text);
                removeLinkSpans(content);
                textView.setText(content);
            }
            textView.setMovementMethod(savedMovementMethod);
            textView.setFocusable(true);
        }

    }

    private void removeLinkSpans(Spannable text) {
        URLSpan[] spans = text.getSpans(0, textView.length(), URLSpan.class);
        for (int i = spans.length - 1; i >= 0; i--) {
            URLSpan span = spans[i];
            text.removeSpan(span);
        }
    }

    /**
     * Both ids must name children of this layout, or an IllegalStateException is thrown.
     */
    private void bindViews() {

        this.textView = (TextView) findViewById(textViewId);

        if (textView == null) {
            throw new IllegalStateException("property textViewId missing in layout");
        }

        this.textView.setOnFocusChangeListener(new ExpandableFocusListener(this));

        this.toggleButton = (ImageButton) findViewById(imageViewId);

        if (toggleButton == null) {
            throw new IllegalStateException("property imageViewId missing in layout");
        }

        this.toggleButton.setImageDrawable(startCollapsed ? expandDrawable : collapseDrawable);
        this.toggleButton.setOnClickListener(this);

    }

    /**
     * Keys are suffixed with textViewId, for example "textKey42", so instances with different ids
     * can share one Bundle. Only the plain text string is stored, so spans are not kept.
     */
    public void saveState(Bundle b) {

        b.putBoolean("collapsedSettingKey" + textViewId, startCollapsed);
        b.putString("textKey" + textViewId, this.textView.getText().toString());
    }

    public void markTouchTime() {
        lastTouchTime = System.currentTimeMillis();
    }

    private void readAttributes(AttributeSet attrs) {

        Context context = getContext();

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ExpandableTextLayout);

        // The defaults used when the attributes are absent are 4 lines and a 300 ms duration.
        maxCollapsedLines = a.getInt(4, 4);

        this.animationDuration = a.getInt(0, 300);

        this.textViewId = a.getResourceId(6, 0);
        this.imageViewId = a.getResourceId(3, 0);

        startCollapsed = a.getBoolean(5, true);

        expandDrawable = a.getDrawable(2);
        collapseDrawable = a.getDrawable(1);

        // Falls back to the built-in expand and collapse icons when no drawables are given.
        if (expandDrawable == null) {
            expandDrawable = getResources().getDrawable(R.drawable.ic_expand_small_holo_light);
        }
        if (collapseDrawable == null) {
            collapseDrawable = getResources().getDrawable(R.drawable.ic_collapse_small_holo_light);
        }

        if (toggleButton != null) {
            toggleButton.setImageDrawable(startCollapsed ? expandDrawable : collapseDrawable);
        }

        a.recycle();

        // Created only here, so only the constructors that take an AttributeSet set it.
        deferredCheck = new ExpandRunnable(this);
    }

    public ExpandableTextLayout(Context context, AttributeSet attrs) {

        super(context, attrs);
        readAttributes(attrs);

    }


    /**
     * A missing key reads as false, which means expanded. The text is set on the TextView directly
     * rather than through setText, so needsRemeasure and links are left unchanged.
     */
    public void restoreState(Bundle b) {
        startCollapsed = b.getBoolean("collapsedSettingKey" + textViewId);

        if (toggleButton != null) {
            toggleButton.setImageDrawable(startCollapsed ? expandDrawable : collapseDrawable);
        }

        String text = b.getString("textKey" + textViewId);
        this.textView.setText(text);
    }

    private void animateToggle(final boolean resetHeight, final boolean isCollapsing) {

        Animation expandAnimation = null;
        // The animation starts from the current height in either direction.
        int startHeight = getHeight();

        if (isCollapsing) {
            if (DEBUG_FLAG)
                ;
            if (clampedHeight == -1) {
                // With no collapsed measurement yet, the current height becomes the target.
                clampedHeight = getHeight();
            }

            expandAnimation = new ExpandAnimation(this, startHeight, clampedHeight);

        } else {

            int textHeight = this.textView.getHeight();
            // The expanded target adds the hidden part of the text: for a 200 px layout with a 120
            // px text view and a fullTextHeight of 300, the target is 380.
            expandAnimation = new ExpandAnimation(this, startHeight, startHeight + fullTextHeight - textHeight);

        }

        expandAnimation.setFillAfter(true);

        Handler resetHeightHandler = new Handler();
        // Runs after animationDuration with the same flags, independent of the animation listener.
        resetHeightHandler.postDelayed(new ExpandableAnimationRunnable(this, resetHeight, isCollapsing), animationDuration);

        expandAnimation.setAnimationListener(new ExpandableAnimationListener(this));

        // Cancels any animation still running so it cannot fight the new one.
        clearAnimation();

        startAnimation(expandAnimation);

    }

    @TargetApi(11)
    public ExpandableTextLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(attrs);
    }

    private void toggle(boolean resetHeight) {
        // Flipped before animating, so the new value tells animateToggle which way to go.
        startCollapsed = !startCollapsed;

        toggleButton.setImageDrawable(startCollapsed ? expandDrawable : collapseDrawable);

        animateToggle(resetHeight, this.startCollapsed);

    }


    protected class ExpandAnimation extends Animation {

        private final int startHeight;
        private final int endHeight;

        private final View target;

        public ExpandAnimation(View target, int startHeight, int endHeight) {

            this.target = target;

            this.startHeight = startHeight;
            this.endHeight = endHeight;

            this.setDuration(animationDuration);

        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {

            // Linear interpolation: a start of 100, an end of 300 and a time of 0.5 give 200.
            int height = (int) ((endHeight - startHeight) * interpolatedTime + startHeight);

            // Capping the text view's height keeps its content inside the changing layout height
            // on every frame.
            int textViewHeight = height - extraHeight;
            textView.setMaxHeight(textViewHeight);

            // Each frame writes the height into the layout params and requests layout, which is
            // why willChangeBounds returns true.
            target.getLayoutParams().height = height;

            target.requestLayout();

        }

        @Override
        public void initialize(int width, int height, int parentWidth, int parentHeight) {
            super.initialize(width, height, parentWidth, parentHeight);

        }

        @Override
        public boolean willChangeBounds() {
            return true;
        }

    }

}
