/*
 * Lets a tab page learn whether it is the page currently shown.
 */
package co.selrinex.android.ui.details;

public interface TabVisibilityListener {
    void setActive(boolean active);
}
