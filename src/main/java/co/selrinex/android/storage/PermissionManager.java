/*
 * Requests runtime permissions and interprets the results. Permission groups are named by
 * PermissionRequestCombo. requestPermissions asks only for the members still denied, using request
 * code 13 plus the combo's ordinal. Storage alone uses request code 12, and
 * handleStoragePermissionResult maps its result to a PermissionResult, building a rationale dialog
 * on denial. saveDialogState and restoreDialog carry that dialog across activity recreation in a
 * Bundle.
 */
package co.selrinex.android.storage;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import co.selrinex.android.R;
import co.selrinex.android.ui.dialogs.PermissionRationaleDialog;

import java.util.ArrayList;
import java.util.List;

public class PermissionManager {

    public enum PermissionRequestCombo {
        PERMISSIONS_COMBO_EXT_STORAGE_AND_RECORD_AUDIO
    }

    public enum PermissionResult {
        REQUEST_PERMISSION_RESULT_UNDEFINED,
        REQUEST_PERMISSION_RESULT_EXTERNAL_STORAGE_GRANTED,
        REQUEST_PERMISSION_RESULT_EXTERNAL_STORAGE_DENIED,
    }

    private static PermissionManager instance = null;

    public static synchronized PermissionManager getInstance() {
        if (instance == null) {
            instance = new PermissionManager();
        }

        return instance;
    }

    private PermissionRationaleDialog storagePermissionDialog = null;

    /**
     * The storage and audio combo maps to two permissions; a null combo yields null.
     */
    private String[] getRequiredPermissions(PermissionRequestCombo combo) {
        String[] ret = null;
        if (combo == PermissionRequestCombo.PERMISSIONS_COMBO_EXT_STORAGE_AND_RECORD_AUDIO) {
            ret = new String[] {
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.RECORD_AUDIO,
            };
        }
        return ret;
    }

    /**
     * Returns true when at least one permission was missing and a request was sent, and false when
     * all are already held. Example: with storage granted and audio denied, only RECORD_AUDIO is
     * requested, with code 13. The answer arrives through the fragment when one is given,
     * otherwise through the activity.
     */
    public boolean requestPermissions(Activity activity, Fragment fragment,
            PermissionRequestCombo combo) {

        boolean ret = true;
        String[] permissions = getRequiredPermissions(combo);
        List<String> filtered = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_DENIED) {
                filtered.add(permission);
            }
        }
        int len = filtered.size();
        ret = (len > 0);
        if (ret) {
            String[] filteredArray = new String[len];
            filteredArray = filtered.toArray(filteredArray);
            int requestCode = getRequestCode(combo);
            if (fragment == null) {
                ActivityCompat.requestPermissions(activity, filteredArray, requestCode);
            } else {
                fragment.requestPermissions(filteredArray, requestCode);
            }
        }
        return ret;
    }

    /**
     * With the single combo the only code is 13, which stays apart from the storage-only code 12.
     */
    private int getRequestCode(PermissionRequestCombo combo) {
        return 13 + combo.ordinal();
    }

    /**
     * Inverse of getRequestCode. Code 13 maps to the first combo, while 12 or any code past the
     * last ordinal gives null.
     */
    private PermissionRequestCombo getPermissionType(int requestCode) {
        PermissionRequestCombo ret = null;
        int permissionIndex = requestCode - 13;
        if ((permissionIndex >= 0) && (permissionIndex < PermissionRequestCombo.values().length)) {
            ret = PermissionRequestCombo.values()[permissionIndex];
        }
        return ret;
    }

    /**
     * Returns true when a storage request was sent and false when the permission is already held.
     */
    public boolean requestStoragePermission(Activity activity, Fragment fragment) {
        boolean ret = (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) ==
                PackageManager.PERMISSION_DENIED);
        if (ret) {
            String[] permissions = { Manifest.permission.WRITE_EXTERNAL_STORAGE };
            if (fragment == null) {
                ActivityCompat.requestPermissions(activity, permissions, 12);
            } else {
                fragment.requestPermissions(permissions, 12);

            }
        }
        return ret;
    }

    /**
     * Only request code 12 is handled; any other code returns UNDEFINED. Empty arrays count as
     * denied. Only grantResults[0] is read, matching the single permission requested under code
     * 12. A denial replaces storagePermissionDialog with a new rationale dialog.
     */
    public PermissionResult handleStoragePermissionResult(Activity activity, int requestCode,
            String[] permissions, int[] grantResults, int storageRationaleStringResource,
            PermissionRationaleDialog.Listener listener) {
        PermissionResult ret = PermissionResult.REQUEST_PERMISSION_RESULT_UNDEFINED;

        switch (requestCode) {
            case 12: {
                if (permissions.length == 0 || grantResults.length == 0) {
                    ret = PermissionResult.REQUEST_PERMISSION_RESULT_EXTERNAL_STORAGE_DENIED;
                } else {
                    if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                        ret = PermissionResult.REQUEST_PERMISSION_RESULT_EXTERNAL_STORAGE_DENIED;
                        storagePermissionDialog = new PermissionRationaleDialog(activity,
                                R.string.backup_local_storage_rationale_title,
                                storageRationaleStringResource, listener);
                    } else {
                        ret = PermissionResult.REQUEST_PERMISSION_RESULT_EXTERNAL_STORAGE_GRANTED;
                    }
                }

                break;
            }
        }

        return ret;
    }

    /**
     * Reports granted only when both arrays are non-empty and no result is DENIED. For example,
     * results of granted and denied give false.
     */
    public boolean checkPermissionsGranted(Activity activity, int requestCode, String[] permissions,
            int[] grantResults) {
        boolean ret = true;

        PermissionRequestCombo combo = getPermissionType(requestCode);

        if (permissions.length > 0 && grantResults.length > 0) {
            for (int result : grantResults) {
                if (result == PackageManager.PERMISSION_DENIED) {
                    ret = false;
                    break;
                }
            }
        } else {
            ret = false;
        }

        return ret;
    }

    /**
     * Writes to the bundle only when a rationale dialog has been built.
     */
    public void saveDialogState(Bundle outState) {
        if (storagePermissionDialog != null) {
            storagePermissionDialog.saveState(outState);
        }
    }

    /**
     * Replaces the stored dialog with whatever PermissionRationaleDialog.restore returns for the
     * bundle.
     */
    public void restoreDialog(Activity activity, Bundle savedInstanceState,
            PermissionRationaleDialog.Listener listener) {
        storagePermissionDialog = PermissionRationaleDialog.restore(activity, savedInstanceState,
                listener);
    }

}
