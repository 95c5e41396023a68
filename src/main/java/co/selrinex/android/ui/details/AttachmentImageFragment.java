/*
 * Shows one attachment image as a pager page, with a placeholder view for images that fail to
 * load. newInstance stores the page index, the start index and the image URI as arguments, and
 * onCreate reads them back. onCreateView builds a Fresco request sized to the screen, and
 * ImageLoadListener then shows either the image or the placeholder. On the start page, the
 * listener also registers StartTransitionOnDraw, which resumes the activity's postponed enter
 * transition. Taps and load results reach the host activity through AttachmentListener, and
 * getTransitionView hands back whichever view is currently on screen.
 */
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

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import co.selrinex.android.R;
import co.selrinex.android.ui.helpers.UiUtils;
import co.selrinex.android.ui.views.TranslateZoomableDraweeView;

public class AttachmentImageFragment extends Fragment {
    /**
     * Log tag shared with ImageLoadListener.
     */
    static final String TAG = "t";

    TranslateZoomableDraweeView imageView;
    View missingView;
    /**
     * Host activity, set in onAttach and cleared in onDetach; every helper class checks it for
     * null before calling it.
     */
    AttachmentListener listener;

    private int startPosition;
    private int imagePosition;
    private String imageUri;
    private boolean transitionPending;
    /**
     * Set to true by ImageLoadListener once an intermediate or final image arrives; a failed load
     * leaves it false.
     */
    boolean imageLoaded = false;

    final void registerTransitionOnDraw() {
        // Only the page the pager opened on carries the shared transition name, so only that page
        // resumes the postponed enter transition.
        if (imagePosition == startPosition) {
            // Delay the transition until the view is about to be drawn.
            imageView.getViewTreeObserver().addOnPreDrawListener(new StartTransitionOnDraw(this));
        }
    }

    public View getTransitionView() {
        View view;

        // ImageLoadListener makes exactly one of the two views visible, so whichever is VISIBLE is
        // the one the transition should use.
        if (missingView.getVisibility() == View.VISIBLE) {
            view = missingView;
        } else {
            view = imageView;
        }

        boolean visible = isVisibleWithin(getActivity().getWindow().getDecorView(), view);

        // A view with no visible part on screen can't anchor a transition, so callers get null
        // instead.
        if (!visible) {
            Log.e(TAG, "image view is not visible");
            return (null);
        }
        return (view);
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Callbacks that arrive after detach, such as a late image load or a tap, then find null
        // and skip the host.
        listener = null;
    }

    public boolean isImageLoaded() {
        return (imageLoaded);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();

        startPosition = bundle.getInt("START_POSITION_EXTRA");
        imagePosition = bundle.getInt("IMAGE_POSITION_EXTRA");
        imageUri = bundle.getString("IMAGE_URI");
        transitionPending = (savedInstanceState == null) && (startPosition == imagePosition);
    }

    /**
     * The argument keys written here must match the ones onCreate reads.
     */
    public static AttachmentImageFragment newInstance(int imagePosition, int startPosition, String imageRef) {
        AttachmentImageFragment fragment = new AttachmentImageFragment();
        Bundle args = new Bundle();

        args.putInt("IMAGE_POSITION_EXTRA", imagePosition);
        args.putInt("START_POSITION_EXTRA", startPosition);
        args.putString("IMAGE_URI", imageRef);
        fragment.setArguments(args);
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

        // Whatever getActivity() returns must implement AttachmentListener, or the cast throws
        // ClassCastException.
        listener = (AttachmentListener) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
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
                // Both views get the same name because either one may end up shown, and the
                // transition needs a match whichever it is.
                imageView.setTransitionName(getString(R.string.image_attachment_transition));
                missingView.setTransitionName(getString(R.string.image_attachment_transition));
            }
        }

        // get the size of the viewport
        Point size = UiUtils.getScreenSize(getContext());

        // prep our image request
        ImageRequestBuilder requestBuilder = ImageRequestBuilder.newBuilderWithSource(Uri.parse(imageUri));
        // Resizing to the screen size lets Fresco decode a downscaled bitmap instead of the full
        // image, so a large photo costs about a screenful of memory.
        requestBuilder.setResizeOptions(new ResizeOptions(size.x, size.y));
        ImageRequest imageRequest = requestBuilder.build();

        // basic options
        imageView.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);

        // now build a controller that can actually refresh the display of this page
        PipelineDraweeControllerBuilder controllerBuilder = Fresco.newDraweeControllerBuilder();
        controllerBuilder.setImageRequest(imageRequest);
        // Failures are not retried by tapping: ImageLoadListener shows the placeholder instead,
        // and clicks on it go to MissingFileClickListener.
        controllerBuilder.setTapToRetryEnabled(false);
        controllerBuilder.setControllerListener(new ImageLoadListener(this));
        DraweeController controller = controllerBuilder.build();

        // add the controller for the drawee view
        imageView.setController(controller);

        return (rootView);
    }

    /**
     * setToolbarHidden receives false from an image tap and true from a placeholder click;
     * onImageLoaded receives the load result.
     */
    public interface AttachmentListener {
        void setToolbarHidden(boolean isHidden);

        void onImageLoaded(boolean loadSuccessful);
    }
}
