/*
 * Finishes the label text's slide started by LabelDragCallback. After sliding in it sets the small
 * font size and fades the edit and delete buttons in, so the actions appear once the text has
 * moved aside. After sliding out it only restores the big font size.
 */
package co.selrinex.android.ui.adapters;

import android.util.TypedValue;
import android.view.animation.Animation;

import co.selrinex.android.R;

class LabelTextAnimationListener implements Animation.AnimationListener
{
	final LabelsAdapter.LabelViewHolder holder;
	final boolean animateIn;
	final LabelsAdapter.LabelDragCallback callback;
	
	
	LabelTextAnimationListener(LabelsAdapter.LabelDragCallback callback, LabelsAdapter.LabelViewHolder holder, boolean animateIn)
	{
		this.callback = callback;
		this.holder = holder;
		this.animateIn = animateIn;
	}
	
	
	@Override
	public void onAnimationStart(Animation animation)
	{
	}
	
	
	@Override
	public void onAnimationEnd(Animation animation)
	{
		int newSize = (int) holder.labelText.getResources().getDimension(animateIn ? R.dimen.label_font_size_small : R.dimen.label_font_size_big);
		holder.labelText.setTextSize(TypedValue.COMPLEX_UNIT_PX, newSize);
		if (animateIn) callback.fadeActions(holder, true, true);
	}
	
	
	@Override
	public void onAnimationRepeat(Animation animation)
	{
	}
}
