/*
 * Runs database backups and restores, each only when WRITE_EXTERNAL_STORAGE is granted, and lists
 * existing backup files. The shared instance runs the automatic backup directly on the caller's
 * thread. executeBackup and executeRestore run BackupTask and RestoreTask in the background and
 * report through listeners from onPostExecute. ListBackupFilesTask sorts the listed backups into
 * internal and external groups of a BackupFileList. Backup targets are chosen by a bit mask in
 * which only bit 0, local storage, is acted on.
 */
package co.selrinex.android.storage;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.AsyncTask;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import co.selrinex.android.core.AttachmentStorage;
import co.selrinex.android.preferences.AppPreferences;
import co.selrinex.android.util.FileUtils;
import co.selrinex.android.backup.BackupManager;
import co.selrinex.android.backup.DatabaseManager;
import co.selrinex.android.engine.reminders.RemindersManager;
import co.selrinex.android.engine.reminders.RemindersService2;
import co.selrinex.android.ui.dialogs.BackupPermissionRationaleDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class BackupRestoreManager {
    private static BackupRestoreManager instance;

    public static synchronized BackupRestoreManager getInstance() {
        if (instance == null) {
            instance = new BackupRestoreManager();
        }

        return instance;
    }

    /**
     * The mask stays 0 when automatic local-storage backup is off, and performBackup then does
     * nothing. Runs on the caller's thread with clearName and internal both true.
     */
    public void startBackup(Context context) {
        AppPreferences preferences = AppPreferences.getInstance();
        int mask = 0;
        if (preferences.isAutomaticBackupLocalStorage()) {
            // bit 0 selects the local storage backup
            mask |= 1;
        }
        performBackup(context, mask, true, true);
    }

    /**
     * Shows the rationale dialog only when automatic local backup is on and the permission check
     * returns DENIED; any other answer counts as permitted.
     */
    public void showPermissionDialogIfNeeded(FragmentActivity activity) {
        AppPreferences preferences = AppPreferences.getInstance();
        if (preferences.isAutomaticBackupLocalStorage()) {
            boolean permited = (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_DENIED);
            if (!permited) {
                BackupPermissionRationaleDialog fragment = new BackupPermissionRationaleDialog();
                fragment.show(activity.getSupportFragmentManager(), "BACKUP_LOCAL_STORAGE_PERMISSION_LACKING_DIALOG");
            }
        }
    }

    public boolean hasStoragePermission(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Returns 1 only when bit 0 is set, the permission is granted and the backup manager reports
     * OK. Every other case returns 0; for example, mask 1 without the permission gives 0.
     */
    private int performBackup(Context context, int mask, boolean clearName, boolean internal) {
        int ret = 0;
        // bit 0 selects the local storage backup
        if ((mask & 1) != 0) {
            if(ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                DatabaseManager dbManager = DatabaseManager.getInstance(context);
                if (dbManager.getBackupManager().backupDatabase(context, clearName, internal) == FileUtils.FileOperationResult.FILE_OPERATION_RESULT_OK) {
                    ret = 1;
                }
            }
        }
        return ret;
    }

    public boolean isBackupEnabled() {
        boolean ret = false;
        AppPreferences preferences = AppPreferences.getInstance();
        ret = preferences.isAutomaticBackupLocalStorage();
        return ret;
    }

    /**
     * Runs performBackup off the main thread with clearName false. The listener gets the 0 or 1
     * status on the main thread.
     */
    public void executeBackup(Context context, int mask, boolean internal, BackupProgressListener listener) {
        BackupTask task = new BackupTask(context, internal, listener);
        task.execute(mask);
    }

    public void executeRestore(Context context, String fileUri, BackupListener listener) {
        RestoreTask task = new RestoreTask(context, listener);
        task.execute(fileUri);
    }

    public static class ListBackupFilesTask extends AsyncTask<Context, Void, BackupFileList> {
        private BackupListener callback;
        private boolean permissionGranted;
        public ListBackupFilesTask(BackupListener callback) {
            this.callback = callback;
            permissionGranted = true;
        }

        @Override
        protected BackupFileList doInBackground(Context... contexts) {
            Context context = contexts[0];
            BackupFileList files = new BackupFileList();
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                BackupManager manager = DatabaseManager.getInstance(contexts[0]).getBackupManager();
                List<File> bkp = new ArrayList<>();
                // listBackups fills bkp and returns a limit index. Files at indexes up to and
                // including the limit are filed as internal and the rest as external, so a limit
                // of 1 with four files gives two of each.
                int limit = manager.listBackups(bkp);

                for (int i = 0; i < bkp.size(); i++) {
                    files.addFile(i <= limit, bkp.get(i));
                }

            } else {
                // Without the permission the list stays empty and the callback is told so through
                // permissionGranted.
                permissionGranted = false;
            }
            return files;
        }

        @Override
        protected void onPostExecute(BackupFileList backupFileList) {
            super.onPostExecute(backupFileList);
            callback.onFilesListed(backupFileList, permissionGranted);
        }
    }

    /**
     * Holds two lists filled in the order files are added. getFiles returns the list itself for
     * the chosen group.
     */
    public static class BackupFileList {
        public List<File> getFiles(boolean  internal) {
            return internal ? internalFiles : externalFiles;
        }

        public void addFile(boolean internal, File file) {
            if (internal) {
                internalFiles.add(file);
            } else {
                externalFiles.add(file);
            }
        }

        public int getFileCount() {
            return internalFiles.size() + externalFiles.size();
        }

        private List<File> internalFiles = new ArrayList<>();
        private List<File> externalFiles = new ArrayList<>();
    }

    private static class BackupTask extends AsyncTask<Integer, Void, Integer> {
        private Context context;
        private BackupProgressListener listener;
        /**
         * Passed on to performBackup as its internal argument.
         */
        private boolean flag;

        public BackupTask(Context context, boolean flag, BackupProgressListener listener) {
            this.context = context;
            this.listener = listener;
            this.flag = flag;
        }

        @Override
        protected Integer doInBackground(Integer... params) {
            return BackupRestoreManager.getInstance().performBackup(context, params[0], false, flag);
        }

        @Override
        protected void onPostExecute(Integer integer) {
            super.onPostExecute(integer);
            listener.onBackupFinished(integer);
        }
    }

    private static class RestoreTask extends AsyncTask<String, Void, Boolean> {
        private Context context;
        private BackupListener listener;

        public RestoreTask(Context context, BackupListener listener) {
            this.context = context;
            this.listener = listener;
        }

        @Override
        protected Boolean doInBackground(String... files) {
            boolean restored = false;

            if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                DatabaseManager dbManager = DatabaseManager.getInstance(context);
                RemindersManager.INSTANCE.cancelAllNotifications(context);
                BackupManager.RestoreResult result = dbManager.getBackupManager().restoreDatabase(context, files[0],
                        AttachmentStorage.getAttachmentsPath());
                if (result == BackupManager.RestoreResult.RESTORE_RESULT_OK) {
                    restored = true;
                }
                RemindersService2.syncEvents(context);
            }

            return restored;
        }

        @Override
        protected void onPostExecute(Boolean restored) {
            super.onPostExecute(restored);
            listener.onRestoreFinished(restored);
        }
    }

    /**
     * Receives the 0 or 1 status from performBackup.
     */
    public interface BackupProgressListener {
        void onBackupFinished(int status);
    }

    /**
     * onFilesListed gets an empty list and false when the storage permission is missing.
     * onRestoreFinished gets the restore outcome.
     */
    public interface BackupListener {
        void onFilesListed(BackupFileList fileList, boolean permissionGranted);
        void onRestoreFinished(boolean result);
    }
}
