/*
 * Sends a silent ACRA report for a state the caller did not expect, attaching the message and the
 * current stack trace as custom data.
 */
package co.selrinex.android.util;

import android.util.Log;

import org.acra.ACRA;
import org.acra.ErrorReporter;

public class StateReporter
{
    public static void reportUnexpectedState(String developerMessage)
    {
        ErrorReporter errorReporter = ACRA.getErrorReporter();
        errorReporter.putCustomData("REPORT_TYPE", "UNEXPECTED STATE");
        // The Exception is created only to capture the call stack and is never thrown.
        Exception exception = new Exception();
        String stackTrace = Log.getStackTraceString(exception);
        String log = developerMessage != null ? developerMessage + "\nstack trace:" + stackTrace : "stack trace:" + stackTrace;
        errorReporter.putCustomData("UNEXPECTED_STATE_STR", log);
        errorReporter.handleSilentException(null);
        // These keys are removed after the report so that later reports do not carry them.
        errorReporter.removeCustomData("REPORT_TYPE");
        errorReporter.removeCustomData("UNEXPECTED_STATE_STR");
    }    
}
