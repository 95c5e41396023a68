package co.selrinex.android.ui.dialogs;

import android.os.Build;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import co.selrinex.android.R;

/**
 * Base activity that tracks configuration changes and colors the status bar.
 */
public class BaseThemedActivity extends AppCompatActivity implements ConfigChangeAware {
    /**
     * Only consulted below HONEYCOMB; set once retained state is handed over and never cleared,
     * since this instance is then being replaced.
     */
    private boolean configChangePending = false;

    @Override
    public boolean isChangingConfigs() {
        // From HONEYCOMB on, the platform answer is used instead of the flag.
        return (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
                ? isChangingConfigurations() : configChangePending;
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        final Object result = super.onRetainCustomNonConfigurationInstance();
        configChangePending = true;
        return result;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Window window = getWindow();
        boolean translucent = isTranslucentStatusBar();
        // A translucent status bar takes precedence; the color is applied only when not
        // translucent and on LOLLIPOP or later.
        if (translucent) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.addFlags(
                    WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS must be set and FLAG_TRANSLUCENT_STATUS cleared
            // for setStatusBarColor to take effect.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getStatusBarColor());
        }
    }

    /**
     * Gets the color used for the status bar. Default is {@link co.selrinex.android.R.color#primary_color_dark}.
     *
     * @return The color of the status bar.
     */
    protected int getStatusBarColor() {
        return getResources().getColor(R.color.primary_color_dark);
    }

    /**
     * Gets whether the status bar is translucent or not. Default is false.
     *
     * @return Whether the status bar should be translucent.
     */
    protected boolean isTranslucentStatusBar() {
        return false;
    }
}
