/*
 * Base for normal-screen fragments that share one static floating input bar. While started, each
 * fragment observes NavigationHub. On every notification it switches the bar to back mode when the
 * activity is in search mode, and to menu mode otherwise. Back mode turns drive mode off and stops
 * the navigation session; menu mode logs the click and opens the menu. The status bar text color
 * follows the color scheme setting, using the night-map state when the scheme is AUTOMATIC.
 */
package jp.co.weltalin.android.apps.navi.ui;

import org.greenrobot.eventbus.EventBus;

import android.app.Activity;

import app.navi.history.NaviController;

import app.ui.NavigationHub;

import java.util.Observable;
import java.util.Observer;

import jp.co.weltalin.android.apps.navi.MainActivity;
import jp.co.weltalin.android.apps.navi.MapFacade;
import jp.co.weltalin.android.apps.navi.domain.model.ColorScheme;
import jp.co.weltalin.android.apps.navi.ui.components.FloatingInputBar;
import jp.co.weltalin.android.apps.navi.ui.menu.MenuView;
import jp.co.weltalin.android.apps.navi.utility.SystemBarUtils;

public abstract class BaseNormalFragment extends AbstractUIFragment implements Observer {

    /**
     * Static, so every instance shares one bar. The methods here dereference it without a null
     * check.
     */
    public static FloatingInputBar mAppbar;

    protected void applyDayNightModeFloatingBar() {
        mAppbar.applyTheme();
    }

    public void changeAppBar(boolean backMode) {
        // Back mode wires the bar's button to onBackButtonClick. Menu mode also refreshes the
        // unread indicator and wires the button to onMenuButtonClick.
        if (backMode) {
            mAppbar.setBackIcon();
            mAppbar.setMenuAndBackClickListener(v -> onBackButtonClick());
        } else {
            mAppbar.setMenuIcon();
            updateUnreadNotificationIcon();
            mAppbar.setMenuAndBackClickListener(v -> onMenuButtonClick());
        }
    }

    public void changeStatusBarStringColor(boolean isDark) {
        Activity activity = getMainActivity();
        if (activity == null) return;
        if (isDark) {
            // true clears the light status bar flag, giving light text for a dark background;
            // false sets it, giving dark text.
            SystemBarUtils.clearLightStatusBar(activity.getWindow());
        } else {
            SystemBarUtils.setLightStatusBar(activity.getWindow());
        }
    }

    protected void changeStatusBarStringColorFromPreference() {
        ColorScheme colorScheme = NaviController.instance.buildSettingsSnapshot().getColorScheme();
        // Scheme values other than these three leave the status bar unchanged.
        switch (colorScheme) {
            case AUTOMATIC:
                changeStatusBarStringColor(MapFacade.isNightMap());
                break;
            case DAYTIME:
                changeStatusBarStringColor(false);
                break;
            case NIGHT:
                changeStatusBarStringColor(true);
                break;
        }
    }

    /* ==============================
     *        入力欄のイベント
     * ============================== */

    public void onBackButtonClick() {
        // ドライブモードを解除する
        if (getMainActivity() != null) {
            MainActivity activity = getMainActivity();
            // Drive mode is turned off first, then the session is stopped, and only then is
            // DriveModeChangeEvent(false) posted on the default EventBus.
            activity.setDriveModeService(false, true);
            activity.getNaviSession().stop();
            EventBus.getDefault().post(new DriveModeChangeEvent(false));
        }
    }

    public void onMenuButtonClick() {
        MainActivity activity = getMainActivity();
        if (activity == null) return;
        if (activity.getClickLogger() != null) {
            // The click is logged only when a logger is present; the menu opens either way.
            activity.getClickLogger().logClick("","top","menu","");
        }
        activity.openMenu();
    }

    /* ==============================
     *           Observer
     * ============================== */

    @Override
    public void onStart() {
        super.onStart();
        // The fragment registers after super.onStart marks it visible, and unregisters before
        // super.onStop, so updates arrive only while it is visible.
        NavigationHub.getInstance().addObserver(this);
    }

    @Override
    public void onStop() {
        NavigationHub.getInstance().deleteObserver(this);
        super.onStop();
    }

    @Override
    public void update(Observable o, Object arg) {
        // Notifications from other Observables are ignored. When the activity reports search mode,
        // the bar shows the back icon.
        if (o instanceof NavigationHub && getMainActivity() != null) {
            changeAppBar(getMainActivity().isSearchMode());
        }
    }

    public void updateUnreadNotificationIcon() {
        MainActivity activity = getMainActivity();
        if (activity == null) return;
        // Any nonzero count, for example 3, calls showInputBox; a count of 0 calls hideInputBox.
        // The NOTICE menu item is refreshed in both cases.
        if (activity.getUnreadNotificationCount() != 0) {
            mAppbar.showInputBox();
        } else {
            mAppbar.hideInputBox();
        }
        activity.updateMenuItem(MenuView.MenuItem.NOTICE);
    }

    @Override
    public abstract void onBackPressed();

}
