/*
 * Handles the add-attachment popup menu. The chosen item sets the fragment's addAttachmentType and
 * is reported to analytics. Then the code either waits on a permission request or fires
 * EVENT_START_ADD_ATTACHMENT right away, so the next state-machine step can launch the source.
 * Microphone recording asks for the storage-and-record-audio combination, while camera and gallery
 * ask only for storage permission.
 */
package co.selrinex.android.ui.details2;

import static co.selrinex.android.util.AnalyticsTracker.trackEvent;

import android.view.MenuItem;

import androidx.appcompat.view.menu.MenuBuilder;

import co.selrinex.android.R;
import co.selrinex.android.util.AnalyticsTracker.AnalyticsEvent;
import co.selrinex.android.storage.PermissionManager;
import co.selrinex.android.storage.PermissionManager.PermissionRequestCombo;
import co.selrinex.android.ui.details2.AbstractEntityDetailsFragment.AttachmentSource;

class AttachmentMenuListener implements MenuBuilder.Callback {
    final AbstractEntityDetailsFragment fragment;

    AttachmentMenuListener(AbstractEntityDetailsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onMenuItemSelected(MenuBuilder menu, MenuItem item) {
        // An item that matches no case keeps the event INVALID and leaves addAttachmentType as it
        // was, and then goes through the storage-permission branch below.
        AnalyticsEvent event = AnalyticsEvent.INVALID;
        PermissionRequestCombo permissions = null;
        switch (item.getItemId()) {
            case R.id.camera:
                fragment.addAttachmentType = AttachmentSource.ATTACHMENT_SOURCE_IMAGE_CAMERA;
                event = AnalyticsEvent.EVENT_MENU_ADD_ATTACHMENT_IMAGE_CAMERA_CLICKED;
                break;

            case R.id.gallery:
                fragment.addAttachmentType = AttachmentSource.ATTACHMENT_SOURCE_IMAGE_GALLERY;
                event = AnalyticsEvent.EVENT_MENU_ADD_ATTACHMENT_IMAGE_GALLERY_CLICKED;
                break;

            case R.id.mic_record:
                fragment.addAttachmentType = AttachmentSource.ATTACHMENT_SOURCE_AUDIO_MIC;
                event = AnalyticsEvent.EVENT_MENU_ADD_ATTACHMENT_AUDIO_CLICKED;
                permissions = PermissionRequestCombo.PERMISSIONS_COMBO_EXT_STORAGE_AND_RECORD_AUDIO;
                break;
        }

        PermissionManager permManager = PermissionManager.getInstance();
        androidx.fragment.app.FragmentActivity activity = fragment.getActivity();
        trackEvent(event);
        // Check permissions
        if (permissions != null) {
            // A true result means a permission request was issued, so this method does not fire
            // the start event itself; false means nothing had to be asked and the flow continues
            // at once.
            boolean permissionsRequested = permManager.requestPermissions(activity, fragment, permissions);
            if (!permissionsRequested) {
                // No permission related dependency, proceed immediately
                // Next FSM step will start selection action
                fragment.fsm.fireEvent(AbstractEntityDetailsFragment.FsmEvent.EVENT_START_ADD_ATTACHMENT.name());
            }
        } else {
            // Need storage permission
            boolean permissionRequested = permManager.requestStoragePermission(
                    activity,
                    fragment);
            if (!permissionRequested) {
                // No permission related dependency, proceed immediately
                // Next FSM step will start selection action
                fragment.fsm.fireEvent(AbstractEntityDetailsFragment.FsmEvent.EVENT_START_ADD_ATTACHMENT.name());
            }
        }

        // Returning true marks the menu item as handled.
        return true;
    }

    @Override
    public void onMenuModeChange(MenuBuilder menu) {

    }
}
