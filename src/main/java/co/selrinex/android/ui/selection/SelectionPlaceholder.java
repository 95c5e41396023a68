/*
 * Empty package-private class with no fields or methods.
 */
package co.selrinex.android.ui.selection;

class SelectionPlaceholder {
}
