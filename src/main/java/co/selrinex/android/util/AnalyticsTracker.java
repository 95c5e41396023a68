/*
 * Reports named usage events to Mixpanel, each under the name of its enum constant, optionally
 * with one property attached.
 */
package co.selrinex.android.util;

import com.mixpanel.android.mpmetrics.MixpanelAPI;

import java.util.HashMap;
import java.util.Map;

import co.selrinex.android.PlanItApplication;
import co.selrinex.android.R;

/**
 * Sends usage events to Mixpanel under the name of the event constant.
 */
public final class AnalyticsTracker {
    private AnalyticsTracker() {
    }

    /**
     * The project token comes from a string resource, and the Mixpanel instance is looked up again
     * on every call instead of being kept in a field.
     */
    private static MixpanelAPI getMixpanel() {
        String token = PlanItApplication.getAppContext().getString(R.string.mixpanel_token);
        return MixpanelAPI.getInstance(PlanItApplication.getAppContext(), token);
    }

    public static void trackEvent(AnalyticsEvent event) {
        getMixpanel().track(event.name());
    }

    public static void trackEvent(AnalyticsEvent event, String propertyName, Object value) {
        // The map holds only the one given pair; the value keeps whatever type the caller passed.
        Map<String, Object> properties = new HashMap<>();
        properties.put(propertyName, value);
        getMixpanel().trackMap(event.name(), properties);
    }

    /**
     * Constant names are sent as event names, so renaming a constant changes what is reported.
     */
    public enum AnalyticsEvent {
        INVALID,
        EVENT_MEMO_CREATED,
        EVENT_TASK_CREATED,
        EVENT_PROJECT_CREATED,
        EVENT_MEMOS_DELETED,
        EVENT_TASKS_DELETED,
        EVENT_ADVANCED_ITEMS_DELETED,
        EVENT_MENU_ADD_ATTACHMENT_IMAGE_CAMERA_CLICKED,
        EVENT_MENU_ADD_ATTACHMENT_IMAGE_GALLERY_CLICKED,
        EVENT_MENU_ADD_ATTACHMENT_AUDIO_CLICKED,
        EVENT_ATTACHMENT_IMAGE_VIEW_CLICKED,
        EVENT_ATTACHMENT_AUDIO_PLAYBACK_CLICKED
    }

    public enum AnalyticsProperty {
        ITEMS_COUNT
    }
}
