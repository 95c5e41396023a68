/*
 * Implements LabelGateway as a lazily created single instance. Create, update, delete and move
 * each start a new AsyncTask, so they return at once and report through the events those tasks
 * post. The two lookups query the label store on the calling thread instead. They return null when
 * the store throws AttachmentDaoException.
 */
package co.selrinex.android.labels;

import android.content.Context;

import co.selrinex.android.model.Label;
import co.selrinex.android.backup.DatabaseManager;
import co.selrinex.android.data.AttachmentDaoException;
import co.selrinex.android.data.LabelStore;

import java.util.List;

public class LabelManager implements LabelGateway {
    private static LabelManager instance;

    private LabelManager() {}

    public static LabelManager getInstance() {
        if (instance == null) {
            instance = new LabelManager();
        }

        return instance;
    }

    public void updateLabel(Context context, boolean notify, Label label) {
        LabelUpdateTask updateTask = new LabelUpdateTask(context, notify);
        updateTask.execute(label);
    }

    public void deleteLabels(Context context, List<Long> ids) {
        LabelDeleteTask.LabelDeleteParams params = new LabelDeleteTask.LabelDeleteParams(ids);
        // Deletes always notify. The flag is fixed to true because the interface method takes no
        // notify argument.
        LabelDeleteTask deleteTask = new LabelDeleteTask(context, true);
        deleteTask.execute(params);
    }

    public void createLabel(Context context, boolean notify, Label label) {
        LabelCreateTask createTask = new LabelCreateTask(context, notify);
        createTask.execute(label);
    }

    public void moveLabel(Context context, int fromPosition, int toPosition) {
        LabelReorderTask orderTask = new LabelReorderTask(context, fromPosition, toPosition);
        // The task reads no execute arguments; the positions travel in its constructor.
        orderTask.execute(null, null);
    }

    public List<Label> getAllLabels(Context context) {
        // Reads the database synchronously on the caller's thread, unlike the create, update,
        // delete and move operations.
        DatabaseManager manager = DatabaseManager.getInstance(context.getApplicationContext());
        List<Label> labels = null;
        LabelStore store = manager.getLabelRepository();

        try {
            labels = store.getAllLabels();
        } catch(AttachmentDaoException sqe) {
            sqe.printStackTrace();
            labels = null;
        }

        return labels;
    }

    /**
     * Same null-on-error rule as getAllLabels. The ids go to the store as given.
     */
    public List<Label> getLabelsByIds(Context context, List<Long> labelIds) {
        DatabaseManager manager = DatabaseManager.getInstance(context.getApplicationContext());
        List<Label> labels = null;
        LabelStore store = manager.getLabelRepository();
        try {
            labels = store.getLabelsByIds(labelIds);
        } catch(AttachmentDaoException sqe) {
            sqe.printStackTrace();
            labels = null;
        }

        return labels;
    }
}
