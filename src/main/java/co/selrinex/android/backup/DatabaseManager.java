/*
 * Owns the single open connection to the app's planit.db SQLite database and the data stores built
 * on it, and hands them out through one process-wide instance. getInstance creates that instance
 * lazily. reset drops it and marks a restore in progress, so getInstance callers wait; reopen then
 * builds a fresh manager, publishes it and ends the wait. All stores share one connection and one
 * RowIdGenerator, so each table's ids come from a single counter. Static helpers copy the database
 * file to app-specific external storage and map row ids back to item types.
 */
package co.selrinex.android.backup;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import co.selrinex.android.core.ItemType;
import co.selrinex.android.util.FileUtils;
import co.selrinex.android.util.FileUtils.FileOperationResult;
import co.selrinex.android.data.AttachmentDao;
import co.selrinex.android.data.AttachmentStore;
import co.selrinex.android.data.EventDao;
import co.selrinex.android.data.ItemDao;
import co.selrinex.android.data.ItemOperationsImpl;
import co.selrinex.android.data.ProjectPriorityUpdater;
import co.selrinex.android.data.LabelStore;
import co.selrinex.android.data.SqliteLabelStore;
import co.selrinex.android.data.ItemStore2;
import co.selrinex.android.data.MemoDataSourceImpl;
import co.selrinex.android.data.ProjectDataSource;
import co.selrinex.android.data.ProjectDataSourceImpl;
import co.selrinex.android.data.ProjectExtendedItemsTable;
import co.selrinex.android.data.RelationsTable;
import co.selrinex.android.data.TaskDataSource;
import co.selrinex.android.data.TaskDataSourceImpl;

import java.io.File;

public class DatabaseManager {
    /**
     * Outcome of a backup. backupToExternalStorage returns one of these, and toBackupResult turns
     * the file copy's result into OK or one of the last three error codes.
     */
    public enum BackupResult {
        BACKUP_RESTORE_DB_TO_FROM_EXTERNAL_STORAGE_RESULT_OK,
        BACKUP_RESTORE_DB_TO_FROM_EXTERNAL_STORAGE_RESULT_EXTERNAL_STORAGE_NOT_MOUNTED,
        BACKUP_RESTORE_DB_TO_FROM_EXTERNAL_STORAGE_RESULT_COULDNT_GET_EXT_DIR,
        BACKUP_RESTORE_DB_TO_FROM_EXTERNAL_STORAGE_RESULT_ERROR_CREATING_OUTPUT_FILE,
        BACKUP_RESTORE_DB_TO_FROM_EXTERNAL_STORAGE_RESULT_ERROR_OPENING_DATABASE_FILE,
        BACKUP_RESTORE_DB_TO_FROM_EXTERNAL_STORAGE_RESULT_ERROR_COPYING_DATABASE_FILE
    }

    /**
     * getInstance reads this on its fast path without a lock, so it is volatile to make a newly
     * built manager visible to other threads.
     */
    private static volatile DatabaseManager instance = null;
    /**
     * True from reset until reopen. While it is set, getInstance neither creates a manager nor
     * returns.
     */
    private static volatile boolean restoring = false;
    private SQLiteDatabase database;

    private String sqliteVersion="";
    /**
     * Set only by checkSqliteVersion, and it stays false unless the reported SQLite version passes
     * that method's check.
     */
    private boolean walSupported = false;

    private EventDao eventRepository;
    private RelationsTable relationsRepository;
    private AttachmentDao attachmentRepository;
    private SqliteLabelStore labelRepository;
    private ProjectExtendedItemsTable projectExtendedItems;
    private ProjectDataSourceImpl projectRepository;
    private TaskDataSourceImpl taskRepository;
    private MemoDataSourceImpl memoRepository;
    private ItemOperationsImpl itemOperations;
    private ProjectPriorityUpdater projectPriorityUpdater;

    /**
     * Opens planit.db at schema version 3 through SQLiteAssetHelper, which supplies the database
     * from the app's assets and runs its upgrades.
     */
    private static class DatabaseHelper extends com.readystatesoftware.sqliteasset.SQLiteAssetHelper {
        public DatabaseHelper(Context context) {
            super(context, "planit.db", null, 3);
        }

        @Override
        public void onOpen(SQLiteDatabase db) {
            // disableWriteAheadLogging exists only from API 16, so older devices skip the call.
            if (android.os.Build.VERSION.SDK_INT >= 16) {
                db.disableWriteAheadLogging();
            }
            super.onOpen(db);
            // SQLite leaves foreign key enforcement off by default on each connection, so it is
            // switched on at every open.
            db.execSQL("PRAGMA foreign_keys=ON;");
        }

        @Override
        public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
            database.execSQL("PRAGMA foreign_keys=ON;");
            super.onUpgrade(database, oldVersion, newVersion);
        }
    }

    // Blocks while a restore is in progress, then returns the (possibly new) instance.
    public static DatabaseManager getInstance(Context context) {
        // Loops because a waiter wakes after reopen and must re-read instance. The method leaves
        // only by returning a non-null manager.
        while (true) {
            DatabaseManager dbm = instance;
            if (dbm != null) {
                return dbm;
            }
            // Second check under the class lock, which reset and reopen also hold. Two callers
            // cannot both build a manager, and none is built while restoring.
            synchronized (DatabaseManager.class) {
                if (instance == null && !restoring) {
                    instance = new DatabaseManager(context);
                }
            }
            // Polls every 100 ms. An interrupt is printed and the wait goes on, with the thread's
            // interrupt status cleared by the catch.
            while (restoring) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Stores are built in dependency order. Later constructors take the earlier stores, and
     * projectPriorityUpdater must exist before projectRepository.
     */
    private void initialize(Context context) {
        database = new DatabaseHelper(context).getWritableDatabase();
        // RowIdGenerator below reads a max id from labels_filter, so this temp table must exist
        // first. A TEMP table lives only on this connection, and IF NOT EXISTS makes repeating the
        // statement harmless.
        database.execSQL("CREATE TEMP TABLE IF NOT EXISTS labels_filter(_id INTEGER PRIMARY KEY, label_id INTEGER DEFAULT -1)");

        // One generator is shared by all stores, so two stores never hand out the same id for a
        // table.
        RowIdGenerator rowIdGenerator = new RowIdGenerator(database);

        attachmentRepository = new AttachmentDao(database, rowIdGenerator);
        labelRepository = new SqliteLabelStore(database, rowIdGenerator);
        eventRepository = new EventDao(database, rowIdGenerator);
        projectExtendedItems = new ProjectExtendedItemsTable(database, rowIdGenerator);
        relationsRepository = new RelationsTable(database);
        memoRepository = new MemoDataSourceImpl(database, rowIdGenerator, attachmentRepository, labelRepository);
        taskRepository = new TaskDataSourceImpl(database, rowIdGenerator, attachmentRepository, labelRepository, eventRepository, projectExtendedItems, relationsRepository);
        projectPriorityUpdater = new ProjectPriorityUpdater(database);
        projectRepository = new ProjectDataSourceImpl(database, rowIdGenerator, attachmentRepository, labelRepository, eventRepository, projectExtendedItems, projectPriorityUpdater);
        itemOperations = new ItemOperationsImpl(database, rowIdGenerator, attachmentRepository, labelRepository, eventRepository, projectExtendedItems, relationsRepository);

        checkSqliteVersion();
        database.execSQL("CREATE TEMP TABLE IF NOT EXISTS labels_filter(_id INTEGER PRIMARY KEY, label_id INTEGER DEFAULT -1)");
    }

    /**
     * After this call no caller gets a manager until reopen(). getMemoRepository() on a
     * manager obtained earlier then throws.
     */
    public static synchronized void reset() {
        instance = null;
        restoring = true;
    }

    private void checkSqliteVersion() {
        Cursor cursor = null;

        try {
            // Each returned row is appended to sqliteVersion. An empty result leaves it empty, and
            // the split below treats that as too short.
            cursor = database.rawQuery("select sqlite_version() AS sqlite_version",null);
            if (cursor != null && cursor.getCount() > 0){
                while (cursor.moveToNext()){
                    sqliteVersion += cursor.getString(0);
                }
            }
        } catch (Exception e){
            // Any query failure replaces the version with 3.6.22, which fails the check below.
            sqliteVersion = "3.6.22";
        } finally {
            if (cursor != null)
                cursor.close();
        }

        String[] split = sqliteVersion.split("\\.");
        int[] splitInt = new int[split.length];
        if (split.length < 3) {
            splitInt = new int[] { 3, 6, 22 };
        } else {
            try {
                for (int i = 0; i < split.length; i++) {
                    splitInt[i] = Integer.parseInt(split[i]);
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
                splitInt = new int[] {3, 6, 22};
            }
        }

        // enabled from SQLite 3.8.3 on
        if (!(splitInt[0] < 4 &&
                ((splitInt[1] <= 8 && splitInt[1] < 8) || splitInt[1] <= 8
                        && splitInt[2] < 3))) {
            // Example: 3.8.3 gives 3<4 with both inner clauses false (8<8 and 3<3), so the flag is
            // set. 3.7.17 gives 7<8, so the flag stays false.
            walSupported = true;
        }
    }

    public BackupManager getBackupManager() {
        // Builds a new BackupManager on the shared connection at each call.
        return new BackupManager(database);
    }

    public CleanupTask getDeletedItemsCleaner() {
        // Builds a new cleaner at each call, wired to the same stores this manager owns.
        return new DeletedItemsCleaner(database, memoRepository, attachmentRepository, projectExtendedItems, relationsRepository);
    }

    public AttachmentStore getEventDao() {
        return eventRepository;
    }

    public LabelStore getLabelRepository() {
        return labelRepository;
    }

    public ItemStore2 getMemoRepository() {
        if (instance == null)
            throw new IllegalStateException();
        return memoRepository;
    }

    public ProjectDataSource getProjectRepository(){
        return projectRepository;
    }

    public TaskDataSource getTaskRepository() {
        return taskRepository;
    }

    public boolean isWalSupported() {
        return walSupported;
    }

    public synchronized static void reopen(Context context, String labelsFilter) {
        // Builds the replacement completely before publishing it, so getInstance never hands out a
        // half-initialized manager.
        DatabaseManager manager = new DatabaseManager(context);
        // clearByQuery runs with labelsFilter before the new manager becomes visible to any other
        // caller.
        manager.getAttachmentRepository().clearByQuery(labelsFilter);
        // instance is set before restoring is cleared, so a waiter that leaves its sleep loop
        // finds the new manager on its next read.
        instance = manager;
        restoring = false;
    }

    private DatabaseManager(Context context) {
        initialize(context);
    }

    public ItemDao getItemOperations() {
        return itemOperations;
    }


    private static BackupResult toBackupResult(FileOperationResult result) {
        // Maps the copy's four named outcomes to the matching backup codes.
        switch (result) {
            case FILE_OPERATION_RESULT_OK:
                return BackupResult.BACKUP_RESTORE_DB_TO_FROM_EXTERNAL_STORAGE_RESULT_OK;
            case FILE_OPERATION_RESULT_ERROR_CREATING_DESTINATION_FILE:
                return BackupResult.BACKUP_RESTORE_DB_TO_FROM_EXTERNAL_STORAGE_RESULT_ERROR_CREATING_OUTPUT_FILE;
            case FILE_OPERATION_RESULT_ERROR_OPENING_SOURCE_FILE:
                return BackupResult.BACKUP_RESTORE_DB_TO_FROM_EXTERNAL_STORAGE_RESULT_ERROR_OPENING_DATABASE_FILE;
            case FILE_OPERATION_RESULT_ERROR_COPYING:
                return BackupResult.BACKUP_RESTORE_DB_TO_FROM_EXTERNAL_STORAGE_RESULT_ERROR_COPYING_DATABASE_FILE;
            default:
                return BackupResult.BACKUP_RESTORE_DB_TO_FROM_EXTERNAL_STORAGE_RESULT_OK;
        }
    }

    public AttachmentDao getAttachmentRepository() {
        return attachmentRepository;
    }

    /**
     * Static, so it works without an open manager. It copies dataDir/databases/planit.db into the
     * app's external files directory. outputFileName is appended to, not cleared, and gets the
     * target path once the directory is known: tag "_old" gives <dir>/planit.db_old, and a null
     * tag gives <dir>/planit.db.
     */
    public static BackupResult backupToExternalStorage(Context context, String tag, StringBuilder outputFileName) {
        BackupResult res = BackupResult.BACKUP_RESTORE_DB_TO_FROM_EXTERNAL_STORAGE_RESULT_OK;

        // No copy is attempted unless external storage reports MEDIA_MOUNTED.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            String inputFilePath = context.getApplicationInfo().dataDir + "/databases/planit.db";

            File parentDir = context.getExternalFilesDir(null);
            // getExternalFilesDir returns null when that storage is unavailable, and
            // outputFileName is then left unchanged.
            if (parentDir == null) {
                res = BackupResult.BACKUP_RESTORE_DB_TO_FROM_EXTERNAL_STORAGE_RESULT_COULDNT_GET_EXT_DIR;
            } else {
                outputFileName.append(parentDir.getPath()).append("/").append("planit.db");
                if (tag != null) {
                    outputFileName.append(tag);
                }

                FileOperationResult res2 = FileUtils.copyFile(inputFilePath, outputFileName.toString(), false);

                res = toBackupResult(res2);
            }
        } else {
            res = BackupResult.BACKUP_RESTORE_DB_TO_FROM_EXTERNAL_STORAGE_RESULT_EXTERNAL_STORAGE_NOT_MOUNTED;
        }

        return res;
    }

    public static ItemType getEntityTypeForRowId(long rowId) {
        // The top byte of the id selects the table type: (4L<<56)+129 gives TASK. An unknown code
        // throws in fromValue, and any type other than memo, task or project throws in
        // toEntityType.
        return TableType.toEntityType(RowIdGenerator.tableTypeOf(rowId));
    }
}
