package jp.co.weltalin.android.apps.navi.deviceCheck.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import app.domain.DomainRegistry;
import app.download.PackDownloader;
import jp.co.weltalin.android.apps.navi.MainActivity;
import jp.co.weltalin.android.apps.navi.R;
import jp.co.weltalin.android.apps.navi.Taps;
import jp.co.weltalin.android.apps.navi.ui.UIFragmentManager.UIFragmentType;

/** The device-check dialogs, each shown over MainActivity, answer their buttons. */
@RunWith(RobolectricTestRunner.class)
public class DeviceCheckDialogsTest {

    private MainActivity activity;

    private void launch() {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        ShadowLooper.idleMainLooper();
    }

    private Dialog show(DialogFragment fragment, String tag) {
        if (activity == null) {
            launch();
        }
        fragment.show(activity.getSupportFragmentManager(), tag);
        ShadowLooper.idleMainLooper();
        return fragment.getDialog();
    }

    // SimpleButton takes its clicks on its inner layout
    private static void click(View button) {
        Taps.tap(((ViewGroup) button).getChildAt(0).findViewById(R.id.button));
    }

    @Test
    public void useAbroadOkClosesIt() {
        AlertDialog dialog = (AlertDialog) show(new UseAbroadDialogFragment(), UseAbroadDialogFragment.TAG);
        Taps.tap(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        assertNull(activity.getSupportFragmentManager().findFragmentByTag(UseAbroadDialogFragment.TAG));
    }

    @Test
    public void soundEngineFailureOkEndsTheApp() {
        AlertDialog dialog = (AlertDialog) show(new SoundEngineInitializedDialogFragment(), SoundEngineInitializedDialogFragment.TAG);
        Taps.tap(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void homeEncouragementRegisterOpensTheHomeMenu() {
        Dialog dialog = show(new HomeEncouragementDialogFragment(), HomeEncouragementDialogFragment.TAG);
        click(dialog.findViewById(R.id.button_bottom_bar).findViewById(R.id.uikit_id_0158));
        assertEquals(UIFragmentType.DOMICILE_MENU, activity.getCurrentFragmentType());
    }

    @Test
    public void adDetailOpensTheLandingPageAndCloses() {
        launch();
        AdDialogFragment fragment = AdDialogFragment.newInstance(null, "https://lp.example/ad", null, null, "");
        fragment.setTargetFragment(activity.getShownFragment(), 1);
        Dialog dialog = show(fragment, AdDialogFragment.TAG);
        Taps.tap(dialog.findViewById(R.id.tv_detail));
        assertEquals("https://lp.example/ad", shadowOf(activity).getNextStartedActivity().getDataString());
        assertNull(activity.getSupportFragmentManager().findFragmentByTag(AdDialogFragment.TAG));
    }

    @Test
    public void mapboxNoticeAcceptIsKept() {
        Dialog dialog = show(new MapboxNoticeDialogFragment(), MapboxNoticeDialogFragment.FRAGMENT_TAG);
        click(dialog.findViewById(R.id.btnAccept));
        assertTrue(DomainRegistry.getInstance().getAppComponent().getSettingRepository().getMapboxNoticeSetting().get());
    }

    @Test
    public void fileDownloadSkipClosesIt() {
        launch();
        Parcel parcel = Parcel.obtain();
        parcel.writeString("beacon");
        parcel.writeString("svc");
        parcel.writeString("c1");
        parcel.setDataPosition(0);
        FileDownloadDialogFragment fragment = new FileDownloadDialogFragment();
        Bundle args = new Bundle();
        args.putParcelableArray("dl", new Parcelable[] {PackDownloader.CREATOR.createFromParcel(parcel)});
        fragment.setArguments(args);
        fragment.setTargetFragment(activity.getShownFragment(), 1);

        Taps.tap(show(fragment, FileDownloadDialogFragment.TAG).findViewById(R.id.download_file_dialog_cancel));
        assertNull(activity.getSupportFragmentManager().findFragmentByTag(FileDownloadDialogFragment.TAG));
    }

    @Test
    public void myCarEncouragementRegisterOpensTheMyCarPage() {
        MyCarEncouragementDialogFragment fragment = new MyCarEncouragementDialogFragment();
        Bundle args = new Bundle();
        args.putString(MyCarEncouragementDialogFragment.DIALOG_TYPE, MyCarEncouragementDialogFragment.DialogType.ARRIVAL_HOME.getType());
        fragment.setArguments(args);
        Dialog dialog = show(fragment, MyCarEncouragementDialogFragment.TAG);
        click(dialog.findViewById(R.id.button_submit));
        assertEquals(UIFragmentType.COMMON_WEB_VIEW, activity.getCurrentFragmentType());
    }
}
