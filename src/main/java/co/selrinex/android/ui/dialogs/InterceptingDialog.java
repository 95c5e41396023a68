/*
 * A dialog whose back press can be vetoed by a guard. The press is handled normally when no guard
 * is set, or when the guard reports that back is not blocked.
 */
package co.selrinex.android.ui.dialogs;

import android.app.Dialog;
import android.content.Context;

public class InterceptingDialog extends Dialog
{
    public interface BackPressGuard
    {
        boolean isBackBlocked();
    }

    private BackPressGuard backPressGuard = null;

    public InterceptingDialog(final Context context, final BackPressGuard guard)
    {
        super(context);
        backPressGuard = guard;
    }

    @Override
    public void onBackPressed()
    {
        if (backPressGuard != null? backPressGuard.isBackBlocked() == false : true)
        {
            super.onBackPressed();
        }
    }
}
