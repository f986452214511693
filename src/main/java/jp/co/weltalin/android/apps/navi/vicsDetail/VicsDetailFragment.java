/*
 * Fragment that listens to map gestures and shows a brief traffic-detail dialog with up to three
 * rows: period, cause and regulation. Each show replaces any earlier dialog and restarts a Timer
 * that dismisses it after 2000 ms. create registers the listener, and onDestroyView unregisters
 * it, cancels the timer and dismisses the dialog. The gesture callbacks have empty bodies.
 */
package jp.co.weltalin.android.apps.navi.vicsDetail;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

import jp.co.weltalin.android.apps.navi.AbstractMainFragment;
import jp.co.weltalin.android.apps.navi.MainActivity;
import jp.co.weltalin.android.apps.navi.MapFacade;
import jp.co.weltalin.android.apps.navi.R;
import jp.co.weltalin.android.apps.navi.map.LatLng;
import jp.co.weltalin.android.apps.navi.map.MapGestureListener;
import jp.co.weltalin.android.apps.navi.utility.DebugLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VicsDetailFragment extends AbstractMainFragment implements MapGestureListener {
    /**
     * At most one dialog is tracked; each show dismisses the old one before replacing it.
     */
    private Dialog mDialog = null;
    /**
     * This holds the pending auto-dismiss timer, which is cancelled and replaced on each show.
     */
    private Timer mTimer = null;

    /**
     * Puts the three rows into a custom title view; each non-empty value gets a bold label, and
     * null or empty values hide their row.
     */
    private class VicsInfoDialogBuilder extends AlertDialog.Builder {
        public VicsInfoDialogBuilder(Context context, String period, String cause, String reg) {
            super(context);
            // The layout is inflated only when the host activity is MainActivity; otherwise the
            // builder has no custom title.
            if (VicsDetailFragment.this.getActivity() instanceof MainActivity) {
                View layout = ((LayoutInflater) context.getSystemService("layout_inflater")).inflate(R.layout.vics_info_detail_dialog_layout, null);
                TextView periodTextV = (TextView) layout.findViewById(R.id.id_vics_info_detail_period);
                TextView causeTextV = (TextView) layout.findViewById(R.id.id_vics_info_detail_cause);
                TextView regTextV = (TextView) layout.findViewById(R.id.id_vics_info_detail_reg);
                // Null or empty fields get no row.
                if (period == null || period.isEmpty()) {
                    periodTextV.setVisibility(View.GONE);
                } else {
                    // fromHtml renders the bold label, and any markup in the value is interpreted
                    // too.
                    periodTextV.setText(Html.fromHtml("<b>期間：</b>" + period));
                    periodTextV.setVisibility(View.VISIBLE);
                }
                if (cause == null || cause.isEmpty()) {
                    causeTextV.setVisibility(View.GONE);
                } else {
                    causeTextV.setText(Html.fromHtml("<b>原因：</b>" + cause));
                    causeTextV.setVisibility(View.VISIBLE);
                }
                if (reg == null || reg.isEmpty()) {
                    regTextV.setVisibility(View.GONE);
                } else {
                    regTextV.setText(Html.fromHtml("<b>規制：</b>" + reg));
                    regTextV.setVisibility(View.VISIBLE);
                }
                setCustomTitle(layout);
            }
        }
    }

    /**
     * This registration must be paired with the removal in onDestroyView.
     */
    public void create() {
        MapFacade.addMapViewListener(this);
    }

    @Override
    public void onDestroyView() {
        MapFacade.removeMapViewListener(this);
        // Cancelling first stops a pending dismiss from firing after the view is gone.
        if (this.mTimer != null) {
            this.mTimer.cancel();
            this.mTimer = null;
        }
        if (this.mDialog != null) {
            this.mDialog.dismiss();
        }
        super.onDestroyView();
    }

    @Override
    public void onSingleTap(LatLng latLng) {
    }

    @Override
    public void onLongPress(LatLng latLng) {
    }

    @Override
    public void onZoomChange(double z_diff) {
    }

    @Override
    public void onTilted(double t_diff) {
    }

    @Override
    public void onRotate(double r_diff) {
    }

    @Override
    public void onTouchMove(LatLng latLng, double lat_diff, double lng_diff, double rate) {
    }

    @Override
    public void onTouch() {
    }

    /**
     * Passes an empty period, so the period row is always hidden; description fills the cause row.
     */
    public void showVicsDetailInfo(String reg, String description) {
        if (this.mDialog != null) {
            this.mDialog.dismiss();
        }
        this.mDialog = new VicsInfoDialogBuilder(getActivity(), "", description, reg).create();
        this.mDialog.show();
        // Without this cancel, an older timer would dismiss the new dialog early, because the task
        // reads mDialog when it runs. If a second dialog is shown 1.5 s after the first, it stays
        // until 3.5 s.
        if (this.mTimer != null) {
            this.mTimer.cancel();
        }
        this.mTimer = new Timer();
        // TimerTask.run executes on the Timer's background thread, not on the UI thread.
        this.mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (VicsDetailFragment.this.mDialog != null) {
                    VicsDetailFragment.this.mDialog.dismiss();
                }
            }
        }, 2000);
    }

    /**
     * Requires the keys "time", "cause" and "reg"; a missing key throws JSONException, which is
     * logged and no dialog is shown. A null argument does nothing.
     */
    private void showVicsDetailInfo(String jsonDescription) {
        JSONObject obj;
        String time;
        String cause;
        String reg;
        if (jsonDescription != null) {
            try {
                obj = new JSONObject(jsonDescription);
                time = obj.getString("time");
                cause = obj.getString("cause");
                reg = obj.getString("reg");
                try {
                    // If "cause" holds an array, its first element replaces the value; a non-array
                    // value makes getJSONArray throw, and the string is kept.
                    JSONArray array = obj.getJSONArray("cause");
                    if (array != null) {
                        cause = array.getString(0);
                    }
                } catch (JSONException e) {
                }
                try {
                    // "reg" follows the same rule: an array value is replaced by its first
                    // element, and a plain string is kept.
                    JSONArray array = obj.getJSONArray("reg");
                    if (array != null) {
                        reg = array.getString(0);
                    }
                } catch (JSONException e2) {
                }
                // The rest repeats the public overload: replace the dialog and restart the 2000 ms
                // dismiss timer.
                if (this.mDialog != null) {
                    this.mDialog.dismiss();
                }
                this.mDialog = new VicsInfoDialogBuilder(getActivity(), time, cause, reg).create();
                this.mDialog.show();
                if (this.mTimer != null) {
                    this.mTimer.cancel();
                }
                this.mTimer = new Timer();
                this.mTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        if (VicsDetailFragment.this.mDialog != null) {
                            VicsDetailFragment.this.mDialog.dismiss();
                        }
                    }
                }, 2000);
            } catch (JSONException e3) {
                DebugLog.logException(e3);
            }
        }
    }
}
