/*
 * URL span that passes its URL to an optional listener and then lets the default URLSpan handling
 * open it. An ActivityNotFoundException from either step is logged rather than thrown.
 */
package jp.co.weltalin.android.apps.navi.ui.notificationDetail;

import android.content.Context;
import android.text.style.URLSpan;
import android.view.View;

import jp.co.weltalin.android.apps.navi.utility.DebugLog;

public class ClickableUrlSpan extends URLSpan {

    private OnUrlClickListener listener = null;

    public ClickableUrlSpan(Context context, String url, OnUrlClickListener listener) {
        super(url);
        this.listener = listener;
    }

    @Override
    public void onClick(View widget) {

        try {
            if (listener != null) {
                listener.onUrlClick(widget, getURL());
            }

            // The listener runs before the link is opened, so it is told of the click even when no
            // app can handle the URL.
            super.onClick(widget);
        } catch (android.content.ActivityNotFoundException e) {
            DebugLog.logException(e);
        }
    }

}
