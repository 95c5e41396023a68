/*
 * Exports the app's default shared-preferences XML in one of two modes and returns null on any
 * failure. With asFile, it copies the file into the app-specific external files directory as
 * "prefs.xml_support" and returns the copy's path. Otherwise it reads the file as UTF-8 and
 * returns its text.
 */
package co.selrinex.android.ui.helpers;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import co.selrinex.android.util.FileUtils;

import java.io.File;

public class PreferencesExporter {

    private static final String LOG_TAG = "co.selrinex.android.ui.f.f";

    public static String extractPreferences(Context context, boolean asFile) {
        Log.v(LOG_TAG, "extractPreferences(): asFile" + asFile);

        String backupDir = "shared_prefs";
        String prefsFileName = "co.selrinex.android_preferences.xml";
        // This builds a path such as <dataDir>/shared_prefs/co.selrinex.android_preferences.xml.
        String origFileName = context.getApplicationInfo().dataDir + "/" + backupDir + "/" + prefsFileName;

        // Holds either a path or the file's contents, depending on asFile. It stays null on every
        // failure path.
        String dumpFileName = null;
        String externalState = Environment.getExternalStorageState();

        if(asFile) {
            if (Environment.MEDIA_MOUNTED.equals(externalState)) {
                String backupFileName = "prefs.xml_support";
                File supportDir = context.getExternalFilesDir(null);

                // getExternalFilesDir can return null. In that case the method returns null
                // without logging anything.
                if (supportDir != null) {
                    String backupPath = supportDir + "/" + backupFileName;

                    Log.v(LOG_TAG, "extractPreferences(): copying preferences from:" + origFileName + "to:" + backupPath);
                    FileUtils.FileOperationResult copyResult = FileUtils.copyFile(origFileName, backupPath, false);
                    // A failed copy is only logged, so the caller just sees null.
                    if (copyResult != FileUtils.FileOperationResult.FILE_OPERATION_RESULT_OK) {
                        Log.e(LOG_TAG, "extractPreferences(): failed to extract preferences file error:" + copyResult.name());
                    } else {
                        dumpFileName = backupPath;
                    }
                }
            } else {
                Log.v(LOG_TAG, "extractPreferences(): external storage not mounted");
            }
        } else {
            StringBuilder stringBuilder = new StringBuilder();
            FileUtils.FileOperationResult readResult = FileUtils.readFile(origFileName, "UTF-8", stringBuilder);

            if (readResult == FileUtils.FileOperationResult.FILE_OPERATION_RESULT_OK) {
                dumpFileName = stringBuilder.toString();
            } else {
                Log.e(LOG_TAG, "extractPreferences(): failed to read preferences file error:" + readResult.name());
            }
        }

        return dumpFileName;
    }
}
