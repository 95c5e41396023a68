package co.selrinex.android.ui.details;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import co.selrinex.android.R;
import co.selrinex.android.ui.helpers.UiUtils;
import co.selrinex.android.ui.views.TranslateZoomableDraweeView;

/**
 * One page of an image attachment viewer. Only the page whose imagePosition equals startPosition
 * takes part in the shared element transition.
 */
public class AttachmentImageFragment extends Fragment {
    static final String TAG = "t";

    TranslateZoomableDraweeView imageView;
    View missingView;
    AttachmentListener listener;

    private int startPosition;
    private int imagePosition;
    private String imageUri;
    private boolean transitionPending;
    boolean imageLoaded = false;

    final void registerTransitionOnDraw() {
        // Other pages never start the postponed transition. Each call adds a listener that removes
        // itself after the first pre-draw.
        if (imagePosition == startPosition) {
            // Delay the transition until the view is about to be drawn.
            imageView.getViewTreeObserver().addOnPreDrawListener(new StartTransitionOnDraw(this));
        }
    }

    public View getTransitionView() {
        View view;

        // Whichever of image or placeholder is visible is the transition view, and on the start
        // page both carry the same transition name.
        if (missingView.getVisibility() == View.VISIBLE) {
            view = missingView;
        } else {
            view = imageView;
        }

        boolean visible = isVisibleWithin(m().getWindow().getDecorView(), view);

        // Callers must handle null when the chosen view is not visible.
        if (!visible) {
            Log.e(TAG, "image view is not visible");
            return (null);
        }
        return (view);
    }

    @Override
    public void ea() {
        super.ea();

        // All users check listener for null, so callbacks stop after this.
        listener = null;
    }

    public boolean isImageLoaded() {
        return (imageLoaded);
    }

    @Override
    public void c(Bundle savedInstanceState) {
        super.c(savedInstanceState);

        Bundle bundle = r();

        startPosition = bundle.getInt("START_POSITION_EXTRA");
        imagePosition = bundle.getInt("IMAGE_POSITION_EXTRA");
        imageUri = bundle.getString("IMAGE_URI");
        // True only on first creation of the start page, never after a state restore.
        transitionPending = (savedInstanceState == null) && (startPosition == imagePosition);
    }

    /**
     * imagePosition comes before startPosition; both are ints, so swapping them compiles silently.
     */
    public static AttachmentImageFragment newInstance(int imagePosition, int startPosition, String imageRef) {
        AttachmentImageFragment fragment = new AttachmentImageFragment();
        Bundle args = new Bundle();

        args.putInt("IMAGE_POSITION_EXTRA", imagePosition);
        args.putInt("START_POSITION_EXTRA", startPosition);
        args.putString("IMAGE_URI", imageRef);
        fragment.m(args);
        return (fragment);
    }

    private static boolean isVisibleWithin(View container, View target) {
        Rect windowRect = new Rect();
        container.getHitRect(windowRect);
        return target.getLocalVisibleRect(windowRect);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Whatever m() returns must implement AttachmentListener, or the cast throws
        // ClassCastException.
        listener = (AttachmentListener) m();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.attachment_image_page, container, false);

        // init our receiver for the thumbnail
        imageView = (TranslateZoomableDraweeView) rootView.findViewById(R.id.image);

        missingView = rootView.findViewById(R.id.attachment_file_missing);

        // gotta hand our tap gesture detection to override the system default
        imageView.setTapListener(new TapGestureListener(this, imageView));

        missingView.setOnClickListener(new MissingFileClickListener(this));

        // force transitions
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Set the image names to be the same.
            if (imagePosition == startPosition) {
                imageView.setTransitionName(d(R.string.image_attachment_transition));
                missingView.setTransitionName(d(R.string.image_attachment_transition));
            }
        }

        // get the size of the viewport
        Point size = UiUtils.getScreenSize(t());

        // prep our image request
        c.a.h.m.b_2 requestBuilder = c.a.h.m.b_2.a(Uri.parse(imageUri));
        requestBuilder.a(new c.a.h.d.e_2(size.x, size.y));
        c.a.h.m.a_2 imageRequest = requestBuilder.a();

        // basic options
        imageView.getHierarchy().a(c.a.f.e.r.b_2.c_4);

        // now build a controller that can actually refresh the display of this page
        c.a.f.c.e_2 controllerBuilder = c.a.f.a.a.b_2.a();
        controllerBuilder.c(imageRequest);
        controllerBuilder.a(false);
        controllerBuilder.a(new ImageLoadListener(this));
        c.a.f.c.b_2 controller = ((c.a.f.a.a.f_2) controllerBuilder).build();

        // add the controller for the drawee view
        imageView.setController(controller);

        return (rootView);
    }

    public interface AttachmentListener {
        void setToolbarHidden(boolean isHidden);

        void onImageLoaded(boolean loadSuccessful);
    }
}
