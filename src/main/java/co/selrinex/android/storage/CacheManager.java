/*
 * Shared entry point that starts the background attachment cleanup and hands out facades. The
 * getters return LabelManager's instance as a LabelGateway, and ItemActions' instance under four
 * different interface types.
 */
package co.selrinex.android.storage;

import android.content.Context;

import co.selrinex.android.actions.ItemActions;
import co.selrinex.android.actions.ItemService;
import co.selrinex.android.actions.ItemTrashOps;
import co.selrinex.android.actions.MemoTrashOps;
import co.selrinex.android.actions.TaskTrashOps;
import co.selrinex.android.labels.LabelGateway;
import co.selrinex.android.labels.LabelManager;

public class CacheManager {
    private static CacheManager instance = null;

    private CacheManager() {
    }

    public static CacheManager getInstance() {
        if (instance == null) {
            instance = new CacheManager();
        }

        return instance;
    }

    /**
     * Each call starts a new AttachmentCleanupTask with the given context. Separate calls are not
     * merged, so two quick calls run two cleanup passes.
     */
    public void refreshCache(Context context) {
        new AttachmentCleanupTask().execute(context);
    }

    public LabelGateway getFileManager() {
        return LabelManager.getInstance();
    }

    public ItemTrashOps getCacheStore() {
        return ItemActions.getInstance();
    }

    public TaskTrashOps getCacheIndex() {
        return ItemActions.getInstance();
    }

    public MemoTrashOps getCacheReport() {
        return ItemActions.getInstance();
    }

    public ItemService getCacheMaintenance() {
        return ItemActions.getInstance();
    }

}
