package app.nav.intent;

import android.content.Intent;

import jp.co.weltalin.android.apps.navi.MainActivity;
import jp.co.weltalin.android.apps.navi.ui.UIFragmentManager;

/**
 * Handler of the scheme yjcarnavi://qrcode: opens the QR code reader.
 */
class QrCodeHandler extends UrlSchemeHandler {
    QrCodeHandler(Intent intent) {
        super(intent);
    }

    @Override
    public void handle(MainActivity activity) {
        activity.showFragment(UIFragmentManager.UIFragmentType.QR_CODE);
    }
}
