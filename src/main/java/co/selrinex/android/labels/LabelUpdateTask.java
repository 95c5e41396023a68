/*
 * Saves changes to one label in the background and posts an update-type LabelsOperation with the
 * result, the failed flag, notify and the label's id.
 */
package co.selrinex.android.labels;

import android.content.Context;
import android.os.AsyncTask;

import co.selrinex.android.operation.LabelsOperation;
import co.selrinex.android.operation.LabelsOperationType;
import co.selrinex.android.model.Label;
import co.selrinex.android.backup.DatabaseManager;
import co.selrinex.android.data.AttachmentDaoException;

import de.greenrobot.event.EventBus;

public class LabelUpdateTask extends AsyncTask<Label, Void, Boolean> {

    private Context context;
    private boolean notify;
    /**
     * True only when updateLabel returned -1. A thrown exception leaves both this and the result
     * false.
     */
    private boolean failed;
    /**
     * Taken from the label itself, not from the repository's return value.
     */
    private long labelId;


    public LabelUpdateTask(Context context, boolean notify) {
        failed = false;
        this.context = context.getApplicationContext();
        this.notify = notify;
    }

    @Override
    protected Boolean doInBackground(Label... params) {
        boolean result = false;
        DatabaseManager manager = DatabaseManager.getInstance(context);
        // Read before the update so the posted id is set even when updateLabel throws.
        labelId = params[0].getEntryId();
        try {
            long updateResult = manager.getLabelRepository().updateLabel(params[0]);
            // A return of -1 marks failure; any other value counts as success.
            if (updateResult == -1) {
                failed = true;
            } else {
                result = true;
            }
        } catch (AttachmentDaoException e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        LabelsOperation operationResult = new LabelsOperation(LabelsOperationType.LABELS_OPERATION_TYPE_UPDATE, aBoolean, failed, notify, labelId);
        EventBus.getDefault().post(operationResult);
    }
}
