package jp.co.weltalin.android.apps.navi.notification;

import android.content.Context;

/**
 * Pairs each channel id with the string resource of its display name; the name is resolved through
 * the given Context, so it follows that context's locale.
 */
public enum NaviNotificationChannel {
    GENERAL("general", 2131755890),
    NAVI("navi", 2131755892),
    DEVICE("device", 2131755889),
    DRIVE_MEASURE("measure", 2131755891);

    private String mChannelId;
    private int mChannelNameResId;

    NaviNotificationChannel(String str, int i) {
        this.mChannelId = str;
        this.mChannelNameResId = i;
    }

    public String getChannelId() {
        return this.mChannelId;
    }

    public String getChannelName(Context context) {
        return context.getString(this.mChannelNameResId);
    }
}
