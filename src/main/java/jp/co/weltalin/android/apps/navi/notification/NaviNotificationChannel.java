/*
 * Defines the app's notification channels, each pairing a fixed channel id string with a string
 * resource for its display name. The name is looked up through a Context only when it is asked
 * for.
 */
package jp.co.weltalin.android.apps.navi.notification;

import android.content.Context;

import jp.co.weltalin.android.apps.navi.R;

public enum NaviNotificationChannel {
    GENERAL("general", R.string.notification_channel_general),
    NAVI("navi", R.string.notification_channel_navi),
    DEVICE("device", R.string.notification_channel_device),
    DRIVE_MEASURE("measure", R.string.notification_channel_measure);

    private String mChannelId;
    private int mChannelNameResId;

    NaviNotificationChannel(String channelId, int channelNameResId) {
        this.mChannelId = channelId;
        this.mChannelNameResId = channelNameResId;
    }

    public String getChannelId() {
        return this.mChannelId;
    }

    /**
     * Resolves the resource on every call, so the name follows the locale of the given context's
     * resources.
     */
    public String getChannelName(Context context) {
        return context.getString(this.mChannelNameResId);
    }
}
