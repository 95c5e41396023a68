/*
 * Fills the read-only details view from the loaded entity. It shows the date row with caption,
 * formatted date and optional state icon, and sets the title, description, labels and attachments.
 * Then it calls onLoadCancelled, refreshes the menu and reports the SHOW state. The entity must be
 * loaded, because its fields are read without a null check.
 */
package co.selrinex.android.ui.details2;

import android.text.format.DateUtils;
import android.view.View;

import java.text.SimpleDateFormat;

import co.selrinex.android.ui.details2.AbstractEntityDetailsFragment.DetailsListener;
import co.selrinex.android.ui.details2.AbstractEntityDetailsFragment.ScrollState;
import co.selrinex.android.ui.helpers.UiUtils;

class ShowDetailsRunnable implements Runnable {
    final AbstractEntityDetailsFragment fragment;

    ShowDetailsRunnable(AbstractEntityDetailsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.dateLayout.setVisibility(View.VISIBLE);

        ScrollState scrollState = fragment.createScrollState();
        // formatSameDayTime shows only the time when the timestamp falls on today and the date
        // otherwise, using medium date and short time styles; the caption is placed before it with
        // a space between.
        String date = DateUtils.formatSameDayTime(scrollState.date, System.currentTimeMillis(),
                SimpleDateFormat.MEDIUM, SimpleDateFormat.SHORT).toString();
        String dateLabel = fragment.getResources().getString(scrollState.captionRes) + " " + date;
        fragment.dateText.setText(dateLabel);
        // An icon resource of 0 means no icon, so the image view is hidden instead of being given
        // resource 0.
        if (scrollState.iconRes == 0) {
            fragment.dateStateImage.setVisibility(View.GONE);
        } else {
            fragment.dateStateImage.setVisibility(View.VISIBLE);
            fragment.dateStateImage.setImageResource(scrollState.iconRes);
        }

        fragment.titleLayout.setText(fragment.entity.getTitle());
        String description = fragment.entity.getDescription();
        fragment.descriptionLayout.setText(description);
        // An empty description hides its field.
        fragment.descriptionLayout.setVisibility(description.length() > 0 ? View.VISIBLE : View.GONE);

        fragment.labelsCard.setLabels(fragment.entity.getLabels());

        fragment.detailsRecycler.setEditMode(false);
        // Removed and new attachment lists are null because nothing is being edited in this view.
        fragment.detailsRecycler.setAttachments(fragment.entity.getAttachments(), null, null);

        fragment.onLoadCancelled();

        UiUtils.refreshOptionsMenu(fragment.getActivity());
        DetailsListener listener = fragment.getDetailsListener();
        if (listener != null) {
            listener.onStateChanged(
                    fragment.getEntityType(),
                    fragment.getEntityId(),
                    DetailsListener.DetailsFragmentState.ENTITY_DETAILS_FRAGMENT_STATE_SHOW);
        }
    }
}
