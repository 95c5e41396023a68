package co.selrinex.android.ui.adapters;

import androidx.collection.ArrayMap;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import java.util.List;

/**
 * Use this class to separate the adapter into sections. Section headers are bound through
 * {@link #bindSectionHeader}, the items of a section through {@link #bindChildViewHolder}.
 */
public abstract class SectionedAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    private boolean showEmptySections;
    /**
     * used as map : header_position (key) -> section_index (value)
     */
    private final ArrayMap<Integer, Integer> sectionPositions = new ArrayMap<Integer, Integer>();

    /**
     * Final so that subclasses bind through bindSectionHeader and bindChildViewHolder.
     * RecyclerView's default payload version delegates to the two-argument overload below.
     */
    @Deprecated
    @Override
    public final void onBindViewHolder(VH holder, int position, List<Object> payloads) {
        super.onBindViewHolder(holder, position, payloads);
    }

    @Deprecated
    @Override
    public final void onBindViewHolder(VH holder, int position) {
        final StaggeredGridLayoutManager.LayoutParams layoutParams;
        // Grid params are replaced by staggered-grid params (full width, wrap content) so that the
        // full-span flag below can be applied.
        if (holder.itemView.getLayoutParams() instanceof GridLayoutManager.LayoutParams) {
            layoutParams = new StaggeredGridLayoutManager.LayoutParams(
                    GridLayoutManager.LayoutParams.MATCH_PARENT, GridLayoutManager.LayoutParams.WRAP_CONTENT);
        } else if (holder.itemView.getLayoutParams() instanceof StaggeredGridLayoutManager.LayoutParams) {
            layoutParams = (StaggeredGridLayoutManager.LayoutParams) holder.itemView.getLayoutParams();
        } else {
            layoutParams = null;
        }
        if (isSectionHeader(position)) {
            if (layoutParams != null) {
                // Headers span every column; children occupy a single column.
                layoutParams.setFullSpan(true);
            }
            bindSectionHeader(holder, sectionPositions.get(position));
        } else {
            if (layoutParams != null) {
                layoutParams.setFullSpan(false);
            }
            final int[] extractedSectionInfo = findSectionForPosition(position);
            final int section = extractedSectionInfo[0];
            final int relativePosition = extractedSectionInfo[1];
            // Subtracts the headers shown up to and including this one. Example: with counts 2 and 3,
            // position 5 is in section 1 and index 1, and its adjusted position is 5 - 2 = 3.
            final int adjustedPosition = position - (sectionPositions.indexOfKey(position - relativePosition - 1) + 1);
            bindChildViewHolder(holder, section, relativePosition, adjustedPosition);
        }
        if (layoutParams != null) {
            holder.itemView.setLayoutParams(layoutParams);
        }
    }

    public abstract void bindChildViewHolder(VH holder, int section, int relativePosition, int adjustedPosition);

    public abstract void bindSectionHeader(VH holder, int sectionPosition);

    /**
     * Override to return the item view type for the item in the section.
     */
    public int getChildItemViewType(int section, int relativePosition, int adjustedPosition) {
        return -1;
    }

    /**
     * Override to return the view type for the section header at the given position.
     *
     * @return A negative, non-zero integer.
     */
    public int getSectionHeaderType(int sectionIndex) {
        // The default -2 differs from the default child type -1, so headers and children get
        // separate holders.
        return -2;
    }

    /**
     * Returns number of sections in the adapter.
     */
    public abstract int getSectionCount();

    /**
     * Returns number of items in the section of given id.
     */
    public abstract int getItemCountInSection(int section);

    /**
     * Besides counting, this rebuilds the header-position map that isSectionHeader,
     * getItemViewType and binding read. Those calls see only the state from the last count.
     */
    @Override
    public final int getItemCount() {
        sectionPositions.clear();
        int sum = 0;
        for (int i = 0; i < getSectionCount(); ++i) {
            final int elements = getItemCountInSection(i);
            // Empty sections are skipped unless showEmptySections is set. Example: counts 2, 0 and
            // 3 give headers at 0 and 3 and a total of 7.
            if (showEmptySections || elements > 0) {
                sectionPositions.put(sum, i);
                sum += elements + 1;
            }
        }
        return sum;
    }

    public final boolean isSectionHeader(final int adapterPosition) {
        return sectionPositions.get(Integer.valueOf(adapterPosition)) != null;
    }

    @Deprecated
    @Override
    public final int getItemViewType(int position) {
        if (isSectionHeader(position)) {
            return getSectionHeaderType(sectionPositions.get(position));
        } else {
            final int[] extractedSectionInfo = findSectionForPosition(position);
            final int section = extractedSectionInfo[0];
            final int indexInSection = extractedSectionInfo[1];
            final int adjustedPosition = position - (sectionPositions.indexOfKey(position - indexInSection - 1) + 1);

            return getChildItemViewType(section, indexInSection, adjustedPosition);
        }
    }

    /**
     * Given an adapter position, returns [sectionIndex, indexInSection]
     */
    private int[] findSectionForPosition(final int adapterPosition) {
        synchronized (sectionPositions) {
            int containingSectionPosition = -1;
            // This relies on ArrayMap keeping its keys ordered by hash; an Integer's hash is its
            // value, so header positions come out ascending and the scan stops past the target.
            for (final Integer sectionPosition : sectionPositions.keySet()) {
                if (adapterPosition > sectionPosition) {
                    containingSectionPosition = sectionPosition;
                } else {
                    break;
                }
            }
            // Example: headers at 0 and 3, position 5, gives header 3, so the result is section 1
            // and index 5 - 3 - 1 = 1.
            final int indexInSection = adapterPosition - containingSectionPosition - 1;
            return new int[]{sectionPositions.get(containingSectionPosition), indexInSection};
        }
    }
}
