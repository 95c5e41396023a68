package co.selrinex.android.ui.dialogs;

/**
 * Implemented by activities that can tell whether a configuration change
 * is in progress.
 */
public interface ConfigChangeAware {
    /**
     * Returns whether a configuration change is pending.
     *
     * @return True if a configuration change is pending, false otherwise.
     */
    boolean isChangingConfigs();
}
