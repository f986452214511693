/*
 * Builds a borderless debug menu that drives the map-match logger from NaviEngineManager. Each
 * action button is shown or hidden according to the logger's debug-log mode and whether navigation
 * is running. Each click handler reads that state again at press time. All wiring happens only
 * when the host is a MainActivity; otherwise the layout appears without listeners.
 */
package jp.co.weltalin.android.apps.navi.ui.dialog;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import androidx.fragment.app.DialogFragment;

import jp.co.weltalin.android.apps.mic.navi.naviwrapper.YNNaviWrapper;
import jp.co.weltalin.android.apps.navi.MainActivity;
import jp.co.weltalin.android.apps.navi.R;

import app.navi.NaviController;
import app.navi.NaviEngineManager;

public class DebugLogDialogFragment extends DialogFragment {
    public static final String TAG = "debug_log_dialog_fragment";

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        Dialog dialog = new Dialog(getActivity());
        // The title feature has to be requested before setContentView, or requestFeature throws.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // A transparent window background lets the layout draw its own shape. A dim of 0.1 leaves
        // the screen behind nearly undimmed.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setDimAmount(0.1f);
        dialog.setContentView(R.layout.dialog_debug_log);
        dialog.setCanceledOnTouchOutside(false);
        if (getActivity() instanceof MainActivity) {

            // May be null. Each button block below checks it separately, and with no logger the
            // three action buttons keep their layout visibility and get no listener.
            final NaviController naviController = NaviEngineManager.getMapMatchLogger();

            Button log_route = (Button) dialog.findViewById(R.id.log_route);
            if (naviController != null) {
                // Hidden only when logging is in a mode other than Off or Unknown and navigation
                // is running; any other combination shows the button.
                if (naviController.getMatchDebugLog() != YNNaviWrapper.YNMapMatchDebugLog.ynMapMatchDebugOff &&
                        naviController.getMatchDebugLog() != YNNaviWrapper.YNMapMatchDebugLog.ynMapMatchDebugUnknown
                        && naviController.isNaviRunning()) {
                    log_route.setVisibility(View.GONE);
                } else {
                    log_route.setVisibility(View.VISIBLE);
                    log_route.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Checked again at click time: restart only if logging is still Off or
                            // Unknown, then pause if navigation is not running at that point. Both
                            // checks can pass, so one press can restart and then pause.
                            if (naviController.getMatchDebugLog() == YNNaviWrapper.YNMapMatchDebugLog.ynMapMatchDebugOff ||
                                    naviController.getMatchDebugLog() == YNNaviWrapper.YNMapMatchDebugLog.ynMapMatchDebugUnknown) {
                                naviController.restartNavi(getActivity());
                            }
                            if (!naviController.isNaviRunning()) {
                                naviController.pauseNavi(getActivity());
                            }

                            dismiss();
                        }
                    });
                }
            }

            Button reroute_log = (Button) dialog.findViewById(R.id.reroute_log);
            if (naviController != null) {
                // Offered only while logging is Off or Unknown.
                if (naviController.getMatchDebugLog() == YNNaviWrapper.YNMapMatchDebugLog.ynMapMatchDebugOff ||
                        naviController.getMatchDebugLog() == YNNaviWrapper.YNMapMatchDebugLog.ynMapMatchDebugUnknown) {
                    reroute_log.setVisibility(View.VISIBLE);
                    reroute_log.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            naviController.pickFile(getActivity());

                            dismiss();
                        }
                    });
                } else {
                    reroute_log.setVisibility(View.GONE);
                }
            }

            Button navi_reset = (Button) dialog.findViewById(R.id.navi_reset);
            if (naviController != null) {
                // Shown while logging is in Load or Save mode or navigation is running. The
                // handler checks both conditions again, so a press may stop the reroute, reset
                // navigation, do both, or do neither if the state has changed.
                if (naviController.getMatchDebugLog() == YNNaviWrapper.YNMapMatchDebugLog.ynMapMatchDebugLoad ||
                        naviController.getMatchDebugLog() == YNNaviWrapper.YNMapMatchDebugLog.ynMapMatchDebugSave ||
                        naviController.isNaviRunning()) {
                    navi_reset.setVisibility(View.VISIBLE);
                    navi_reset.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (naviController.getMatchDebugLog() == YNNaviWrapper.YNMapMatchDebugLog.ynMapMatchDebugLoad ||
                                    naviController.getMatchDebugLog() == YNNaviWrapper.YNMapMatchDebugLog.ynMapMatchDebugSave) {
                                naviController.stopReroute(getActivity());
                            }

                            if (naviController.isNaviRunning()) {
                                naviController.resetNavi(getActivity());
                            }

                            dismiss();
                        }
                    });
                } else {
                    navi_reset.setVisibility(View.GONE);
                }
            }

            // Cancel is wired even when the logger is null, and it only dismisses.
            Button cancel = (Button) dialog.findViewById(R.id.log_btn_cancel);
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }

        return dialog;
    }
}
