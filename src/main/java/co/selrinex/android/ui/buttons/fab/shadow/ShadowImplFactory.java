/*
 * Picks a shadow implementation by platform version: the JellyBean variant from API 16 upward
 * except 19 (KitKat), and the base variant otherwise.
 */
package co.selrinex.android.ui.buttons.fab.shadow;

import android.os.Build;
import android.view.View;

public abstract class ShadowImplFactory {

    public static ShadowImpl create(View view) {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN
                && Build.VERSION.SDK_INT != Build.VERSION_CODES.KITKAT) {
            return new ShadowImplJellyBean(view);
        } else {
            return new ShadowImplBase(view);
        }
    }

}
