/*
 * Bridges SelectionManager callbacks to DetailsPagerFragment for one list type, given as a
 * ListType ordinal. Each of the four callbacks decodes typeIndex with ListType.values() and
 * forwards to the matching pager lookup or selection method.
 */
package co.selrinex.android.ui.details;

import co.selrinex.android.ui.ListType;
import co.selrinex.android.ui.selection.SelectionManager;

import java.util.List;

class ModeCallbacks implements SelectionManager.SelectionListener {
    final DetailsPagerFragment pager;
    final int typeIndex;

    ModeCallbacks(DetailsPagerFragment pager, int typeIndex) {
        this.pager = pager;
        this.typeIndex = typeIndex;
    }
    @Override
    public List<Integer> getPositionsForIds(List<Long> ids) {
        return (pager.indexesOf(ListType.values()[typeIndex], ids));
    }

    @Override
    public int getPositionForId(long id) {
        return (pager.positionOfId(ListType.values()[typeIndex], id));
    }

    @Override
    public void onSelectionChanged(long id, int index) {
        pager.selectItem(ListType.values()[typeIndex], id, index);
    }

    @Override
    public long getIdForPosition(int index) {
        return (pager.idAt(ListType.values()[typeIndex], index));
    }
}
