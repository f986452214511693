/*
 * Button that switches the activity's drive mode and shows its current state. A click first logs
 * an analytics event whose label encodes the current mode and experiment bucket, then flips drive
 * mode in a fixed order: service, controller, then a DriveModeChangeEvent posted on the default
 * EventBus. The image and visibility follow the activity's drive mode and the resolved
 * DriveModeExperiment bucket, and are refreshed whenever NavigationHub notifies its observers. The
 * click listener and the hub subscription are added on attach and removed on detach, and the
 * inherited press animation is switched off.
 */
package jp.co.weltalin.android.apps.navi.ui.view.imageButton;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.util.Observable;
import java.util.Observer;

import org.greenrobot.eventbus.EventBus;

import app.experiment.ExperimentManager;
import app.ui.NavigationHub;

import beacon2.ActionLogger;

import jp.co.weltalin.android.apps.navi.MainActivity;
import jp.co.weltalin.android.apps.navi.R;
import jp.co.weltalin.android.apps.navi.abtest.DriveModeExperiment;
import jp.co.weltalin.android.apps.navi.ui.UIFragmentManager;
import jp.co.weltalin.android.apps.navi.ui.DriveModeChangeEvent;

public class DriveModeImageButton extends AnimatedImageButton implements View.OnClickListener,
        Observer {

    // ------------------------------------------------------------------------------------------ //
    // Object Life Cycle
    // ------------------------------------------------------------------------------------------ //

    public DriveModeImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // ------------------------------------------------------------------------------------------ //
    // Private
    // ------------------------------------------------------------------------------------------ //
    private void trackDriveMode(MainActivity context, ActionLogger logger) {
        // Nothing is logged without an activity, a logger or a known fragment type.
        if (context == null || logger == null) {
            return;
        }

        UIFragmentManager.UIFragmentType type = context.getCurrentFragmentType();
        if (type == null) {
            return;
        }

        // The mode is read through getMainActivity, not through the context argument. Both are the
        // same object when onClick calls this method.
        boolean isDriveModeEnabled = getMainActivity().isDriveMode();
        // Any bucket result other than bucket_small, including a big bucket, counts as not small
        // here.
        boolean isBucketSmall = (ExperimentManager.instance.resolveExperiment(
                DriveModeExperiment.instance) == DriveModeExperiment.DriveModeBucket.bucket_small);
        String label = "";

        // Label encodes two flags. For example, drive mode on with the small bucket gives "2", and
        // drive mode off with the big bucket gives "3".
        if (isDriveModeEnabled) {
            label = isBucketSmall ? "2" : "4";
        } else {
            label = isBucketSmall ? "1" : "3";
        }

        // Only the two normal map screens send the event. Every other fragment type returns
        // without logging.
        switch (type) {
            case NORMAL_DRIVE:
            case NORMAL_READ_MAP:
                logger.sendClickWithLabel("", "top", "drive_mode_btn", label);
                break;
            default:
                break;
        }
    }

    // ------------------------------------------------------------------------------------------ //
    // Operation
    // ------------------------------------------------------------------------------------------ //
    public void toggleDriveMode() {
        // Performs the same switch as onClick but logs no analytics event, and does nothing
        // without a MainActivity.
        if (getMainActivity() == null) {
            return;
        }

        if (getMainActivity().isDriveMode()) {
            // Service first, then controller, then the bus event, so subscribers to
            // DriveModeChangeEvent see the service and controller already switched.
            getMainActivity().setDriveModeService(false, true);
            getMainActivity().getDriveModeController().onDriveModeOff();
            EventBus.getDefault().post(new DriveModeChangeEvent(false));
        } else {
            getMainActivity().setDriveModeService(true, true);
            getMainActivity().getDriveModeController().onDriveModeOn();
            EventBus.getDefault().post(new DriveModeChangeEvent(true));
        }
    }

    // ------------------------------------------------------------------------------------------ //
    // Operation
    // ------------------------------------------------------------------------------------------ //
    public void refreshImage() {
        MainActivity mainActivity = getMainActivity();

        if (mainActivity == null) {
            return;
        }

        // Bucket is resolved on every refresh, so a change in experiment assignment shows up on
        // the next hub notification.
        DriveModeExperiment.DriveModeBucket bucket = ExperimentManager.instance
                .resolveExperiment(DriveModeExperiment.instance);

        // Drive mode on makes the button visible. Off makes it INVISIBLE, which keeps its layout
        // space, and still swaps in the off image. A bucket other than small or big leaves the
        // current image unchanged.
        if (mainActivity.isDriveMode()) {
            setVisibility(View.VISIBLE);
            switch (bucket) {
                case bucket_small:
                    setImageResource(R.drawable.profile_on_small);
                    break;
                case bucket_big:
                    setImageResource(R.drawable.profile_on_big);
                    break;
                default:
                    break;
            }
        } else {
            setVisibility(View.INVISIBLE);
            switch (bucket) {
                case bucket_small:
                    setImageResource(R.drawable.profile_off_small);
                    break;
                case bucket_big:
                    setImageResource(R.drawable.profile_off_big);
                    break;
                default:
                    break;
            }
        }
    }

    // ------------------------------------------------------------------------------------------ //
    // View
    // ------------------------------------------------------------------------------------------ //
    @Override
    protected void onAttachedToWindow() {
        // Disabled before super so the inherited touch listener, registered in
        // super.onAttachedToWindow, finds the flag already cleared. No refreshImage call happens
        // here, so image and visibility change on the next NavigationHub notification.
        disableAnimation();

        if (!isInEditMode()) {
            setOnClickListener(this);
            NavigationHub.getInstance().addObserver(this);
        }

        super.onAttachedToWindow();
    }

    // ------------------------------------------------------------------------------------------ //
    // OnClickListener
    // ------------------------------------------------------------------------------------------ //
    @Override
    public void onClick(View v) {
        // Whole click is ignored when the context is not MainActivity.
        if (getMainActivity() != null) {
            // トラッキング
            ActionLogger logger = getMainActivity().getActionLogger();
            if (logger != null) {
                // Logged before the toggle, so the label describes the mode the user switched away
                // from. Off with the small bucket sends "1", then drive mode turns on.
                trackDriveMode(getMainActivity(), logger);
            }

            // Same sequence as toggleDriveMode, kept inline here after the logging step.
            if (getMainActivity().isDriveMode()) {
                getMainActivity().setDriveModeService(false, true);
                getMainActivity().getDriveModeController().onDriveModeOff();
                EventBus.getDefault().post(new DriveModeChangeEvent(false));
            } else {
                getMainActivity().setDriveModeService(true, true);
                getMainActivity().getDriveModeController().onDriveModeOn();
                EventBus.getDefault().post(new DriveModeChangeEvent(true));
            }
        }
    }

    // ------------------------------------------------------------------------------------------ //
    // View
    // ------------------------------------------------------------------------------------------ //
    @Override
    protected void onDetachedFromWindow() {
        setOnClickListener(null);
        // Removed on detach so the hub does not call refreshImage on a view that has left the
        // window.
        NavigationHub.getInstance().deleteObserver(this);

        super.onDetachedFromWindow();
    }

    // ------------------------------------------------------------------------------------------ //
    // Observer
    // ------------------------------------------------------------------------------------------ //
    @Override
    public void update(Observable observable, Object data) {
        // Notifications from any other Observable are ignored.
        if (observable instanceof NavigationHub) {
            refreshImage();
        }
    }
}
