/*
 * Zooms and pans a Fresco image by drawing it through one Matrix. Each touch goes to a scale
 * detector, whose onScale callback here changes the zoom, and to a gesture detector whose listener
 * pans while zoomed. The scale field tracks the total zoom held in the matrix, and pan uses it to
 * bound the translation.
 */
package co.selrinex.android.ui.views.zoomable;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.DraweeView;

/**
 * DraweeView whose image can be zoomed with two fingers (between 1x and 4x) and panned with one
 * while zoomed. Taps go to the listener set with setTapListener.
 */
public class ZoomableDraweeView extends DraweeView<GenericDraweeHierarchy>
        implements ScaleGestureDetector.OnScaleGestureListener {

    private final Matrix transform = new Matrix();
    private float scale = 1f;
    private ScaleGestureDetector scaleDetector;
    private GestureDetector tapDetector;

    public ZoomableDraweeView(Context context) {
        super(context);
        init(context);
    }

    public ZoomableDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ZoomableDraweeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public ZoomableDraweeView(Context context, GenericDraweeHierarchy hierarchy) {
        super(context);
        setHierarchy(hierarchy);
        init(context);
    }

    private void init(Context context) {
        if (!hasHierarchy()) {
            setHierarchy(new com.facebook.drawee.generic.GenericDraweeHierarchyBuilder(getResources()).build());
        }
        scaleDetector = new ScaleGestureDetector(context, this);
        setTapListener(new ZoomableGestureListener(this));
    }

    /**
     * Replaces the default panning listener too, so one-finger panning goes on only if the new
     * listener still calls pan.
     */
    public void setTapListener(GestureDetector.SimpleOnGestureListener listener) {
        tapDetector = new GestureDetector(getContext(), listener);
    }

    /**
     * Moves the zoomed image by the given distance, keeping it over the view.
     */
    void pan(float dx, float dy) {
        transform.postTranslate(dx, dy);
        float[] values = new float[9];
        transform.getValues(values);
        // At scale 2 and width 100, minX is -100, so the translation stays within [-100, 0] and
        // the content leaves no gap at an edge; at scale 1 both bounds are 0 and any shift is
        // undone.
        float minX = getWidth() * (1 - scale);
        float minY = getHeight() * (1 - scale);
        float x = Math.min(0, Math.max(minX, values[Matrix.MTRANS_X]));
        float y = Math.min(0, Math.max(minY, values[Matrix.MTRANS_Y]));
        transform.postTranslate(x - values[Matrix.MTRANS_X], y - values[Matrix.MTRANS_Y]);
        invalidate();
    }

    boolean isZoomed() {
        return scale > 1f;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Both detectors see every event; returning true keeps the rest of the gesture coming to
        // this view.
        scaleDetector.onTouchEvent(event);
        tapDetector.onTouchEvent(event);
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int saveCount = canvas.save();
        canvas.concat(transform);
        super.onDraw(canvas);
        canvas.restoreToCount(saveCount);
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        // Clamps the total zoom to 1..4 and turns it into a step: at 3.5 with a gesture factor of
        // 1.5, 5.25 is cut to 4, so the step is 4/3.5.
        float factor = Math.max(1f, Math.min(4f, scale * detector.getScaleFactor())) / scale;
        scale *= factor;
        transform.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
        // Scaling about the focus point can pull an edge inside the view; a zero pan clamps the
        // translation back.
        pan(0, 0);
        return true;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
    }
}
