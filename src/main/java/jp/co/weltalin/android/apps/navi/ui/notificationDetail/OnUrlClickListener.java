/*
 * Callback that receives the clicked view and the clicked span's URL.
 */
package jp.co.weltalin.android.apps.navi.ui.notificationDetail;

import android.view.View;

import java.util.EventListener;

public interface OnUrlClickListener extends EventListener {
    void onUrlClick(View v, String url);
}
