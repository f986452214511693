/*
 * Offers two uses for a number typed into the log_dialog_frame layout: writing a pseudo log from
 * the point list passed in arguments, or starting a pseudo run through the owning
 * RouteSelectFragment. Both buttons read the same field through parseDuration and do nothing when
 * it yields null. The route-select fragment is held weakly, and the no-argument constructor leaves
 * the reference empty, which makes the run button do nothing.
 */
package jp.co.weltalin.android.apps.navi.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import app.jalbelix.JalbeLixWriter;

import jp.co.weltalin.android.apps.navi.MainActivity;
import jp.co.weltalin.android.apps.navi.OnNaviService;
import jp.co.weltalin.android.apps.navi.R;
import jp.co.weltalin.android.apps.navi.ui.UIFragmentManager;
import jp.co.weltalin.android.apps.navi.ui.routeSelect.RouteSelectFragment;

public class JalbeLixControlDialogFragment extends DialogFragment {

    /**
     * Both constructors set this to a non-null reference; get() returns null after the referent is
     * collected or when the empty constructor was used.
     */
    WeakReference<RouteSelectFragment> mRouteSelectFragmentRef;
    public JalbeLixControlDialogFragment() {
        mRouteSelectFragmentRef = new WeakReference<>(null);
    }
    public JalbeLixControlDialogFragment(RouteSelectFragment routeSelectFragment) {
        mRouteSelectFragmentRef = new WeakReference<>(routeSelectFragment);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The cast requires the host to be a MainActivity; the run callback later uses its
        // setPseudoRunValue and switchFragment.
        MainActivity activity = (MainActivity) getActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity,android.R.style.Theme_Holo_Light_Dialog);
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        View view = inflater.inflate(R.layout.log_dialog_frame,  null);
        builder.setView(view);

        builder.setTitle("Output pseudo log");

        // 閉じる
        builder.setNegativeButton("閉じる", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // 閉じる
            }
        });
        // 出力
        builder.setPositiveButton("出力",new DialogInterface.OnClickListener() {
            @SuppressWarnings("unchecked")
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Bundle bundle = getArguments();
                // Expects the caller to have stored a Serializable ArrayList under pointList; the
                // raw cast is unchecked.
                ArrayList pointList = (ArrayList) bundle.getSerializable("pointList");

                // Empty or non-numeric text writes nothing.
                Double duration = parseDuration(view);
                if (duration == null) return;

                JalbeLixWriter.writeJalbeLix(activity, pointList, duration);
            }
        });
        builder.setNeutralButton("走行", (dialog, which) -> {
            Double duration = parseDuration(view);
            if (duration == null) return;
            RouteSelectFragment routeSelectFragment = mRouteSelectFragmentRef.get();
            if (routeSelectFragment == null) return;
            // The callback runs only if startNavi invokes it. It stores the duration, switches to
            // the general road navigation screen and clears the background notice flag.
            routeSelectFragment.startNavi(() -> {
                activity.setPseudoRunValue(duration);
                activity.switchFragment(UIFragmentManager.UIFragmentType.NAVI_GENERAL_ROAD);
                OnNaviService.backgroundNoticeShown = false;
            });

        });
        // create() returns the AlertDialog without displaying it; the fragment shows it.
        return builder.create();
    }

    /**
     * Returns null when the text does not parse, so blank input gives null while 12.5 gives 12.5,
     * and both buttons bail out the same way.
     */
    private static Double parseDuration(View view) {
        try {
            return Double.parseDouble(String.valueOf(((EditText) view.findViewById(R.id.nmt_speed_text)).getText()));
        } catch (NumberFormatException e) {
            return null;
        }
    }

}
