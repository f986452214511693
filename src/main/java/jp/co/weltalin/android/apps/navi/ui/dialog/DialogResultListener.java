/*
 * Callback contract for a dialog's two buttons, each passing a string.
 */
package jp.co.weltalin.android.apps.navi.ui.dialog;

import java.util.EventListener;

public interface DialogResultListener extends EventListener {
    void onNegativeClick(String str);

    void onPositiveClick(String str);
}
