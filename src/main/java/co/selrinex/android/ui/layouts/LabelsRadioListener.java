/*
 * Turns the labels card's radio choice into a boolean for the card's listener: true for the any
 * button and false for the all button.
 */
package co.selrinex.android.ui.layouts;

import android.widget.RadioGroup;

import co.selrinex.android.R;

class LabelsRadioListener implements RadioGroup.OnCheckedChangeListener
{
    final LabelsCardView card;

    LabelsRadioListener(LabelsCardView labelsCard)
    {
        card = labelsCard;
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkedId)
    {
        // Checked ids other than these two are ignored, as is any change while the card has no
        // listener.
        if (checkedId == R.id.any_radio_button)
        {
            if (card.listener != null)
            { 
                card.listener.onAnyAllChanged(true);
            } 
        }
        else if (checkedId == R.id.all_radio_button)
        {
            if (card.listener != null)
            { 
                card.listener.onAnyAllChanged(false);
            } 
        } 
    }
}
