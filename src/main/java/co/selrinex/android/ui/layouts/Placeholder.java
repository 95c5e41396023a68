/*
 * Empty class with no members and no behaviour.
 */
package co.selrinex.android.ui.layouts;

class Placeholder
{
}
