/*
 * Shows a grid of color swatches loaded from a resource array and reports the tapped color to an
 * OnColorSelectedListener. Every constructor runs init, which builds ColorsAdapter from resources,
 * reads the shared button text and attaches a ColorItemClickListener. That listener reads the
 * package-private listener and adapter fields directly.
 */
package co.selrinex.android.ui.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import co.selrinex.android.R;
import co.selrinex.android.ui.helpers.UiUtils;

public class ColorsGridView extends GridView {

    /**
     * Package-private so ColorItemClickListener can read it. While it is null, taps are ignored.
     */
    OnColorSelectedListener listener = null;

    public ColorsGridView(Context context) {
        super(context);
        init(context);
    }

    public void setListener(OnColorSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * Package-private for ColorItemClickListener, which maps a tapped position to its color
     * through it.
     */
    ColorsAdapter adapter = null;
    private String buttonText = null;

    private void init(Context context) {
        final Resources resources = context.getResources();
        adapter = new ColorsAdapter(resources);
        setAdapter(adapter);
        buttonText = resources.getString(R.string.color_button_text);
        setOnItemClickListener(new ColorItemClickListener(this));
    }

    public ColorsGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ColorsGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ColorsGridView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        init(context);
    }

    class ColorsAdapter extends BaseAdapter {

        private final int itemSize;
        private final int[] colors;

        @Override
        public int getCount() {
            return colors.length;
        }

        @Override
        public Object getItem(int i) {
            return colors[i];
        }

        @Override
        public long getItemId(int i) {
            // The id is the color value itself, so two equal colors in the array share one id.
            return colors[i];
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // Inflation and the label happen only for new views. Recycled views keep their label,
            // and background, oval style and text color are applied again for each position.
            if (view == null) {
                LayoutInflater layoutInflater = LayoutInflater.from(getContext());
                TextView textView = (TextView) layoutInflater.inflate(R.layout.colors_grid_item, viewGroup, false);
                textView.setText(buttonText);
                view = textView;
            }

            view.setBackgroundColor(colors[i]);
            UiUtils.applyOvalStyle(view, colors[i]);
            ((TextView) view).setTextColor(UiUtils.contrastingColor(colors[i]));
            return view;
        }

        private ColorsAdapter(Resources r) {
            TypedArray colorsArray = r.obtainTypedArray(R.array.colors_array);
            colors = new int[colorsArray.length()];
            for (int i = 0; i < colorsArray.length(); i++) {
                // An entry that cannot be read as a color becomes 0.
                colors[i] = colorsArray.getColor(i, 0);
            }
            // The TypedArray is recycled only after every color has been copied into the plain int
            // array.
            colorsArray.recycle();
            itemSize = UiUtils.dpToPixels(r, 40);
        }
    }

    public interface OnColorSelectedListener {
        void onColorSelected(int color);
    }

}
