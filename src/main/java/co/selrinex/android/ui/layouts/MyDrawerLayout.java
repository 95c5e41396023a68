/*
 * A navigation drawer whose RecyclerView holds a header followed by one row for each entry in a
 * string array, with a matching icon for each row. The row that matches the current list type is
 * marked selected, and a divider is drawn under one fixed row. setup must run before the
 * toggle-related methods; it creates the drawer toggle and applies any indicator state requested
 * earlier. A row selection closes the drawers and reports the DrawerSection whose ordinal equals
 * the row index.
 */
package co.selrinex.android.ui.layouts;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.selrinex.android.R;
import co.selrinex.android.ui.ListType;

public class MyDrawerLayout extends DrawerLayout {
    private RecyclerView recyclerView = null;
    /**
     * Package-private; selectSection does nothing while this is null.
     */
    NavigationListener navigationListener = null;

    /**
     * Indexed by row position minus one; the array must not be longer than navigationIcons, which
     * bindRow indexes in step with it.
     */
    private String[] titles = null;
    private ActionBarDrawerToggle drawerToggle = null;
    /**
     * Seven entries, in the same order as titles and the DrawerSection values.
     */
    private final int[] navigationIcons = new int[] {
      R.drawable.ic_drawer_reminder,
            R.drawable.ic_drawer_label,
            R.drawable.ic_drawer_memo,
            R.drawable.ic_drawer_task,
            R.drawable.ic_drawer_project,
            R.drawable.ic_drawer_settings,
            R.drawable.ic_drawer_help
    };

    /**
     * Holds the indicator state asked for before setup creates the toggle.
     */
    private boolean pendingOpenState = false;

    public enum DrawerSection implements Parcelable {
        /**
         * Declaration order is the row order: selectSection maps row index i to values()[i].
         */
        REMINDERS, LABELS, MEMOS, TASKS, PROJECTS, SETTINGS, ABOUT_HELP;

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Only the ordinal is written; reading it back depends on CREATOR.
            dest.writeInt(ordinal());
        }

        public static final Creator<DrawerSection> CREATOR = new DrawerStateCreator();
    }

    /**
     * INVALID until setCurrentPagingMode runs, so no row starts selected.
     */
    private ListType currentSection = ListType.INVALID;

    private void loadTitles() {
        titles = getResources().getStringArray(R.array.drawer_navigation_strings);
    }

    public MyDrawerLayout(Context context) {
        super(context);
        loadTitles();
    }
    public MyDrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadTitles();
    }
    public MyDrawerLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        loadTitles();
    }

    public interface NavigationListener {
        void onSectionSelected(DrawerSection drawerSection);
        void onDrawerOpened();
        void onDrawerClosed();
    }

    public boolean isStartDrawerOpen() {
        // 8388611 is the START gravity
        return isDrawerOpen(8388611);
    }

    public void syncToggleState() {
        // drawerToggle is null until setup runs.
        drawerToggle.syncState();
    }

    /**
     * Maps a zero-based row index, with the header excluded, to a list type; indexes 5 and up get
     * INVALID.
     */
    private static ListType sectionForIndex(int index) {
        switch(index) {
            case 0:
                return ListType.REMINDERS;
            case 1:
                return ListType.LABELS;
            case 2:
                return ListType.MEMOS;
            case 3:
                return ListType.TASKS;
            case 4:
                return ListType.PROJECTS;
            default:
                return ListType.INVALID;
        }
    }

    public boolean isRowSelected(int index) {
        // Example: index 2 matches when currentSection is MEMOS; indexes above 4 never match.
        return index <= 4 && sectionForIndex(index) == currentSection;
    }

    private boolean shouldDrawDivider(View child, RecyclerView parent) {
        RecyclerView.ViewHolder viewHolder = parent.getChildViewHolder(child);
        // Adapter position 5 is the row bound to titles[4] and the project icon, since the header
        // takes position 0; a holder with no current position returns -1 and gets no divider.
        return viewHolder != null && viewHolder.getAdapterPosition() == 5;
    }

    public class DividerDecoration extends RecyclerView.ItemDecoration {
        private Drawable divider;

        public DividerDecoration(Resources resources) {
            divider = resources.getDrawable(R.drawable.line_divider);
        }

        @Override
        public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
            // The divider spans the width inside the parent's padding and starts right below the
            // child's bottom margin.
            int left = parent.getPaddingLeft();
            int right = parent.getWidth() - parent.getPaddingRight();

            int numChildren = parent.getChildCount();
            for(int i = 0; i < numChildren; i++) {
                View child = parent.getChildAt(i);
                if(shouldDrawDivider(child, parent)) {
                    RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
                    int top = child.getBottom() + params.bottomMargin;
                    // Its height is the drawable's intrinsic height.
                    int bottom = divider.getIntrinsicHeight() + top;

                    divider.setBounds(left, top, right, bottom);
                    divider.draw(c);
                }
            }
        }
    }

    /**
     * Position 0 is the header and every later position is a titled row.
     */
    class DrawerAdapter extends RecyclerView.Adapter {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Stays null only for view types that getItemViewType never returns.
            RecyclerView.ViewHolder viewHolder = null;
            if(viewType == 0) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.drawer_recycler_header, parent, false);
                viewHolder = new HeaderViewHolder(view);
            }
            else if(viewType == 1) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.drawer_recycler_row, parent, false);
                viewHolder = new RowViewHolder(view);
            }

            return viewHolder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if(position == 0) {
                ((HeaderViewHolder) holder).bindHeader();
            }
            else {
                ((RowViewHolder) holder).bindRow(position);
            }
        }

        @Override
        public int getItemCount() {
            // One extra item for the header.
            return titles.length + 1;
        }

        @Override
        public int getItemViewType(int position) {
            if(position == 0)
                return 0;    // header
            else
                return 1;    // any other
        }
    }

    public class HeaderViewHolder extends RecyclerView.ViewHolder {
        public HeaderViewHolder(View itemView) {
            super(itemView);
        }

        public void bindHeader() {

        }
    }

    public class RowViewHolder extends RecyclerView.ViewHolder {
        private TextView rowText = null;
        private ImageView rowImage = null;
        private View rowView = null;

        public RowViewHolder(View itemView) {
            super(itemView);

            rowImage = (ImageView) itemView.findViewById(R.id.row_image);
            rowText = ((TextView) itemView.findViewById(R.id.row_text));
            rowView = itemView.findViewById(R.id.drawer_recycler_row);


            // The listener is given this holder and the enclosing layout.
            rowView.setOnClickListener(new DrawerItemClickListener(this, MyDrawerLayout.this));
        }

        public void bindRow(int position) {
            // Converts the adapter position to a title and icon index by skipping the header.
            rowText.setText(titles[position - 1]);
            rowImage.setImageResource(navigationIcons[position - 1]);

            if(isRowSelected(position - 1)) {
                rowView.setSelected(true);
            }
            else {
                rowView.setSelected(false);
            }
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.addItemDecoration(new DividerDecoration(getResources()));
        // Calls setHasFixedSize because the item count depends only on the titles loaded in the
        // constructor.
        recyclerView.setHasFixedSize(true);

        DrawerAdapter adapter = new DrawerAdapter();
        recyclerView.setAdapter(adapter);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);

        setStatusBarBackgroundColor(getResources().getColor(R.color.primary_color_dark));
    }

    public void setCurrentPagingMode(ListType currentSection) {
        // Rebinding every row lets bindRow move the selected state; the views must already be
        // inflated.
        this.currentSection = currentSection;
        recyclerView.getAdapter().notifyDataSetChanged();
    }

    public void setIndicatorEnabled(boolean enabled) {
        // Before setup there is no toggle, so the value is saved for setup to apply.
        if(drawerToggle == null) {
            pendingOpenState = enabled;
        }
        else {
            drawerToggle.setDrawerIndicatorEnabled(enabled);
        }
    }

    /**
     * The index must be below the number of DrawerSection values; the drawers close before the
     * listener runs.
     */
    void selectSection(int index){
        if(navigationListener != null) {
            closeDrawers();
            navigationListener.onSectionSelected(DrawerSection.values()[index]);
        }
    }

    public boolean onToggleItemSelected(MenuItem item) {
        // Returns false when setup has not run or the indicator is off, so the item is handled
        // elsewhere.
        return drawerToggle != null && drawerToggle.isDrawerIndicatorEnabled() && drawerToggle.onOptionsItemSelected(item);
    }

    public void setup(NavigationListener navigationListener, Activity activity) {
        this.navigationListener = navigationListener;

        drawerToggle = new DrawerToggle(this, activity, this, R.string.open_drawer, R.string.close_drawer);
        setDrawerListener(drawerToggle);
        // Applies state requested through setIndicatorEnabled before the toggle existed.
        drawerToggle.setDrawerIndicatorEnabled(pendingOpenState);
    }
}
