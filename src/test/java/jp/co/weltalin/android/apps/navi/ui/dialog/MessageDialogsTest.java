package jp.co.weltalin.android.apps.navi.ui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import jp.co.weltalin.android.apps.navi.R;
import jp.co.weltalin.android.apps.navi.Taps;

/** The app's message dialogs, shown the way their callers show them: in an activity of AppTheme. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // a plain Application, without NaviApplication's start
public class MessageDialogsTest {

    private static class Recorder implements DialogResultListener {
        String positive;
        String negative;

        @Override
        public void onNegativeClick(String tag) {
            negative = tag;
        }

        @Override
        public void onPositiveClick(String tag) {
            positive = tag;
        }
    }

    private static AppCompatActivity activity() {
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        controller.get().setTheme(R.style.AppTheme);
        return controller.setup().get();
    }

    private static AlertDialog show(DialogFragment fragment, String tag) {
        fragment.show(activity().getSupportFragmentManager(), tag);
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) fragment.getDialog();
    }

    private static void click(AlertDialog dialog, int which) {
        Taps.tap(dialog.getButton(which));
    }

    @Test
    public void connectionErrorKeepsBackAndReportsTheButtonWithItsTag() {
        ConnectionErrorDialogFragment fragment = new ConnectionErrorDialogFragment();
        Recorder recorder = new Recorder();
        fragment.setDialogListener(recorder);
        AlertDialog dialog = show(fragment, "poi_detail_connect");

        assertTrue(dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dialog.isShowing());

        click(dialog, DialogInterface.BUTTON_NEGATIVE);
        assertEquals("poi_detail_connect", recorder.negative);
        assertNull(recorder.positive);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void dataChangeErrorReportsOnlyThePositiveButton() {
        DataChangeErrorDialogFragment fragment = new DataChangeErrorDialogFragment();
        Recorder recorder = new Recorder();
        fragment.setDialogListener(recorder);
        AlertDialog dialog = show(fragment, "favorite_data");

        assertEquals(dialog.getContext().getString(R.string.data_dl_error_message),
                shadowOf(dialog).getMessage().toString());
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals("favorite_data", recorder.positive);
    }

    @Test
    public void shareRouteShowsTheMessageSetBeforeShowing() {
        ShareRouteDialogFragment fragment = new ShareRouteDialogFragment();
        Recorder recorder = new Recorder();
        fragment.setDialogListener(recorder);
        fragment.setMessage("https://example.test/route/1");
        AlertDialog dialog = show(fragment, "share_route");

        ShadowAlertDialog shadow = shadowOf(dialog);
        assertEquals("このルートを送る", shadow.getTitle().toString());
        assertEquals("https://example.test/route/1", shadow.getMessage().toString());
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals("share_route", recorder.positive);
    }

    @Test
    public void locationErrorFallsBackToItsOwnTitleWhenTheArgumentsHaveNone() {
        LocationErrorDialogFragment fragment = new LocationErrorDialogFragment();
        Bundle args = new Bundle();
        args.putString(LocationErrorDialogFragment.MESSAGE, "highway map needs a location");
        fragment.setArguments(args);
        ShadowAlertDialog shadow = shadowOf(show(fragment, LocationErrorDialogFragment.TAG));

        assertEquals("現在地を取得できませんでした", shadow.getTitle().toString());
        assertEquals("highway map needs a location", shadow.getMessage().toString());
    }

    @Test
    public void singleButtonTakesTitleAndMessageFromItsArgumentsAndOkOnlyCloses() {
        SingleButtonDialogFragment fragment = new SingleButtonDialogFragment();
        Bundle args = new Bundle();
        args.putString(SingleButtonDialogFragment.TITLE, "title");
        fragment.setArguments(args);
        AlertDialog dialog = show(fragment, "single");

        assertEquals("title", shadowOf(dialog).getTitle().toString());
        assertEquals("", shadowOf(dialog).getMessage().toString());
        assertEquals("OK", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        click(dialog, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void updateVersionOpensTheStoreListing() {
        UpdateVersionDialogFragment fragment = new UpdateVersionDialogFragment();
        AlertDialog dialog = show(fragment, UpdateVersionDialogFragment.TAG);
        AppCompatActivity host = (AppCompatActivity) fragment.requireActivity();

        click(dialog, DialogInterface.BUTTON_POSITIVE);
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("market://details?id=jp.co.weltalin.android.apps.navi", started.getDataString());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void networkErrorIsASimpleDialogWhoseButtonsReportWithTheTag() {
        NetworkErrorDialogFragment fragment = new NetworkErrorDialogFragment();
        Recorder recorder = new Recorder();
        fragment.setDialogListener(recorder);
        AppCompatActivity host = activity();
        fragment.show(host.getSupportFragmentManager(), "route_retry");
        shadowOf(Looper.getMainLooper()).idle();
        android.app.Dialog dialog = fragment.getDialog();

        jp.co.weltalin.android.apps.navi.ui.components.SimpleLabel title = dialog.findViewById(R.id.title);
        assertEquals(host.getString(R.string.nyi_dialog_title), title.getText());
        assertFalse(shadowOf(dialog).isCancelable());
        jp.co.weltalin.android.apps.navi.ui.components.ClickableLabel retry = dialog.findViewById(R.id.right_button);
        Taps.tap(retry);
        // The left button carries the positive result, the right one the negative.
        assertEquals("route_retry", recorder.negative);
        assertNull(recorder.positive);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void networkErrorClosedByItsButtonShowsAgain() {
        // the screens keep one fragment and show it at each failed network check
        NetworkErrorDialogFragment fragment = new NetworkErrorDialogFragment();
        AppCompatActivity host = activity();
        for (int i = 0; i < 2; i++) {
            fragment.show(host.getSupportFragmentManager(), "route_retry");
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(fragment.getDialog().isShowing());
            Taps.tap(fragment.getDialog().findViewById(R.id.right_button));
        }
        assertFalse(fragment.isAdded());
    }
}
