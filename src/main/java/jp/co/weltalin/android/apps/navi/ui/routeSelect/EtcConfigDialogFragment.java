/*
 * Shows two switches, one for ETC use and one for car size, where on means STANDARD and off means
 * LIGHT. Both start from NaviController's vehicle snapshot. onCheckedChanged only records switch
 * changes in two boolean fields; nothing is applied until OK. OK then builds a
 * VehicleClassSetting, applies it through MainActivity and calls sendEtcConfig, but only when the
 * target fragment set by setListener implements EtcConfigListener. Cancel discards the changes.
 */
package jp.co.weltalin.android.apps.navi.ui.routeSelect;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import app.navi.history.NaviController;
import app.settings.VehicleClassSetting;
import jp.co.weltalin.android.apps.mic.navi.model.VehicleClassification;
import jp.co.weltalin.android.apps.navi.MainActivity;
import jp.co.weltalin.android.apps.navi.R;
import jp.co.weltalin.android.apps.navi.utility.DebugLog;

/**
 * ETC設定ダイアログ
 */
public class EtcConfigDialogFragment extends DialogFragment implements CompoundButton.OnCheckedChangeListener {
    // 親フラグメントにコールバック
    public interface EtcConfigListener {
        /**
         * Runs on the target fragment after the new vehicle setting has been applied to
         * MainActivity.
         */
        public void sendEtcConfig();
    }

    // フラグメント呼び出し
    private static final int SET_FRAGMENT_REQUEST_CODE = 0;

    // ETCトグル
    private CompoundButton etcEnableSwitch = null;
    // 車種規格
    private CompoundButton carSizeSwitch = null;

    // ETC設定使用の可否
    private boolean isEtcChecked = false;

    // 車種規格設定
    private boolean isCarSizeChecked = false;

    /**
     * One listener serves both switches and tells them apart by view id; the null checks cover
     * calls made before onCreateDialog has looked up the switches.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // ETCの状態変更時
        if (this.etcEnableSwitch != null && buttonView.getId() == this.etcEnableSwitch.getId()) {
            DebugLog.writeDebug("devuser", "ETC_" + isChecked);
            isEtcChecked = isChecked;
        }
        // 車種規格
        if (this.carSizeSwitch != null && buttonView.getId() == this.carSizeSwitch.getId()) {
            DebugLog.writeDebug("devuser", "CarSize_" + isChecked);
            isCarSizeChecked = isChecked;
        }
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity());
        // Must precede setContentView, because window features cannot be requested once content
        // exists.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE); // タイトル無
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT)); // 背景透過
        dialog.getWindow().setDimAmount(0.5f);
        // テキスト設定等
        dialog.setContentView(R.layout.dialog_etc_config);
        // 初期表示を設定
        VehicleClassSetting vehicleClassSetting = NaviController.instance.buildVehicleSnapshot();
        // The car-size switch starts on only for STANDARD, so any other class, LIGHT included,
        // shows it off.
        isEtcChecked = vehicleClassSetting.getEnabled();
        if (vehicleClassSetting.getVehicleClass() == VehicleClassification.STANDARD) {
            isCarSizeChecked = true;
        } else {
            isCarSizeChecked = false;
        }
        // ETCスイッチ
        etcEnableSwitch = (CompoundButton) dialog.findViewById(R.id.etc_enable_switch);
        // The checked state is set before the listener is attached, so the initial value does not
        // fire onCheckedChanged.
        etcEnableSwitch.setChecked(isEtcChecked);
        etcEnableSwitch.setOnCheckedChangeListener(this);
        // 車種規格スイッチ
        carSizeSwitch = (CompoundButton) dialog.findViewById(R.id.car_size_switch);
        carSizeSwitch.setChecked(isCarSizeChecked);
        carSizeSwitch.setOnCheckedChangeListener(this);
        // OKボタンのリスナー
        Button button = (Button) dialog.findViewById(R.id.ok_btn);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a listener target the recorded choices are dropped and OK just closes
                // the dialog; getActivity() is cast to MainActivity, so the host activity must be
                // one.
                if (getTargetFragment() instanceof EtcConfigListener) {
                    // 車種規格設定
                    if (isCarSizeChecked == true) {
                        //標準
                        ((MainActivity) getActivity()).applyVehicleSetting(new VehicleClassSetting(VehicleClassification.STANDARD, isEtcChecked));
                    } else {
                        //軽
                        ((MainActivity) getActivity()).applyVehicleSetting(new VehicleClassSetting(VehicleClassification.LIGHT, isEtcChecked));
                    }
                    ((EtcConfigListener) getTargetFragment()).sendEtcConfig();
                }
                // Runs whether or not the settings were applied.
                dismiss();
            }
        });
        // Cancelボタンのリスナー
        Button cancelButton = (Button) dialog.findViewById(R.id.cancel_btn);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return dialog;
    }

    /**
     * フラグメントをセットする
     */
    public void setListener(EtcConfigListener frag) {
        // A non-Fragment listener is ignored and leaves any earlier target unchanged.
        if (frag instanceof Fragment) {
            Fragment target = (Fragment) frag;
            setTargetFragment(target, SET_FRAGMENT_REQUEST_CODE);
        }
    }
}
