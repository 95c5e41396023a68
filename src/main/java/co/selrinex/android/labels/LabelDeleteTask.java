/*
 * Deletes a list of labels in the background and posts a delete-type LabelsOperation with the
 * result, notify and the requested ids. The params object is stored in doInBackground so that
 * onPostExecute can copy its labelIds into the event.
 */
package co.selrinex.android.labels;

import android.content.Context;
import android.os.AsyncTask;

import co.selrinex.android.operation.LabelsOperation;
import co.selrinex.android.operation.LabelsOperationType;
import co.selrinex.android.backup.DatabaseManager;
import co.selrinex.android.data.AttachmentDaoException;

import de.greenrobot.event.EventBus;

import java.util.List;

public class LabelDeleteTask extends AsyncTask<LabelDeleteTask.LabelDeleteParams, Void, Boolean> {

    private Context context;
    private boolean notify;
    private LabelDeleteParams params = null;

    public LabelDeleteTask(Context context, boolean notify) {
        this.context = context.getApplicationContext();
        this.notify = notify;
    }

    @Override
    protected Boolean doInBackground(LabelDeleteParams... params) {
        boolean result = false;
        DatabaseManager manager = DatabaseManager.getInstance(context);
        // Saved for onPostExecute, which runs on the main thread after this method and reads
        // labelIds from it.
        this.params = params[0];

        try {
            manager.getLabelRepository().deleteLabels(params[0].labelIds);
            result =  true;
        } catch (AttachmentDaoException e) {
            e.printStackTrace();
        }

        return result;
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        // failed is always false for deletes, so a thrown error shows only as a false result.
        LabelsOperation operationResult = new LabelsOperation(LabelsOperationType.LABELS_OPERATION_TYPE_DELETE, aBoolean, false, notify);
        // The ids are added whether or not the delete succeeded.
        operationResult.getIds().addAll(this.params.labelIds);
        EventBus.getDefault().post(operationResult);
    }

    public static class LabelDeleteParams {
        /**
         * Passed to the repository and to the event as given.
         */
        List<Long> labelIds;

        public LabelDeleteParams(List<Long> labelIds) {
            this.labelIds = labelIds;
        }
    }
}
