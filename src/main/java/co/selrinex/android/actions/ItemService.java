package co.selrinex.android.actions;

import android.content.Context;

import co.selrinex.android.core.filter.CategorizedItem;
import co.selrinex.android.core.filter.DefaultItem;
import co.selrinex.android.core.filter.ItemFilter;
import co.selrinex.android.model.AdvancedItemDataBasic;
import co.selrinex.android.model.BasicItemData;
import co.selrinex.android.model.ItemList;
import co.selrinex.android.model.ReminderData;
import co.selrinex.android.core.ops.SelectionBundle;
import co.selrinex.android.core.ops.SelectionIndex;
import co.selrinex.android.core.ops.SelectionState;

import java.util.List;

/**
 * Most write operations come in pairs. The WithExtras form takes one more id list than its base
 * form.
 */
public interface ItemService {

    /**
     * This overload takes an extra itemIds list and returns a SelectionState. The other overload
     * returns a SelectionIndex.
     */
    SelectionState queryItems(Context context, List<Long> itemIds, List<Long> targetIds, List<Long> additionalIds);
    SelectionIndex queryItems(Context context, List<Long> targetIds, List<Long> additionalIds);

    List<Long> queryItemIds(Context context, long date, ItemFilter op1, ItemFilter op2, ItemFilter op3);
    List<Long> queryItemIdsByDate(Context context, DefaultItem ids1, DefaultItem ids2, DefaultItem ids3, long date);

    void removeItems(Context context, List<Long> ids);
    void moveItems(Context context, List<Long> ids, long whereId);
    void dispatchOperation(Context context, boolean emptyTrash, SelectionBundle effect, Object payload);
    /**
     * Each apply family shares this parameter order: context, singleOperation, primary, secondary,
     * then payload last.
     */
    void applyChanges(Context context, boolean singleOperation, List<Long> primary, List<Long> secondary, Object payload);
    void applyChangesWithExtras(Context context, boolean singleOperation, List<Long> primary, List<Long> secondary, List<Long> extras, Object payload);

    SelectionIndex queryItemGroups(Context context, List<Long> primary, List<Long> secondary, List<Long> tertiary);
    ItemList<BasicItemData> queryItemGroupsByDate(Context context, DefaultItem a, DefaultItem b, DefaultItem c, long date);

    void removeItemGroups(Context context, List<Long> ids);
    void dispatchGroupOperation(Context context, boolean emptyTrash, SelectionBundle info, Object payload);
    void applyGroupChanges(Context context, boolean singleOperation, List<Long> primary, List<Long> secondary, Object payload);
    void applyGroupChangesWithExtras(Context context, boolean singleOperation, List<Long> primary, List<Long> secondary, List<Long> extras, Object payload);

    SelectionIndex countItems(Context context, List<Long> groupIds, List<Long> labelIds, List<Long> statusIds);
    ItemList<AdvancedItemDataBasic> countItemsInRange(Context context, long now, ItemFilter label, ItemFilter status, ItemFilter scopeA);

    void clearItemCounts(Context context, List<Long> ids);
    void dispatchCountOperation(Context context, boolean singleOperation, SelectionBundle selection, Object payload);
    void applyCountChanges(Context context, boolean singleOperation, List<Long> primary, List<Long> secondary, Object payload);
    void applyCountChangesWithExtras(Context context, boolean singleOperation, List<Long> primary, List<Long> secondary, List<Long> extras, Object payload);

    /**
     * Among the delete methods, only this one returns results; the others return void.
     */
    ItemList<ReminderData> deleteItemsByQuery(Context context, CategorizedItem query);
    void deleteItems(Context context, List<Long> itemIds);
    void applyDeleteChanges(Context context, boolean singleOperation, List<Long> primary, List<Long> secondary, Object payload);
    void applyDeleteChangesWithExtras(Context context, boolean singleOperation, List<Long> primary, List<Long> secondary, List<Long> extras, Object payload);

    void emptyItems(Context context, List<Long> itemsToDelete);
    void applyEditChanges(Context context, boolean singleOperation, List<Long> primary, List<Long> secondary, Object payload);
    void applyEditChangesWithExtras(Context context, boolean singleOperation, List<Long> primary, List<Long> secondary, List<Long> extras, Object payload);

    List<Long> findItemsByQuery(Context context, CategorizedItem toFind);
    void finishItems(Context context, boolean singleOperation, List<Long> primary, List<Long> secondary, Object payload);
    void finishItemsWithExtras(Context context, boolean singleOperation, List<Long> primary, List<Long> secondary, List<Long> extras, Object payload);

    /**
     * These share the plain apply signature but have no WithExtras variant.
     */
    void archiveItems(Context context, boolean singleOperation, List<Long> primary, List<Long> secondary, Object payload);
    void restoreItems(Context context, boolean singleOperation, List<Long> primary, List<Long> secondary, Object payload);
    void importItems(Context context, boolean singleOperation, List<Long> primary, List<Long> secondary, Object payload);
    void exportItems(Context context, boolean singleOperation, List<Long> primary, List<Long> secondary, Object payload);
    void cancelItems(Context context, boolean singleOperation, List<Long> primary, List<Long> secondary, Object payload);
    void linkItems(Context context, boolean singleOperation, List<Long> primary, List<Long> secondary, Object payload);
    void markItems(Context context, boolean singleOperation, List<Long> primary, List<Long> secondary, Object payload);
    void notifyItems(Context context, boolean singleOperation, List<Long> primary, List<Long> secondary, Object payload);
    void openItems(Context context, boolean singleOperation, List<Long> primary, List<Long> secondary, Object payload);
}
