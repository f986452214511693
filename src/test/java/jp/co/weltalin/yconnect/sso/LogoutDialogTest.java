package jp.co.weltalin.yconnect.sso;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import jp.co.weltalin.yconnect.YJLoginManager;
import jp.co.weltalin.yconnect.sso.logout.LogoutDialogFragment;
import jp.co.weltalin.yconnect.sso.logout.LogoutInvisibleActivity;
import jp.co.weltalin.yconnect.sso.logout.ShowLogoutDialogActivity;
import jp.co.weltalin.android.apps.navi.Taps;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // a plain Application, without NaviApplication's start
public class LogoutDialogTest {

    @Test
    public void logoutButtonOfTheDialogStartsTheLogout() {
        Application app = RuntimeEnvironment.getApplication();
        YJLoginManager manager = YJLoginManager.getInstance();
        manager.initialize(app, "client", "yj-test");
        Intent intent = manager.createShowLogoutDialogIntent(app, true);

        ShowLogoutDialogActivity activity =
                Robolectric.buildActivity(ShowLogoutDialogActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        LogoutDialogFragment fragment = (LogoutDialogFragment)
                activity.getSupportFragmentManager().findFragmentByTag("dialog");
        assertNotNull(fragment);
        AlertDialog dialog = (AlertDialog) fragment.getDialog();
        assertEquals("別のIDでログイン", dialog.getButton(DialogInterface.BUTTON_NEUTRAL).getText().toString());

        Taps.tap(dialog.getButton(DialogInterface.BUTTON_POSITIVE));

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(LogoutInvisibleActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void closeButtonIsReportedAsAClickAndNotAsALogin() {
        Application app = RuntimeEnvironment.getApplication();
        YJLoginManager manager = YJLoginManager.getInstance();
        manager.initialize(app, "client", "yj-test");
        List<String> events = new ArrayList<>();
        manager.setLoginNotification(new SSOLoginListenerAdapter() {
            @Override
            public void onLoginSuccess(String yid, String refreshToken, String idToken) {
                events.add("login " + yid);
            }

            @Override
            public void onUltClick(String sec, String slk, String pos) {
                events.add("click " + sec + " " + slk + " " + pos);
            }
        });
        ShowLogoutDialogActivity activity = Robolectric.buildActivity(ShowLogoutDialogActivity.class,
                manager.createShowLogoutDialogIntent(app, true)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        AlertDialog dialog = (AlertDialog) ((LogoutDialogFragment) activity
                .getSupportFragmentManager().findFragmentByTag("dialog")).getDialog();
        Taps.tap(dialog.getButton(DialogInterface.BUTTON_NEGATIVE));
        manager.setLoginNotification(null);

        assertEquals(Arrays.asList("click dialog close 2"), events);
    }

    @Test
    public void aHiddenAnotherAccountButtonStaysHiddenWhenTheScreenIsRecreated() {
        Application app = RuntimeEnvironment.getApplication();
        YJLoginManager manager = YJLoginManager.getInstance();
        manager.initialize(app, "client", "yj-test");
        ActivityController<ShowLogoutDialogActivity> controller = Robolectric.buildActivity(
                ShowLogoutDialogActivity.class, manager.createShowLogoutDialogIntent(app, false)).setup();
        shadowOf(Looper.getMainLooper()).idle();

        controller.recreate(); // a rotation
        shadowOf(Looper.getMainLooper()).idle();

        AlertDialog dialog = (AlertDialog) ((LogoutDialogFragment) controller.get()
                .getSupportFragmentManager().findFragmentByTag("dialog")).getDialog();
        assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEUTRAL).getVisibility());
    }

    @Test
    public void logoutButtonStartsTheLogoutAfterTheScreenIsRecreated() {
        Application app = RuntimeEnvironment.getApplication();
        YJLoginManager manager = YJLoginManager.getInstance();
        manager.initialize(app, "client", "yj-test");
        ActivityController<ShowLogoutDialogActivity> controller = Robolectric.buildActivity(
                ShowLogoutDialogActivity.class, manager.createShowLogoutDialogIntent(app, true)).setup();
        shadowOf(Looper.getMainLooper()).idle();

        controller.recreate(); // a rotation
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ((LogoutDialogFragment) controller.get()
                .getSupportFragmentManager().findFragmentByTag("dialog")).getDialog();
        Taps.tap(dialog.getButton(DialogInterface.BUTTON_POSITIVE));

        Intent started = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(LogoutInvisibleActivity.class.getName(), started.getComponent().getClassName());
    }
}
