package co.selrinex.android.backup;

import java.io.File;
import java.util.Comparator;

/**
 * Orders backup files as BackupManager's pruning expects: every "planit_a_" file before the other
 * backups, and within each group the oldest time stamp first.
 */
class BackupFileComparator implements Comparator<File> {

    BackupFileComparator(final BackupManager manager) {
    }

    @Override
    public int compare(final File lhs, final File rhs) {
        final boolean lhsArchive = BackupManager.isArchiveFileName(lhs.getName());
        final boolean rhsArchive = BackupManager.isArchiveFileName(rhs.getName());
        if (lhsArchive != rhsArchive) {
            return lhsArchive ? -1 : 1;
        }
        return Long.compare(BackupManager.parseBackupTimestamp(lhs.getName()),
                BackupManager.parseBackupTimestamp(rhs.getName()));
    }
}
