package app.nav.intent;

import jp.co.weltalin.android.apps.navi.MainActivity;
import jp.co.weltalin.android.apps.navi.ui.UIFragmentManager;

/**
 * Handler of the scheme yjcarnavi://insurance: opens the drive insurance's consent screen.
 */
class InsuranceConsentHandler extends UrlSchemeHandler {
    InsuranceConsentHandler() {
        super();
    }

    @Override
    public void handle(MainActivity activity) {
        activity.showFragment(UIFragmentManager.UIFragmentType.INSURANCE_CONSENT);
    }
}
