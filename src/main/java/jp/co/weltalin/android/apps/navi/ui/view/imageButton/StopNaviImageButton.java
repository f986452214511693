/*
 * Ends route guidance when the button is tapped. A click first logs a close event. If guidance is
 * active, it then records a promotion start point and a rejection, stops guidance and returns to
 * the default start screen. Otherwise it opens a confirmation dialog. The dialog is a nested
 * DialogFragment that shows either a drive-record layout or a plain yes/no alert. Each path that
 * stops guidance calls stopNavi, switches the UI fragment and starts OnNaviService with a "send"
 * extra. A static flag keeps dialogs from stacking and is cleared on dismiss. In debug variants, a
 * long press opens a simulation control dialog.
 */
package jp.co.weltalin.android.apps.navi.ui.view.imageButton;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.DialogFragment;

import app.notification.PromoCoordinator;

import beacon2.ActionLogger;
import beacon2.LogHelper;
import app.navi.NaviStateHub;
import app.navi.history.NaviController;
import app.domain.DomainRegistry;
import jp.co.weltalin.android.apps.navi.MainActivity;
import jp.co.weltalin.android.apps.navi.OnNaviService;
import jp.co.weltalin.android.apps.navi.MapFacade;
import jp.co.weltalin.android.apps.navi.R;
import jp.co.weltalin.android.apps.navi.insurance.InsuranceFromParamManager;
import jp.co.weltalin.android.apps.navi.ui.UIFragmentManager;
import jp.co.weltalin.android.apps.navi.ui.dialog.SimulationControlDialogFragment;
import jp.co.weltalin.android.apps.navi.utility.AppLogger;

import navi.settings2.DebugBuildChecker;

public class StopNaviImageButton extends AnimatedImageButton
                                    implements View.OnClickListener, View.OnLongClickListener {

    /**
     * Static, so all instances share it. It is set after the dialog transaction commits and
     * cleared by StopNaviDialogFragment.onDismiss through setDialogShowing.
     */
    private static boolean sDialogShowing = false;

    public StopNaviImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onAttachedToWindow() {
        // Listeners are set on attach and cleared on detach; the long-press listener is set only
        // in debug variants.
        if (!this.isInEditMode()) {
            this.setOnClickListener(this);

            if (DebugBuildChecker.isDebugVariant(getContext())) {
                this.setOnLongClickListener(this);
            }
        }

        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        this.setOnClickListener(null);
        this.setOnLongClickListener(null);
        super.onDetachedFromWindow();
    }

    /**
     * The close event is sent before the branch, so it is logged whether guidance stops at once or
     * the dialog opens.
     */
    @Override
    public void onClick(View view) {
        sendCloseTracking();
        MainActivity activity = getMainActivity();

        if (activity != null && NaviStateHub.getInstance().isGuidanceActive()) {

            // The promotion service must be a PromoCoordinator here; any other type makes the cast
            // throw ClassCastException.
            PromoCoordinator promoCoordinator =
                    (PromoCoordinator) DomainRegistry.getInstance().getPromotionService();
            // Records the present map position with the navigation controller, then reports a
            // rejection, all before guidance is stopped.
            promoCoordinator.recordStartPoint(
                MapFacade.getPresentLatLng(), NaviController.instance, true);
            DomainRegistry.getInstance().getPromotionService().onReject();

            activity.stopNavi();

            activity.changeUIFragment(UIFragmentManager.DEFAULT_START_UI_FRAGMENT_TYPE);

            // Notifies OnNaviService through the "send" extra. This direct path sends "stop_ad",
            // while stopNavigation and every dialog stop button send "stop_navi".
            Intent intent = new Intent(activity, OnNaviService.class);
            intent.putExtra("send", "stop_ad");
            activity.startService(intent);
            LogHelper.logTopEventParams(activity, "pkauto", "timing", "naviend");

        } else {
            showStopDialog();
        }

    }

    /**
     * Returning true consumes the long press, so Android performs no click afterwards. Outside
     * debug variants it returns false.
     */
    @Override
    public boolean onLongClick(View view) {
        if (DebugBuildChecker.isDebugVariant(getContext())) {
            new SimulationControlDialogFragment().show(getMainActivity().getSupportFragmentManager(), "simulation");
            return true;
        }

        return false;
    }

    /**
     * Logs the close button with a category chosen by the current UI fragment.
     * NAVI_TOLL_ROAD_ON_SKEWER uses its own category, and the other listed fragments share one.
     * Unlisted fragments, or a missing activity or logger, send nothing.
     */
    private void sendCloseTracking() {

        if (getMainActivity()!=null && getMainActivity().getActionLogger() != null) {
            ActionLogger tracker = getMainActivity().getActionLogger();
            UIFragmentManager.UIFragmentType uiFragment = getMainActivity().getCurrentUIFragmentType();
            if (uiFragment == null) return;

            switch (uiFragment) {
                case NAVI_GENERAL_ROAD:
                    if (tracker!= null) {
                        AppLogger.writeDebug("devuser1", "navi_general_road:send "+ tracker);
                        tracker.sendClickWithLabel("", "route_guide_maps", "route_guid_close", "");
                    }
                    //general road
                    break;
                case NAVI_READ_MAP:
                    if (tracker!= null) {
                        AppLogger.writeDebug("devuser1", "navi_general_road:send "+ tracker);
                        tracker.sendClickWithLabel("", "route_guide_maps", "route_guid_close", "");
                    }
                    //general road
                    break;
                case NAVI_TOLL_ROAD:
                    if (tracker!= null) {
                        AppLogger.writeDebug("devuser1", "navi_general_road:send "+ tracker);
                        tracker.sendClickWithLabel("", "route_guide_maps", "route_guid_close", "");
                    }
                    //toll road
                    break;
                case NAVI_TOLL_ROAD_ON_SKEWER:
                    AppLogger.writeVerbose("devuser2", "navi_toll_road_on_skewer:stop"+" "+ tracker);
                    if (tracker!= null) {
                        tracker.sendClickWithLabel("", "route_guide_highway", "route_guid_close", "");
                    }
                    //toll road on skewer
                    break;
                case NAVI_CONFIRM_ROUTE:
                    if (tracker!= null) {
                        AppLogger.writeDebug("devuser1", "navi_confirm_route > close_button"+" "+ tracker);
                        tracker.sendClickWithLabel("", "route_guide_maps", "route_guid_close", "");
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Package-private hook the nested dialog fragment uses to clear the shared flag when it is
     * dismissed.
     */
    static void setDialogShowing(boolean isShowing) {
        sDialogShowing = isShowing;
    }

    /**
     * Adds the dialog fragment by transaction. commit throws IllegalStateException when it runs
     * after the activity has saved its state; in that case the flag stays false, so a later tap
     * can try again.
     */
    public synchronized void showStopDialog() {
        // Returns early while a dialog is already showing, so repeated taps open only one.
        if (sDialogShowing) return;

        if (getMainActivity() != null) {
            try {
                getMainActivity().getSupportFragmentManager().beginTransaction()
                        .add(
                                new StopNaviDialogFragment(),
                                StopNaviDialogFragment.TAG)
                        .commit();

                sDialogShowing = true;
            } catch (IllegalStateException ignored) {
                sDialogShowing = false;
            }
        }
    }

    /**
     * Stops guidance with no dialog and no promotion calls, notifying the service with
     * "stop_navi". Does nothing when no main activity is available.
     */
    public void stopNavigation() {
        if (getMainActivity() != null) {
            MainActivity activity = getMainActivity();
            activity.stopNavi();
            activity.changeUIFragment(UIFragmentManager.DEFAULT_START_UI_FRAGMENT_TYPE);

            Intent intent = new Intent(activity, OnNaviService.class);
            intent.putExtra("send", "stop_navi");
            activity.startService(intent);
        }
    }

    /**
     * A static nested class, so the framework can recreate the fragment through its no-argument
     * constructor.
     */
    public static class StopNaviDialogFragment extends DialogFragment {

        private io.reactivex.disposables.Disposable mDisposable = io.reactivex.disposables.Disposables.empty();

        /**
         * Tag that showStopDialog uses when adding this fragment.
         */
        private static final String TAG = "stop_navi_dialog_fragment";

        /**
         * Chooses the drive-record dialog when an activity exists and NaviController reports the
         * analysis as satisfied, telling the activity first. Otherwise it builds the plain
         * confirmation.
         */
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            MainActivity activity = (MainActivity) getActivity();
            final boolean driverRecordShowDialog = (activity != null) && NaviController.instance.isAnalyzeSatisfied();
            if (driverRecordShowDialog) {
                activity.onShowDriveRecordDialog();
                return buildDriveRecordDialog();
            } else {
                return buildNormalDialog();
            }
        }

        /**
         * The positive button carries the "no" label and only closes. The negative button carries
         * "yes"; it accepts the promotion, stops guidance, returns to the start screen and
         * notifies the service.
         */
        private Dialog buildNormalDialog() {

            final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(R.string.stop_navi_dialog_message_title);
            builder.setMessage(R.string.stop_navi_dialog_message);
            builder.setPositiveButton(R.string.stop_navi_dialog_no, (dialog, id) -> { });
            builder.setNegativeButton(R.string.stop_navi_dialog_yes, (dialog, id) -> {
                // getActivity returns null once the fragment is detached, so the instanceof check
                // also guards against a tap arriving after detach.
                if (getActivity() instanceof MainActivity) {
                    DomainRegistry.getInstance().getPromotionService().onAccept();
                    ((MainActivity) getActivity()).stopNavi();
                    ((MainActivity) getActivity()).changeUIFragment(UIFragmentManager.DEFAULT_START_UI_FRAGMENT_TYPE);
                    Intent intent = new Intent(getActivity(), OnNaviService.class);
                    intent.putExtra("send", "stop_navi");
                    getActivity().startService(intent);
                }

            });
            return builder.create();
        }

        /**
         * Full-screen dialog with no title, a transparent window background and a custom layout
         * with three buttons. requestFeature must come before setContentView, or Android throws.
         */
        private Dialog buildDriveRecordDialog() {
            final Dialog dialog = new Dialog(getActivity());
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            dialog.setContentView(R.layout.alert_dialog_stop_navigation);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            // The drive record button accepts the promotion and stops guidance. It marks the
            // insurance parameter as coming from this dialog, opens the DRIVE_RECORD screen
            // instead of the default one, notifies the service and logs the tap.
            dialog.findViewById(R.id.drive_record).setOnClickListener((view) -> {
                if (getActivity() instanceof MainActivity) {
                    DomainRegistry.getInstance().getPromotionService().onAccept();
                    ((MainActivity) getActivity()).stopNavi();
                    InsuranceFromParamManager.INSTANCE.setParam(InsuranceFromParamManager.InsuranceFromParam.DRIVE_RECORD_FROM_DIALOG);
                    ((MainActivity) getActivity()).changeUIFragment(UIFragmentManager.UIFragmentType.DRIVE_RECORD);
                    Intent intent = new Intent(getActivity(), OnNaviService.class);
                    intent.putExtra("send", "stop_navi");
                    getActivity().startService(intent);
                    if ((MainActivity) getActivity()==null || ((MainActivity) getActivity()).getActionLogger()==null) {
                        return;
                    }
                    ActionLogger mtracker = ((MainActivity) getActivity()).getActionLogger();
                    if (mtracker != null) {
                        AppLogger.writeDebug("devuser3", "send " + mtracker);
                        mtracker.sendClickWithLabel("", "dr_force", "dialog_driving_force_btn", "");
                    }
                }
                dismiss();
            });
            // Cancel only dismisses the dialog; guidance continues.
            dialog.findViewById(R.id.cancel).setOnClickListener((view) -> {
                dismiss();
            });
            // End stops guidance and returns to the default start screen, without the promotion
            // accept call or the insurance parameter.
            dialog.findViewById(R.id.end).setOnClickListener((view) -> {
                if (getActivity() instanceof MainActivity) {
                    ((MainActivity) getActivity()).stopNavi();
                    ((MainActivity) getActivity()).changeUIFragment(UIFragmentManager.DEFAULT_START_UI_FRAGMENT_TYPE);
                    Intent intent = new Intent(getActivity(), OnNaviService.class);
                    intent.putExtra("send", "stop_navi");
                    getActivity().startService(intent);
                }
                dismiss();
            });
            // Logged each time this dialog is built, which is whenever the drive-record variant is
            // shown.
            LogHelper.logTopEventParams(getActivity(), "nend_drlog", "btn", "view");
            return dialog;
        }

        /**
         * DialogFragment routes cancels through onDismiss as well, so back presses and outside
         * taps also clear the shared flag and let the button open a dialog again.
         */
        @Override
        public void onDismiss(DialogInterface dialog) {
            StopNaviImageButton.setDialogShowing(false);
            if (!mDisposable.isDisposed()) {
                mDisposable.dispose();
            }
            super.onDismiss(dialog);
        }
    }
}
