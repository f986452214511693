package jp.co.weltalin.android.apps.navi.deviceCheck;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.Uri;
import android.os.PowerManager;
import android.provider.Settings;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.settings2.AppSettings;
import app.settings2.AppSettingsData;
import jp.co.weltalin.android.apps.navi.deviceCheck.dialog.AdDialogFragment;
import jp.co.weltalin.android.apps.navi.deviceCheck.dialog.DisableGpsDialogFragment;
import jp.co.weltalin.android.apps.navi.deviceCheck.dialog.FineLocationPermissionDialogFragment;
import jp.co.weltalin.android.apps.navi.deviceCheck.dialog.HaasNoticeDialogFragment;

/**
 * The screen-less fragment that MainActivity carries (tag "device_check_fragment") to check the
 * device for the app: on the first launch the location-data notice, then the location permission
 * and whether GPS is on, each with its dialog (the GPS one until its user chooses not to see it
 * again), and the start's ad dialog. The dialogs report back through onActivityResult,
 * which moves to the next check; when the checks are done the observers of DeviceCheckNotifier
 * hear of it. The beacon SDK's callbacks ask for the storage permission and the battery
 * optimisation exemption through it.
 */
public class DeviceCheckFragment extends Fragment {

    static final int REQUEST_HAAS_NOTICE = 1;
    static final int REQUEST_FINE_LOCATION_DIALOG = 2;
    static final int REQUEST_DISABLE_GPS_DIALOG = 3;
    static final int REQUEST_AD_DIALOG = 4;
    static final int REQUEST_LOCATION_PERMISSION = 10;
    static final int REQUEST_WRITE_FILE_PERMISSION = 11;

    private boolean isFirstLaunch = false;
    private boolean isSecondLaunch = false;
    private boolean checked = false;

    public void setIsFirstLaunch(boolean isFirstLaunch) {
        this.isFirstLaunch = isFirstLaunch;
    }

    public void setIsSecondLaunch(boolean isSecondLaunch) {
        this.isSecondLaunch = isSecondLaunch;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The checks run once for the fragment; the dialogs' results carry them on.
        if (checked) {
            return;
        }
        checked = true;
        if (isFirstLaunch) {
            showDialog(new HaasNoticeDialogFragment(), REQUEST_HAAS_NOTICE, HaasNoticeDialogFragment.FRAGMENT_TAG);
        } else {
            checkGPSPermission();
        }
    }

    private boolean isGranted(String permission) {
        return ContextCompat.checkSelfPermission(requireContext(), permission) == PackageManager.PERMISSION_GRANTED;
    }

    private void showDialog(DialogFragment dialog, int requestCode, String tag) {
        if (!isAdded() || getParentFragmentManager().isStateSaved()) {
            return;
        }
        dialog.setTargetFragment(this, requestCode);
        dialog.show(getParentFragmentManager(), tag);
    }

    /**
     * Asks for the location permission when it is missing; with it, goes on to the GPS check.
     */
    public void checkGPSPermission() {
        if (!isAdded()) {
            return;
        }
        if (isGranted(Manifest.permission.ACCESS_FINE_LOCATION)) {
            checkGpsEnabled();
        } else {
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_LOCATION_PERMISSION);
        }
    }

    private void checkGpsEnabled() {
        LocationManager locationManager = (LocationManager) requireContext().getSystemService(Context.LOCATION_SERVICE);
        if (locationManager != null && !locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                && !requireContext().getSharedPreferences(DisableGpsDialogFragment.PREFERENCE_NAME, Context.MODE_PRIVATE)
                        .getBoolean(DisableGpsDialogFragment.KEY_NOT_SHOW, false)) {
            showDialog(new DisableGpsDialogFragment(), REQUEST_DISABLE_GPS_DIALOG, DisableGpsDialogFragment.TAG);
        } else {
            onChecksDone();
        }
    }

    private void onChecksDone() {
        DeviceCheckNotifier.getInstance().notifyUpdate();
    }

    /**
     * Shows the start's ad dialog when the app settings give a special ad (MainActivity calls this
     * once they are loaded); the dialog shows the search button when the ad's image has loaded.
     */
    public void showAdDialog() {
        AppSettingsData settings = AppSettings.Companion.current();
        AppSettingsData.SpecialAd ad = settings == null ? null : settings.getSpecialAd();
        if (ad != null) {
            showDialog(AdDialogFragment.newInstance(ad.getBtnImageUrl(), ad.getLpUrl(), null, null, null),
                    REQUEST_AD_DIALOG, AdDialogFragment.TAG);
        }
    }

    public void checkWriteFilePermission() {
        if (isAdded() && !isGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_WRITE_FILE_PERMISSION);
        }
    }

    /**
     * Opens the system's request to leave the app out of battery optimisation, unless it already is.
     */
    public void checkBatteryOptimization() {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        PowerManager powerManager = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);
        if (powerManager != null && !powerManager.isIgnoringBatteryOptimizations(activity.getPackageName())) {
            Intent intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
            intent.setData(Uri.parse("package:" + activity.getPackageName()));
            startActivity(intent);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != REQUEST_LOCATION_PERMISSION) {
            return;
        }
        if (isGranted(Manifest.permission.ACCESS_FINE_LOCATION)) {
            checkGpsEnabled();
        } else {
            showDialog(new FineLocationPermissionDialogFragment(), REQUEST_FINE_LOCATION_DIALOG, "fine_location_permission_dialog_fragment");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_HAAS_NOTICE:
                checkGPSPermission();
                break;
            case REQUEST_FINE_LOCATION_DIALOG:
            case REQUEST_DISABLE_GPS_DIALOG:
                onChecksDone();
                break;
            default:
                break;
        }
    }
}
