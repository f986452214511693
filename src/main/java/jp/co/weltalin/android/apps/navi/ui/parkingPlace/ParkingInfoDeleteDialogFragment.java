/*
 * Builds a confirmation dialog through SimpleDialog whose action listener hides the
 * selected-location marker, clears the stored parking info and switches the activity to the normal
 * drive screen.
 */
package jp.co.weltalin.android.apps.navi.ui.parkingPlace;

import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import app.navi.history.NaviController;

import jp.co.weltalin.android.apps.navi.MainActivity;
import jp.co.weltalin.android.apps.navi.MapFacade;
import jp.co.weltalin.android.apps.navi.R;
import jp.co.weltalin.android.apps.navi.ui.UIFragmentManager;
import jp.co.weltalin.android.apps.navi.ui.components.SimpleDialog;

public class ParkingInfoDeleteDialogFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle saveInstanceState) {

        SimpleDialog simpleDialog = new SimpleDialog(getActivity());

        // The lambda passed last is the only listener that does work here; the one before it is
        // null.
        simpleDialog.setDialogBase(2,
                R.string.parkingplace_message, R.string.service_cancel, R.string.service_delete, null, view -> {
                    MainActivity mainActivity = (MainActivity) getActivity();
                    // Once the fragment is detached, getActivity() returns null, and the click
                    // does nothing instead of calling showFragment on null.
                    if (mainActivity == null) {
                        return;
                    }
                    // The marker is hidden and the parking info cleared before the screen switch,
                    // so the drive screen is entered with no parking state set.
                    MapFacade.hideSelectedLocationMarker();
                    NaviController.instance.clearParkingInfo();
                    mainActivity.showFragment(UIFragmentManager.UIFragmentType.NORMAL_DRIVE);
                });

        return simpleDialog.getDialog();
    }

}
