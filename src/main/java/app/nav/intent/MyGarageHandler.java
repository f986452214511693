package app.nav.intent;

import android.content.Intent;

import jp.co.weltalin.android.apps.navi.MainActivity;
import jp.co.weltalin.android.apps.navi.ui.UIFragmentManager;

/**
 * Handler of the scheme yjcarnavi://mygarage: opens the my-garage tab.
 */
class MyGarageHandler extends UrlSchemeHandler {
    MyGarageHandler(Intent intent) {
        super(intent);
    }

    @Override
    public void handle(MainActivity activity) {
        activity.showFragment(UIFragmentManager.UIFragmentType.MY_GARAGE);
    }
}
