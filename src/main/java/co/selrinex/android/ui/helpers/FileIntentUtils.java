/*
 * Puts a FileProvider content URI for a file into an intent extra and grants receivers read and
 * write access to it, with explicit per-package grants on older platforms.
 */
package co.selrinex.android.ui.helpers;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import java.io.File;
import java.util.List;

public class FileIntentUtils {

    public static void attachFileToIntent(Intent backupIntent, File backupFile, Context context, String key) {
        // The file must lie under a path shared by the FileProvider with this authority, or
        // getUriForFile throws IllegalArgumentException.
        Uri backupFileUri = FileProvider.getUriForFile(context, "co.selrinex.android.fileprovider", backupFile);
        backupIntent.putExtra(key, backupFileUri);
        // setFlags replaces any flags the intent already carried.
        backupIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

        // On API 19 and lower, each package with an activity that can handle the intent gets read
        // and write access to the URI directly, instead of relying only on the intent flags.
        if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            List<ResolveInfo> resInfoList = context.getPackageManager().queryIntentActivities(backupIntent, PackageManager.MATCH_DEFAULT_ONLY);

            for (ResolveInfo resolveInfo : resInfoList) {
                String packageName = resolveInfo.activityInfo.packageName;
                context.grantUriPermission(packageName, backupFileUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
        }
    }
}
