/*
 * Carries one notification's id, message, icon name, channel and repeat flag. It packs them into a
 * Bundle stored as a single Intent extra, so they travel with an alarm's PendingIntent and are
 * rebuilt when the broadcast arrives. Its hash code serves as both the alarm request code and the
 * posted notification's id.
 */
package com.elravo.thetribezcastlez.notification;

import android.content.Intent;
import android.os.Bundle;

public class NotificationData {
    private String mId;
    private String mMessage;
    private String mIcon;
    private String mChannel;
    private boolean mIsRepeated;

    private static String INTENT_BUNDLE_KEY = "notificationDataBundle";
    private static String BUNDLE_ID_KEY = "idKey";
    private static String BUNDLE_MESSAGE_KEY = "messageKey";
    private static String BUNDLE_ICON_KEY = "iconKey";
    private static String BUNDLE_CHANNEL_KEY = "channelKey";
    private static String BUNDLE_REPEATED_KEY = "repeatedKey";

    /**
     * Returns null for a null intent or for one without the bundle extra. Any key missing from the
     * bundle falls back to a default, e.g. the gameIcon name and the first channel.
     */
    static NotificationData TryGetNotificationDataFromIntent(Intent intent) {
        NotificationData result = null;

        if (intent != null && intent.hasExtra(INTENT_BUNDLE_KEY)) {
            Bundle notificationBundle = intent.getBundleExtra(INTENT_BUNDLE_KEY);

            String id = notificationBundle.getString(BUNDLE_ID_KEY, "defaultNotificationIdentifier");
            String message = notificationBundle.getString(BUNDLE_MESSAGE_KEY, "City-building game");
            String icon = notificationBundle.getString(BUNDLE_ICON_KEY, NotificationConstants.DEFAULT_ICON);
            String channel = notificationBundle.getString(BUNDLE_CHANNEL_KEY, NotificationConstants.NotificationChannels[0]);
            boolean isRepeated = notificationBundle.getBoolean(BUNDLE_REPEATED_KEY, false);

            result = new NotificationData(id, message, icon, channel, isRepeated);
        }

        return result;
    }

    NotificationData(String id, String message, String icon, String channel, boolean isRepeated) {
        setNotify(id, message, icon, channel, isRepeated);
    }

    /**
     * Writes every field, so reading back with TryGetNotificationDataFromIntent restores them
     * without falling back to defaults.
     */
    void putToIntent(Intent intent) {
        Bundle notificationBundle = new Bundle();
        notificationBundle.putString(BUNDLE_ID_KEY, mId);
        notificationBundle.putString(BUNDLE_MESSAGE_KEY, mMessage);
        notificationBundle.putString(BUNDLE_ICON_KEY, mIcon);
        notificationBundle.putString(BUNDLE_CHANNEL_KEY, mChannel);
        notificationBundle.putBoolean(BUNDLE_REPEATED_KEY, mIsRepeated);

        intent.putExtra(INTENT_BUNDLE_KEY, notificationBundle);
    }

    private void setNotify(String id, String message, String icon, String channel, boolean isRepeated) {
        this.mId = id;
        this.mMessage = message;
        this.mIcon = icon;
        this.mChannel = channel;
        this.mIsRepeated = isRepeated;
    }

    @Override
    public String toString() {
        // Gives the id for logging, or "undefined" when there is none.
        return mId == null ? "undefined" : mId;
    }

    @Override
    public int hashCode() {
        // Only id and message count, so entries that differ only in icon, channel or repeat flag
        // share a code. E.g. id "a" and message "b" give 97 * 39 + 98 = 3881.
        int result = mId == null ? 0 : mId.hashCode();
        result *= 39;
        result += mMessage == null ? 0 : mMessage.hashCode();

        return result;
    }

    public String getId(){
        return mId;
    }

    public String getMessage(){
        return mMessage;
    }

    public String getIcon(){
        return mIcon;
    }

    public String getChannel(){
        return mChannel;
    }

    public boolean getIsRepeated(){
        return mIsRepeated;
    }
}
