/*
 * Builds a five-page introduction pager: page 0 inflates a welcome layout, and pages 1 to 4 each
 * show one drawable in a shared screenshot layout. Callers must call setup once the view exists,
 * because the adapter and listener are attached there and not in the constructors. The adapter
 * creates a fresh IntroductionPageFragment per position and configures it through setters before
 * the framework attaches it. The fragment saves those settings in its state bundle, so a copy
 * recreated by the framework without the setters can still inflate the right layout and image.
 */
package co.selrinex.android.ui.viewpager;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import co.selrinex.android.R;

public class IntroductionViewPager extends ViewPager {

    public IntroductionViewPager(Context context) {
        super(context);
    }

    public IntroductionViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Each call installs a new adapter, but addOnPageChangeListener appends to the pager's
     * listener list, so calling setup twice registers the same listener twice.
     */
    public void setup(FragmentManager fragmentManager,
                      OnPageChangeListener pageChangeListener) {
        setAdapter(new IntroductionPagerAdapter(fragmentManager));
        addOnPageChangeListener(pageChangeListener);
    }

    public class IntroductionPagerAdapter extends FragmentPagerAdapter {

        @SuppressWarnings("deprecation")
        public IntroductionPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            IntroductionPageFragment fragment = new IntroductionPageFragment();

            // resId stays 0 for position 0 and for any position outside 0..4; position 0 never
            // reads it.
            int resId = 0;
            if (position == 0) {
                fragment.setLayoutResourceId(R.layout.introduction_welcome_page_layout);
            } else if (position == 1) {
                resId = R.drawable.choose_priority;
            } else if (position == 2) {
                resId = R.drawable.tag_long_press;
            } else if (position == 3) {
                resId = R.drawable.swipe;
            } else if (position == 4) {
                resId = R.drawable.intro_drawer;
            }

            // Every non-welcome page shares one layout and FIT_CENTER scaling. For example,
            // position 3 gets the swipe drawable, the screenshot layout and FIT_CENTER.
            if (position != 0) {
                fragment.setImageResourceId(resId);
                fragment.setLayoutResourceId(R.layout.introduction_screenshot_page_layout);
                fragment.setScaleType(ImageView.ScaleType.FIT_CENTER);
            }

            return fragment;
        }

        @Override
        public int getCount() {
            // Must match the branches in getItem: positions 0 to 4.
            return 5;
        }
    }

    /**
     * Setters store values in plain fields before the fragment is attached, and
     * onSaveInstanceState copies them into the bundle. A framework-recreated instance starts with
     * zeros and recovers them in onCreateView.
     */
    public static class IntroductionPageFragment extends Fragment {

        private int imageResourceId = 0;
        private int layoutResourceId = 0;
        private final String imageResourceIdKey = "image_resource_id";
        private final String imageLayoutIdKey = "image_layout_id";

        private ImageView imageView = null;
        /**
         * The welcome page never calls setScaleType, so it keeps this FIT_XY default, although it
         * has no image to scale.
         */
        private ImageView.ScaleType scaleType = ImageView.ScaleType.FIT_XY;
        private final String scaleTypeKey = "scale_type";

        public void setScaleType(ImageView.ScaleType scaleType) {
            this.scaleType = scaleType;
        }

        @Override
        public void onSaveInstanceState(Bundle outState) {
            super.onSaveInstanceState(outState);
            outState.putInt(imageResourceIdKey, imageResourceId);
            outState.putInt(imageLayoutIdKey, layoutResourceId);
            // Stored as the enum ordinal and read back by indexing ScaleType.values(), so the enum
            // order must match between save and restore.
            outState.putInt(scaleTypeKey, scaleType.ordinal());
        }

        public void setImageResourceId(int imageResourceId) {
            this.imageResourceId = imageResourceId;
        }

        public void setLayoutResourceId(int layoutResourceId) {
            this.layoutResourceId = layoutResourceId;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {

            // The layout id must be non-zero before inflate, so a recreated fragment with a zero
            // field takes it from the bundle.
            if (layoutResourceId == 0 && savedInstanceState != null) {
                layoutResourceId = savedInstanceState.getInt(imageLayoutIdKey);
            }

            View rootView = inflater.inflate(layoutResourceId, container, false);
            if (imageResourceId == 0 && savedInstanceState != null) {
                imageResourceId = savedInstanceState.getInt(imageResourceIdKey);
            }

            // When a bundle exists, its scale type always replaces the field, even on a fresh
            // instance that was configured through the setter.
            if (savedInstanceState != null) {
                scaleType = ImageView.ScaleType.values()[savedInstanceState.getInt(scaleTypeKey)];
            }

            // An image id of 0 marks the welcome page, whose layout is used without an image.
            // findViewById returns null if the layout lacks that id, and then no image is set.
            if (imageResourceId != 0) {
                imageView = (ImageView) rootView
                        .findViewById(R.id.introduction_page_image);
                if (imageView != null) {
                    imageView.setImageResource(imageResourceId);
                    imageView.setScaleType(scaleType);
                }
            }
            return rootView;
        }
    }
}
