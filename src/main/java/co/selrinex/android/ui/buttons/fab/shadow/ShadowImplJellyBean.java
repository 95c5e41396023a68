/*
 * Shadow implementation the factory picks on API 16 and later, except 19.
 */
package co.selrinex.android.ui.buttons.fab.shadow;

import android.view.View;

class ShadowImplJellyBean extends ShadowImpl {

    ShadowImplJellyBean(View view) {
        super(view);
    }

}
