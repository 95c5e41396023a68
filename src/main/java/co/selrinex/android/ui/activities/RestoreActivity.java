/*
 * Screen that lists backup files, asks for confirmation, restores the chosen one and reports
 * success back to its caller. The file list comes from BackupRestoreManager's listing task into
 * onFilesListed. A click opens RestoreConfirmationDialog, and its confirmation calls
 * executeRestore with this activity as the listener. onRestoreFinished then shows
 * ApproveRestoreDialog or a failure toast.
 */
package co.selrinex.android.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import co.selrinex.android.R;
import co.selrinex.android.storage.BackupRestoreManager;
import co.selrinex.android.ui.dialogs.ApproveRestoreDialog;
import co.selrinex.android.ui.dialogs.BaseThemedActivity;
import co.selrinex.android.ui.dialogs.RestoreConfirmationDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists the backups; a tapped one is restored after RestoreConfirmationDialog. Once the user has
 * seen ApproveRestoreDialog the activity ends with RESULT_OK, so MainActivity restarts itself.
 */
public class RestoreActivity extends BaseThemedActivity implements BackupRestoreManager.BackupListener,
		RestoreConfirmationDialog.RestoreListener, ApproveRestoreDialog.ApproveRestoreListener,
		AdapterView.OnItemClickListener {

	/** Matches the request code MainActivity checks in onActivityResult. */
	static final int RESTORE_REQUEST_CODE = 5480;

	/**
	 * Kept in the same order as the adapter's names, so a clicked list position indexes the
	 * matching file.
	 */
	private final List<File> backups = new ArrayList<>();
	private ArrayAdapter<String> adapter;
	private TextView emptyView;

	public static void start(Activity activity) {
		// Started for a result so that the caller receives RESULT_OK after an approved restore.
		activity.startActivityForResult(new Intent(activity, RestoreActivity.class), RESTORE_REQUEST_CODE);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_restore);
		ListView listView = (ListView) findViewById(R.id.restore_backups_list);
		emptyView = (TextView) findViewById(R.id.restore_backups_empty);
		listView.setEmptyView(emptyView);
		adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		// Dialogs that outlived recreation get this instance as their listener.
		RestoreConfirmationDialog.showWithListener(getSupportFragmentManager(), this);
		ApproveRestoreDialog.attachListener(getSupportFragmentManager(), this);
		// The result arrives in onFilesListed, which fills the list.
		new BackupRestoreManager.ListBackupFilesTask(this).execute(this);
	}

	@Override
	public void onFilesListed(BackupRestoreManager.BackupFileList fileList, boolean permissionGranted) {
		backups.clear();
		// Files from getFiles(true) come first, then those from getFiles(false).
		backups.addAll(fileList.getFiles(true));
		backups.addAll(fileList.getFiles(false));
		adapter.clear();
		for (File file : backups) {
			adapter.add(file.getName());
		}
		// The empty view explains an empty list either as no backups or as a missing storage
		// permission.
		emptyView.setText(permissionGranted ? R.string.restore_no_backups : R.string.restore_no_permission);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		File file = backups.get(position);
		RestoreConfirmationDialog dialog = RestoreConfirmationDialog.newInstance(file.getAbsolutePath(), file.getName());
		dialog.setListener(this);
		dialog.show(getSupportFragmentManager());
	}

	@Override
	public void onRestoreConfirmed(String backupFilePath) {
		BackupRestoreManager.getInstance().executeRestore(this, backupFilePath, this);
	}

	@Override
	public void onRestoreFinished(boolean result) {
		// A failed restore leaves the activity open with a toast, so another backup can be chosen.
		if (result) {
			ApproveRestoreDialog.show(getSupportFragmentManager(), this);
		} else {
			Toast.makeText(this, R.string.restore_failed, Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onRestoreApproved() {
		// The approving dialog is shown in this activity only after a successful restore, so
		// RESULT_OK follows a restore that worked.
		setResult(Activity.RESULT_OK);
		finish();
	}
}
