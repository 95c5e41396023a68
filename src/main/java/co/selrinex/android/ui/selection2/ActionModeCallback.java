/*
 * Links the support action mode's lifecycle to a FabListFragment's selection state by reading and
 * writing the host's actionMode, adapter and listener fields directly. Creation records the mode
 * on the host and inflates the contextual menu. Preparation shows archive or restore items based
 * on the selection. Item clicks forward the chosen ids, and destruction clears the selection. A
 * second mode is refused while host.actionMode is set, and destruction resets it so the next
 * selection can start one.
 */
package co.selrinex.android.ui.selection2;

import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import androidx.appcompat.view.ActionMode;

import co.selrinex.android.R;

class ActionModeCallback implements ActionMode.Callback {

    private final FabListFragment host;

    ActionModeCallback(FabListFragment host) {
        this.host = host;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // Clearing the selection and nulling actionMode here is what lets onCreateActionMode
        // accept the next mode.
        host.adapter.clearSelection();
        host.actionMode = null;
        if (host.listener != null) {
            host.listener.onSelectionModeChanged(false);
        }
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        boolean dirty = false;
        boolean noneArchived = host.adapter.noneSelectedArchived();
        boolean allArchived = host.adapter.allSelectedArchived();

        // Archive is offered only when no selected item is archived.
        MenuItem item = menu.findItem(R.id.archive_entities);
        if (item != null) {
            final boolean itemVisible = item.isVisible();
            // True only when the current visibility differs from noneArchived. So setVisible is
            // called, and dirty set, only on a real change; the return value tells the framework
            // whether the menu changed.
            if (itemVisible && !noneArchived || !itemVisible && noneArchived) {
                item.setVisible(noneArchived);
                dirty = true;
            }
        }

        MenuItem restoreItem = menu.findItem(R.id.restore_entities);
        if (restoreItem != null) {
            final boolean itemVisible = restoreItem.isVisible();
            // Restore mirrors archive: it is shown only when every selected item is archived.
            if (itemVisible && !allArchived || !itemVisible && allArchived) {
                restoreItem.setVisible(allArchived);
                dirty = true;
            }
        }
        // The subclass hook is ORed in, so the framework redraws if either the built-in items or
        // the subclass changed something.
        dirty |= host.prepareContextualMenu(menu);
        return dirty;
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        // Returning false cancels the new mode, so at most one mode is recorded on the host at a
        // time.
        if (host.actionMode != null) {
            return false;
        }

        host.actionMode = mode;
        MenuInflater inflater = mode.getMenuInflater();
        host.onCreateContextualMenu(inflater, menu);

        if (host.listener != null) {
            host.listener.onSelectionModeChanged(true);
        }

        return true;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        boolean success = true;

        // Each of the three built-in ids passes the entity list and chosen ids to a different
        // listener method; the cast requires the host activity to be a ListSelectionListener,
        // which onAttach enforces.
        switch (item.getItemId()) {
            case R.id.archive_entities:
                ((ListSelectionListener) host.listener).onItemsUnselected(host.getEntityList(), host.adapter.getChosenIds());
                success = true;
                break;
            case R.id.delete_entities:
                ((ListSelectionListener) host.listener).onItemsCompleted(host.getEntityList(), host.adapter.getChosenIds());
                success = true;
                break;
            case R.id.restore_entities:
                ((ListSelectionListener) host.listener).onItemsArchived(host.getEntityList(), host.adapter.getChosenIds());
                success = true;
                break;
            default:
                // Any other id is left to the subclass; its result decides whether the mode ends.
                success = host.applyAction(item.getItemId(), host.adapter.getChosenIds());
        }

        // Finishing leads to onDestroyActionMode, which clears the selection after the action has
        // used the ids.
        if (success) {
            host.actionMode.finish();
        }

        return success;
    }

}
