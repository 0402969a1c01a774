/*
 * Stand-in for the Facebook SDK's event names: the three events this app logs.
 */
package com.facebook.appevents;

public final class AppEventsConstants {
    /**
     * Unlike the real SDK's fb_mobile_ names.
     */
    public static final String EVENT_NAME_ACTIVATED_APP = "activated_app";
    public static final String EVENT_NAME_DEACTIVATED_APP = "deactivated_app";
    public static final String EVENT_NAME_VIEWED_CONTENT = "viewed_content";

    private AppEventsConstants() {
    }
}
