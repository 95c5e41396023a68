package co.selrinex.android.ui.activities;

import android.os.Bundle;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import co.selrinex.android.R;

/**
 * Activity with its own layout and, when hasToolbar, a toolbar (id toolbar) used as the action
 * bar, which can slide out of view and back.
 */
public abstract class BaseToolbarActivity extends AppCompatActivity {

	private Toolbar toolbar = null;
	private boolean toolbarShown = true;

	protected abstract int getLayoutResId();

	protected boolean hasTranslucentStatus() {
		return false;
	}

	protected boolean hasToolbar() {
		return false;
	}

	protected int getToolbarColor() {
		return getResources().getColor(R.color.primary_color);
	}

	protected String getTitleText() {
		return null;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (hasTranslucentStatus()) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		setContentView(getLayoutResId());
		if (hasToolbar()) {
			toolbar = (Toolbar) findViewById(R.id.toolbar);
			toolbar.setBackgroundColor(getToolbarColor());
			setSupportActionBar(toolbar);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			setTitle(getTitleText());
		}
	}

	/**
	 * Slides the toolbar in (show) or out after delay milliseconds.
	 */
	protected void animateToolbar(boolean show, int delay) {
		if (toolbar != null) {
			toolbarShown = show;
			toolbar.animate().translationY(show ? 0 : -toolbar.getHeight() - toolbar.getTop())
					.setStartDelay(delay).start();
		}
	}

	protected void toggleToolbar() {
		animateToolbar(!toolbarShown, 0);
	}
}
