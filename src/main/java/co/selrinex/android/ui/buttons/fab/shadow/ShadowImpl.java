/*
 * Base for shadow implementations, holding the view they work on.
 */
package co.selrinex.android.ui.buttons.fab.shadow;

import android.view.View;

public abstract class ShadowImpl {

    private final View view;

    ShadowImpl(View view) {
        this.view = view;
    }

}
