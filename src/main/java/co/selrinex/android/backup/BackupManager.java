/*
 * Copies the live database file to a backup directory under timestamped names, lists and orders
 * those copies, deletes surplus ones and restores one over the live file. backupDatabase builds
 * the name, copies the file and, when asked, calls pruneOldBackups, which takes its sorted list
 * from listBackups and collectBackupFiles. The index of the last manual file in that list's
 * leading run is how pruning tells the two kinds apart. restoreDatabase closes the open connection
 * first and reopens through DatabaseManager before it returns, whatever the outcome.
 */
package co.selrinex.android.backup;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaScannerConnection;
import android.os.Environment;

import co.selrinex.android.PlanItApplication;
import co.selrinex.android.core.AttachmentStorage;
import co.selrinex.android.core.AttachmentStorage.StorageDirectoryType;
import co.selrinex.android.util.DateHelper;
import co.selrinex.android.util.FileUtils;
import co.selrinex.android.util.FileUtils.FileOperationResult;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * BackupManager: manages database backup and restore
 *
 * Backup files:
 * <ul>
 * <li>On each manual backup, a database backup file will be created with name planit_a_&lt;timestamp&gt;.db</li>
 * <li>Other backups create a database backup file with name planit_m_&lt;timestamp&gt;.db</li>
 * <li>Pruning keeps five manual backups and one other backup</li>
 * </ul>
 */
public class BackupManager {

    public enum RestoreResult {
        RESTORE_RESULT_OK,
        RESTORE_RESULT_STORAGE_NOT_MOUNTED,
        RESTORE_RESULT_ERROR_COPYING
    }

    private final SQLiteDatabase database;

    public BackupManager(final SQLiteDatabase db) {
        database = db;
    }

    private String getDatabasesDir(final Context context) {
        return context.getApplicationInfo().dataDir + "/databases/";
    }

    private String getDatabasePath(final Context context) {
        return getDatabasesDir(context) + "planit.db";
    }

    private String buildBackupFileName(final boolean isManualBackup) {
        // Manual backups get the planit_a_ prefix and others planit_m_; the stamp comes from
        // DateHelper.formatDateStamp with a different flag for each kind.
        return isManualBackup ? "planit_a_" + DateHelper.formatDateStamp(false) + ".db" : "planit_m_" + DateHelper.formatDateStamp(true) + ".db";
    }

    /**
     * True when planit_a_ occurs anywhere in the name, not only at its start; null gives false.
     */
    public static boolean isArchiveFileName(final String filename) {
        boolean result = false;
        if (filename != null) {
            final int index = filename.indexOf("planit_a_");
            if (index != -1) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Both prefixes are nine characters long, so one substring offset serves either kind. The
     * stamp runs from index 9 up to the last dot, which assumes the prefix starts the name and a
     * dot follows it; for planit_m_X.db the stamp is X. Null, or a name with neither prefix,
     * returns -1.
     */
    public static long parseBackupTimestamp(final String filename) {
        long result = -1;
        if (filename != null) {
            final int index1 = filename.indexOf("planit_a_");
            final int index2 = filename.indexOf("planit_m_");
            final int posLast = filename.lastIndexOf(".");
            String timeStampStr = null;
            if (index1 != -1) {
                timeStampStr = filename.substring("planit_a_".length(), posLast);
            } else if (index2 != -1) {
                timeStampStr = filename.substring("planit_a_".length(), posLast);
            }
            if (timeStampStr != null) {
                result = DateHelper.parseDateStamp(timeStampStr);
            }
        }
        return result;
    }

    public FileOperationResult backupDatabase(final Context context, final boolean isManualBackup, final boolean removeOldBackups) {
        final String sourcePath = getDatabasePath(context);
        final File backupDir = AttachmentStorage.getDirectory(StorageDirectoryType.EXTERNAL_STORAGE_DIRECTORY_TYPE_DB_BACKUP);
        final String fileName = buildBackupFileName(isManualBackup);
        File file = null;
        if (backupDir != null) {
            file = new File(backupDir, fileName);
        }
        FileOperationResult result;
        // The file copy is bracketed by beginTransaction and endTransaction on the open
        // connection, and nothing is written through it in between.
        database.beginTransaction();
        // A null backup directory yields FILE_OPERATION_RESULT_ERROR_GENERIC without any copy.
        if (file == null) {
            result = FileOperationResult.FILE_OPERATION_RESULT_ERROR_GENERIC;
        } else {
            result = FileUtils.copyFile(sourcePath, file.getPath(), true);
        }
        database.endTransaction();
        // Pruning runs only after a successful copy and only when removeOldBackups is set; the
        // kind of the new backup decides which group is pruned.
        if ((backupDir != null) && (result == FileOperationResult.FILE_OPERATION_RESULT_OK) && removeOldBackups) {
            pruneOldBackups(backupDir, isManualBackup);
        }
        return result;
    }

    /**
     * Fills outResult with the matching backup files in sorted order and returns the index of the
     * last manual backup in the leading run, or -1 when the directory is missing or no manual file
     * comes first.
     */
    public int listBackups(final List<File> outResult) {
        int lastManualIndex = -1;
        final File backupDir = AttachmentStorage.getDirectory(StorageDirectoryType.EXTERNAL_STORAGE_DIRECTORY_TYPE_DB_BACKUP);
        if (backupDir == null || !backupDir.exists()) {
            // return now, no file have been saved to the archive dir yet!
            lastManualIndex = -1;
        } else {
            lastManualIndex = collectBackupFiles(outResult, backupDir);
        }
        return lastManualIndex;
    }

    private int collectBackupFiles(final List<File> outNotSortedList, final File backupDir) {
        // Accepts planit_a_ or planit_m_ followed by three underscore-separated digit groups, any
        // further characters and a trailing db; directories are skipped.
        final Pattern pattern = Pattern.compile("planit_[am]_[0-9]+_[0-9]+_[0-9]+.*db");
        int lastManualIndex = -1;
        final File[] files = backupDir.listFiles();
        if ((files != null) && (files.length > 0)) {
            Matcher m;

            for (int i = 0; i < files.length; i++) {
                if (!files[i].isDirectory()) {
                    m = pattern.matcher(files[i].getName());
                    if (m.matches()) {
                        outNotSortedList.add(files[i]);
                    }
                }
            }
            // Only the leading run of manual files counts: the loop stops at the first non-manual
            // file, so for a sorted list a, a, m, a the result is 1.
            int i = 0;
            Collections.sort(outNotSortedList, new BackupFileComparator(this));
            for (i = 0; i < outNotSortedList.size(); i++) {
                if (isArchiveFile(outNotSortedList.get(i))) {
                    lastManualIndex = i;
                } else {
                    break;
                }
            }
        }
        return lastManualIndex;
    }

    private static boolean isArchiveFile(final File file) {
        // Index 7 is the letter right after planit_ in either prefix, so the test only holds for
        // names already matched by the pattern.
        return (file.getName().charAt(7) == 'a');
    }

    private void pruneOldBackups(final File backupDir, final boolean isManualBackup) {
        if (!backupDir.exists()) {
            // return now, no file have been saved to the archive dir yet!
            return;
        }
        final int maxWeeklyBackups = 5;
        final int monthlyBackupsToKeep = 1;
        final List<String> fileList = new ArrayList<>();
        final List<File> sortedBackupFiles = new ArrayList<>();
        final int lastManualIndex = listBackups(sortedBackupFiles);
        // For a manual backup, the first lastManualIndex - 4 files are deleted, which keeps five:
        // with seven manual files lastManualIndex is 6, and indexes 0 and 1 go.
        if (isManualBackup) {
            if (lastManualIndex >= maxWeeklyBackups) {
                for (int i = 0; i < (lastManualIndex - maxWeeklyBackups + 1); i++) {
                    final File file = sortedBackupFiles.get(i);
                    fileList.add(file.getAbsolutePath());
                    file.delete();
                }
            }
        } else {
            // Non-manual files follow the manual run, and when there is more than one, all but the
            // last are deleted: with lastManualIndex 2 and six files, indexes 3 and 4 are removed
            // and 5 is kept.
            if (lastManualIndex < sortedBackupFiles.size() - 1) { // there are non-manual backup files after the manual ones
                if (sortedBackupFiles.size() - lastManualIndex - 1 > monthlyBackupsToKeep) {
                    for (int i = lastManualIndex + 1; i < (sortedBackupFiles.size() - 1); i++) {
                        final File file = sortedBackupFiles.get(i);
                        fileList.add(file.getAbsolutePath());
                        file.delete();
                    }
                }
            }
        }
        if (fileList.size() > 0) {
            final String[] paths = fileList.toArray(new String[fileList.size()]);
            // The deleted paths are passed to the media scanner so the media store is rescanned
            // for them.
            MediaScannerConnection.scanFile(PlanItApplication.getAppContext(), paths, null, null);
        }
    }

    public RestoreResult restoreDatabase(final Context context, final String filePath, final String TABLE_NAME) {
        final Context ctx = context.getApplicationContext();
        database.close();
        DatabaseManager.reset();
        try {
            // An interrupt during the sleep is printed and the restore goes on.
            Thread.sleep(2000);
        } catch (final InterruptedException e) {
            e.printStackTrace();
        } // wait for the database to be closed by the helper
        RestoreResult result = RestoreResult.RESTORE_RESULT_OK;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            final String destPath = context.getApplicationInfo().dataDir + "/databases/" + "planit.db";
            final String destTempPath = destPath + ".tmp";
            final File destFile = new File(destPath);
            final File destTempFile = new File(destTempPath);
            // The live file is renamed to planit.db.tmp first so a failed copy can be undone by
            // renaming it back; on success the temporary file is deleted.
            if (destFile.exists()) {
                destFile.renameTo(destTempFile); // rename old database file
            }
            final FileOperationResult operationResult = FileUtils.copyFile(filePath, destPath, false);
            switch (operationResult) {
                case FILE_OPERATION_RESULT_OK: {
                    destTempFile.delete();
                    break;
                }
                case FILE_OPERATION_RESULT_ERROR_CREATING_DESTINATION_FILE:
                case FILE_OPERATION_RESULT_ERROR_COPYING:
                case FILE_OPERATION_RESULT_ERROR_OPENING_SOURCE_FILE:
                case FILE_OPERATION_RESULT_ERROR_READING_SOURCE_FILE:
                case FILE_OPERATION_RESULT_ERROR_UNSUPPORTED_ENCODING:
                case FILE_OPERATION_RESULT_ERROR_GENERIC: {
                    destTempFile.renameTo(destFile); // restore old database file
                    result = RestoreResult.RESTORE_RESULT_ERROR_COPYING;
                    break;
                }
            }
        } else {
            // When external storage is not mounted, no file is touched, but the database is still
            // reopened below.
            result = RestoreResult.RESTORE_RESULT_STORAGE_NOT_MOUNTED;
        }
        DatabaseManager.reopen(ctx, TABLE_NAME);
        return result;
    }

}
