package jp.co.weltalin.android.apps.navi.mycar;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.HashMap;

import app.experiment.ExperimentManager;
import beacon2.ActionLogger;
import beacon2.LogHelper;
import jp.co.weltalin.android.apps.navi.MainActivity;
import jp.co.weltalin.android.apps.navi.NaviFragments;
import jp.co.weltalin.android.apps.navi.abtest.MyGarageUnregisteredScreenExperiment;
import jp.co.weltalin.android.apps.navi.ui.AbstractUIFragment;
import jp.co.weltalin.android.apps.navi.ui.flutter.FlutterMainFragment;
import mycar.MyCarManager;

/**
 * The my garage tab (UIFragmentType.MY_GARAGE; opened from the bottom navigation, the Flutter sheet
 * and the yjcarnavi://mygarage link). The garage page itself is drawn by the Flutter fragment, which
 * MainActivity shows for this screen type; this screen holds the place over the map, sends the
 * page's view log and goes back to the screen before it. A user without a registered car sees the
 * unregistered garage of the bucket that MyGarageUnregisteredScreenExperiment gives; the view log
 * carries the bucket and the experiment.
 */
public class MyGarageFragment extends AbstractUIFragment {

    /** The space id of the page (LoggerPageParameter.MY_GARAGE). */
    static final String SPACE_ID = "mycar-mygarage";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // An empty, transparent screen: the Flutter fragment draws the garage above the map.
        return new FrameLayout(inflater.getContext());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MainActivity activity = getMainActivity();
        FlutterMainFragment flutter = NaviFragments.getFlutterMainFragment();
        if (activity != null && flutter != null) {
            flutter.initializeMyGarage(activity.isLoggedIn());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        sendViewLog();
        FlutterMainFragment flutter = NaviFragments.getFlutterMainFragment();
        if (flutter != null) {
            flutter.resumeMyGarage();
        }
    }

    /**
     * The bucket of the unregistered garage screen, or null while a car is registered (the
     * experiment only splits users without a car).
     */
    MyGarageUnregisteredScreenExperiment.MyGarageBucket getUnregisteredBucket() {
        if (MyCarManager.INSTANCE.getMyCarInfo() != null) {
            return null;
        }
        return ExperimentManager.instance.resolveExperiment(MyGarageUnregisteredScreenExperiment.instance);
    }

    private void sendViewLog() {
        MainActivity activity = getMainActivity();
        if (activity == null) {
            return;
        }
        ActionLogger logger = LogHelper.newLogger(activity, SPACE_ID, activity.getBeaconParams());
        if (logger == null) {
            return;
        }
        activity.setActionLogger(logger);
        HashMap<String, String> extra = new HashMap<>();
        MyGarageUnregisteredScreenExperiment.MyGarageBucket bucket = getUnregisteredBucket();
        if (bucket != null) {
            extra.put("vtgrpid", bucket.name());
            extra.put("vtestid", MyGarageUnregisteredScreenExperiment.instance.getId());
        }
        logger.sendViewWithData("", LogHelper.createLinkHolder("", activity.getBeaconParams()),
                LogHelper.buildPageParamsWith(SPACE_ID, activity.isLoggedIn(), extra));
    }

    @Override
    public void onBackPressed() {
        MainActivity activity = getMainActivity();
        if (activity != null) {
            activity.popFragment();
        }
    }
}
