/*
 * Lets the user opt in to or out of Mapbox telemetry and applies the choice to the map view's
 * telemetry. onCreateView inflates the panel into mInflate, records whether telemetry is enabled
 * in stored preferences, and wires the details, opt-out and opt-in controls to onClick.
 * onActivityCreated and onConfigurationChanged size the panel for the current orientation. onClick
 * changes the request state only when the choice differs from the recorded state, and each
 * dismissal reports RESULT_OK to the target fragment when one is set.
 */
package jp.co.weltalin.android.apps.navi.mapbox.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.mapbox.android.telemetry.TelemetryEnabler;
import com.mapbox.maps.module.MapTelemetry;

import app.map.MapUtilsKt;

import jp.co.weltalin.android.apps.navi.MainActivity;
import jp.co.weltalin.android.apps.navi.MapFacade;
import jp.co.weltalin.android.apps.navi.R;

// アナリティクスの位置情報提供選択用ダイアログフラグメント
public class MapBoxProvideLocationInfoDialogFragment extends DialogFragment implements
        View.OnClickListener {
    public static final String TAG = MapBoxProvideLocationInfoDialogFragment.class.getSimpleName();
    // ダイアログが開いている。
    public static int MBX_PROVIDE_DIALOG_OPEN = 0x0001;

    // ダイアログが開いていない。
    public static int MBX_PROVIDE_DIALOG_NOT_OPEN = -0x0001;
    private static final String DETAILS_URL = "https://www.mapbox.jp/legal/privacy";
    /**
     * Root of the inflated layout, set in onCreateView, which the fragment lifecycle runs before
     * onActivityCreated; the layout methods dereference it directly.
     */
    private View mInflate;
    /**
     * Read once in onCreateView. onClick compares against it so that only a real change calls
     * setUserTelemetryRequestState and shows the toast.
     */
    private boolean mTelemetryEnabled;

    /**
     * The fragment framework needs this public constructor with no arguments to re-create the
     * fragment.
     */
    public MapBoxProvideLocationInfoDialogFragment() {
    }

    // ダイアログのレイアウトを変更する（縦）
    private void changePortraitLayout() {
        RelativeLayout rl;
        TextView tv;

        // ダイアログの大きさを変更する
        rl = mInflate.findViewById(R.id.mapbox_dialog_layout);
        // Both width and height of the panel are set here. A view whose LayoutParams are null
        // keeps its current size.
        if (rl != null) {
            ViewGroup.LayoutParams params = rl.getLayoutParams();
            if (params != null) {
                params.width = getResources()
                        .getDimensionPixelSize(R.dimen.mapbox_dialog_width);
                params.height = getResources()
                        .getDimensionPixelSize(R.dimen.mapbox_dialog_ls_height);
                rl.setLayoutParams(params);
            }
        }

        // タイトル
        tv = mInflate.findViewById(com.mapbox.maps.R.id.title);
        if (tv != null) {
            ViewGroup.LayoutParams params = tv.getLayoutParams();
            if (params != null) {
                params.height = getResources()
                        .getDimensionPixelSize(R.dimen.mapbox_dialog_title_height);
                tv.setLayoutParams(params);
                // Start and end get the same padding; top and bottom get none.
                tv.setPaddingRelative(
                        getResources().getDimensionPixelSize(R.dimen.mapbox_dialog_padding_left),
                        0,
                        getResources().getDimensionPixelSize(R.dimen.mapbox_dialog_padding_left),
                        0);
            }
        }

        // 1 本文
        tv = mInflate.findViewById(jp.co.weltalin.android.haas.R.id.body);
        if (tv != null) {
            // In portrait the body gets the same padding on all four sides.
            tv.setPaddingRelative(
                    getResources()
                            .getDimensionPixelSize(R.dimen.mapbox_dialog_padding_left),
                    getResources()
                            .getDimensionPixelSize(R.dimen.mapbox_dialog_padding_left),
                    getResources()
                            .getDimensionPixelSize(R.dimen.mapbox_dialog_padding_left),
                    getResources()
                            .getDimensionPixelSize(R.dimen.mapbox_dialog_padding_left));
        }

        // フッター
        rl = mInflate.findViewById(R.id.footer_layout);
        if (rl != null) {
            ViewGroup.LayoutParams params = rl.getLayoutParams();
            if (params != null) {
                params.height = getResources()
                        .getDimensionPixelSize(R.dimen.mapbox_dialog_ls_footer_height);
                rl.setLayoutParams(params);
                // Footer padding is equal on all sides, with the height taken from the footer
                // dimension.
                rl.setPaddingRelative(getResources()
                                .getDimensionPixelSize(R.dimen.mapbox_dialog_footer_padding),
                        getResources()
                                .getDimensionPixelSize(R.dimen.mapbox_dialog_footer_padding),
                        getResources()
                                .getDimensionPixelSize(R.dimen.mapbox_dialog_footer_padding),
                        getResources()
                                .getDimensionPixelSize(R.dimen.mapbox_dialog_footer_padding));
            }
        }
    }

    // ダイアログのレイアウトを変更する（横）
    private void changeLandscapeLayout() {
        RelativeLayout rl;
        TextView tv;

        // ダイアログの大きさを変更する
        rl = mInflate.findViewById(R.id.mapbox_dialog_layout);
        if (rl != null) {
            ViewGroup.LayoutParams params = rl.getLayoutParams();
            if (params != null) {
                // Mirrors changePortraitLayout, using the _land dimensions; keep the two methods
                // in step.
                params.width = getResources()
                        .getDimensionPixelSize(R.dimen.mapbox_dialog_width_land);
                params.height = getResources()
                        .getDimensionPixelSize(R.dimen.mapbox_dialog_ls_height_land);
                rl.setLayoutParams(params);
            }
        }

        // タイトル
        tv = mInflate.findViewById(com.mapbox.maps.R.id.title);
        if (tv != null) {
            ViewGroup.LayoutParams params = tv.getLayoutParams();
            if (params != null) {
                params.height = getResources()
                        .getDimensionPixelSize(R.dimen.mapbox_dialog_title_height_land);
                tv.setLayoutParams(params);
                tv.setPaddingRelative(
                        getResources().getDimensionPixelSize(R.dimen.mapbox_dialog_padding_left_land),
                        0,
                        getResources().getDimensionPixelSize(R.dimen.mapbox_dialog_padding_left_land),
                        0);
            }
        }

        // 1 本文
        tv = mInflate.findViewById(jp.co.weltalin.android.haas.R.id.body);
        if (tv != null) {
            // In landscape the body takes the _land value at start and end but keeps the portrait
            // value at top and bottom.
            tv.setPaddingRelative(
                    getResources()
                            .getDimensionPixelSize(R.dimen.mapbox_dialog_padding_left_land),
                    getResources()
                            .getDimensionPixelSize(R.dimen.mapbox_dialog_padding_left),
                    getResources()
                            .getDimensionPixelSize(R.dimen.mapbox_dialog_padding_left_land),
                    getResources()
                            .getDimensionPixelSize(R.dimen.mapbox_dialog_padding_left));
        }

        // フッター
        rl = mInflate.findViewById(R.id.footer_layout);
        if (rl != null) {
            ViewGroup.LayoutParams params = rl.getLayoutParams();
            if (params != null) {
                params.height = getResources()
                        .getDimensionPixelSize(R.dimen.mapbox_dialog_ls_footer_height_land);
                rl.setLayoutParams(params);
                rl.setPaddingRelative(getResources()
                                .getDimensionPixelSize(R.dimen.mapbox_dialog_footer_padding_land),
                        getResources()
                                .getDimensionPixelSize(R.dimen.mapbox_dialog_footer_padding_land),
                        getResources()
                                .getDimensionPixelSize(R.dimen.mapbox_dialog_footer_padding_land),
                        getResources()
                                .getDimensionPixelSize(R.dimen.mapbox_dialog_footer_padding_land));
            }
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        MainActivity act = (MainActivity) getActivity();
        if (act == null) {
            return null;
        }
        Dialog dialog = new Dialog(act);
        Window window = dialog.getWindow();
        if (window == null) {
            return null;
        }
        // requestFeature has to precede any content on the window; the transparent background lets
        // the rounded panel's corners show.
        window.requestFeature(Window.FEATURE_NO_TITLE);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Unlike the modal dialog, back press or an outside touch closes this one without changing
        // telemetry, but onDismiss still sends RESULT_OK.
        setCancelable(true);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        RelativeLayout rl;
        TextView tv;

        MainActivity act = (MainActivity) getActivity();
        if (act == null) {
            return null;
        }

        mInflate = inflater.inflate(R.layout.mapbox_provide_location_info_dialog,
                container, false);

        rl = mInflate.findViewById(R.id.mapbox_dialog_layout);
        if (rl != null) {
            GradientDrawable drawable = new GradientDrawable();
            drawable.setShape(GradientDrawable.RECTANGLE);
            drawable.setCornerRadius(getResources()
                    .getDimensionPixelSize(R.dimen.mapbox_dialog_corner_radius));
            // The panel background is a white rounded rectangle built in code, with its radius
            // read from resources.
            drawable.setColor(getResources()
                    .getColor(R.color.mapbox_white));
            rl.setBackground(drawable);
        }

        // 詳細ボタン
        tv = mInflate.findViewById(R.id.details);
        if (tv != null) {
            tv.setOnClickListener(this);
        }

        // Opt Outボタン
        mTelemetryEnabled = TelemetryEnabler.retrieveTelemetryStateFromPreferences() ==
                TelemetryEnabler.State.ENABLED;

        // mTelemetryEnabled, set just above, comes from the stored preference, and any state other
        // than ENABLED counts as disabled.
        tv = mInflate.findViewById(R.id.opt_out);
        if (tv != null) {
            tv.setOnClickListener(this);
        }

        // Optinボタン
        tv = mInflate.findViewById(R.id.opt_in);
        if (tv != null) {
            tv.setOnClickListener(this);
        }

        return mInflate;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // 縦・横判断
        boolean isLandscape = false;
        if (getResources().getConfiguration().orientation ==
                Configuration.ORIENTATION_LANDSCAPE) {
            isLandscape = true;
        }

        // Unlike the modal dialog, both orientations are applied at creation, so the portrait
        // dimensions also override the layout resource.
        if (isLandscape == true) {
            changeLandscapeLayout();
        } else {
            changePortraitLayout();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // 画面の向きに合わせてレイアウトを変更する
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Resizes the views that already exist; any orientation other than landscape takes the
            // portrait branch.
            changeLandscapeLayout();
        } else {
            changePortraitLayout();
        }
    }

    @Override
    public void onClick(View view) {
        final MainActivity act = (MainActivity) getActivity();
        if (act == null) {
            return;
        }
        // Fetched on every click from the shared map view through MapFacade. When it is null, opt
        // in and opt out only dismiss the dialog.
        MapTelemetry telemetry = MapUtilsKt.getTelemetry(MapFacade.getMapView());

        switch (view.getId()) {
            // 詳細
            case R.id.details:
                // Opens the privacy page but leaves the dialog open, so the user can still choose.
                act.openExternalUrl(DETAILS_URL);
                break;
            // Opt Out
            case R.id.opt_out:
                if (telemetry != null) {
                    // Example: recorded as enabled and the user taps opt out, so the state is set
                    // to false and the toast shows. Recorded as disabled and opt out tapped, so
                    // nothing changes and the dialog just closes.
                    if (mTelemetryEnabled) {
                        telemetry.setUserTelemetryRequestState(false);
                        Toast.makeText(act,
                                R.string.mapbox_location_settings_changed,
                                Toast.LENGTH_SHORT)
                                .show();
                    }
                }
                dismiss();
                break;
            // 同意する
            case R.id.opt_in:
                if (telemetry != null) {
                    // The same check in reverse: the state is set to true only if it was recorded
                    // as not enabled.
                    if (mTelemetryEnabled == false) {
                        telemetry.setUserTelemetryRequestState(true);
                        Toast.makeText(act,
                                R.string.mapbox_location_settings_changed,
                                Toast.LENGTH_SHORT)
                                .show();
                    }
                }
                dismiss();
                break;
            default:
                break;
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Opt in, opt out, back press and outside touch all end here; details does not dismiss.
        Fragment targetFragment = getTargetFragment();

        if (targetFragment != null) {
            // RESULT_OK with no Intent is sent whatever was chosen, so the target learns only that
            // the dialog closed.
            targetFragment.onActivityResult(getTargetRequestCode(),
                    Activity.RESULT_OK, null);
        }

        // super runs last, after the target fragment has been notified.
        super.onDismiss(dialog);
    }

}
