/*
 * Handles the two buttons of the share dialog that ShareUrlCallback creates, and reaches the
 * owning RouteSelectFragment back through the callback chain. Both buttons detach this listener
 * from the dialog and clear the fragment's stored dialog reference. Only the positive button then
 * opens a send chooser with the prepared message.
 */
package jp.co.weltalin.android.apps.navi.ui.routeSelect;

import jp.co.weltalin.android.apps.navi.ui.dialog.DialogResultListener;
import jp.co.weltalin.android.apps.navi.ui.dialog.ShareRouteDialogFragment;

class ShareDialogListener implements DialogResultListener {
    final ShareUrlCallback shareUrlCallback;
    final String message;

    ShareDialogListener(ShareUrlCallback shareUrlCallback, String message) {
        this.shareUrlCallback = shareUrlCallback;
        this.message = message;
    }

    @Override
    public void onPositiveClick(String diagId) {
        // Relies on the fragment still holding the dialog that ShareUrlCallback stored.
        ShareRouteDialogFragment shareRouteDialogFragment = RouteSelectFragment.getShareRouteDialogFragment(this.shareUrlCallback.transmitCallback.receiveCallback.fragment);
        shareRouteDialogFragment.removeDialogListener();

        // Cleared so the fragment no longer holds the dialog once a button has been answered.
        RouteSelectFragment.setShareRouteDialogFragment(this.shareUrlCallback.transmitCallback.receiveCallback.fragment, (ShareRouteDialogFragment) null);

        // message is the share text built in ShareUrlCallback.
        RouteSelectFragment.runSendChooser(this.shareUrlCallback.transmitCallback.receiveCallback.fragment, this.message);
    }

    @Override
    public void onNegativeClick(String diagId) {
        ShareRouteDialogFragment shareRouteDialogFragment = RouteSelectFragment.getShareRouteDialogFragment(this.shareUrlCallback.transmitCallback.receiveCallback.fragment);
        shareRouteDialogFragment.removeDialogListener();

        RouteSelectFragment.setShareRouteDialogFragment(this.shareUrlCallback.transmitCallback.receiveCallback.fragment, (ShareRouteDialogFragment) null);
    }
}
