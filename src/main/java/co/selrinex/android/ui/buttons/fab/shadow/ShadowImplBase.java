/*
 * Fallback shadow implementation for API levels below 16, and for 19.
 */
package co.selrinex.android.ui.buttons.fab.shadow;

import android.view.View;

class ShadowImplBase extends ShadowImpl {

    ShadowImplBase(View view) {
        super(view);
    }

}
