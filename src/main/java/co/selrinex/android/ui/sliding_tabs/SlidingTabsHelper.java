/*
 * An empty package-private class that declares no members at all.
 */
package co.selrinex.android.ui.sliding_tabs;

class SlidingTabsHelper {
}
