/*
 * A callback pair that reports a view being shown or hidden.
 */
package co.selrinex.android.ui.recyclerview;

import android.view.View;

public interface ViewStateListener {
    void onViewShown(View shownView);
    void onViewHidden(View hiddenView);
}
