/*
 * Debug dialog for the map-match logger's simulation setting: an integer typed into a text field
 * is shown as an approximate km/h and applied through NaviController. The field starts with the
 * controller's getZoomLevel value. The negative button depends on the state when the dialog is
 * built: with an active route it calls toggleDebug, otherwise it parses the field and calls
 * applyZoomLevel. The neutral button parses the same way and calls setZoomLevel. Without a
 * MainActivity host or a controller, only the close button is added.
 */
package jp.co.weltalin.android.apps.navi.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import jp.co.weltalin.android.apps.navi.MainActivity;
import jp.co.weltalin.android.apps.navi.R;

import app.navi.NaviController;
import app.navi.NaviEngineManager;

public class SimulationControlDialogFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final MainActivity activity = (MainActivity) getActivity();

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(),android.R.style.Theme_Holo_Light_Dialog);
        final LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        View view = inflater.inflate(R.layout.dialog_simulation_control,  null);
        final EditText input = (EditText) view.findViewById(R.id.nmt_edit_text);
        final TextView speedText = (TextView) view.findViewById(R.id.nmt_speed_text);
        // Recomputes the speed label on each key event and returns false so the EditText still
        // handles the key.
        input.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent keyEvent) {
                try {
                    int meter = Integer.decode(input.getText().toString());
                    // Treats the input as meters per half second: 14 gives 14*2*3600/1000 =
                    // 100800/1000 = 100 km/h, with integer division dropping the .8.
                    // Integer.decode also accepts 0x hex and leading-0 octal, so 010 counts as 8.
                    speedText.setText("約" + (meter * 2 * 60 * 60 / 1000) + "km/h");
                } catch (NumberFormatException e) {
                    speedText.setText("");
                }
                return false;
            }
        });
        // Same computation on editor actions such as Done; returning false keeps the default
        // action handling.
        input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                try {
                    int meter = Integer.decode(input.getText().toString());
                    speedText.setText("約" + (meter * 2 * 60 * 60 / 1000) + "km/h");
                } catch (NumberFormatException e) {
                    speedText.setText("");
                }
                return false;
            }
        });
        builder.setView(view);
        builder.setTitle(R.string.debug_title);

        if (activity != null) {
            final NaviController naviController = NaviEngineManager.getMapMatchLogger();
            if (naviController != null) {
                input.setText(""+naviController.getZoomLevel());
                // Checked once at build time, so later route changes do not change which negative
                // button is shown.
                if (naviController.isRouteActive(activity)) {
                    builder.setNegativeButton(R.string.navi_start, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            naviController.toggleDebug(activity);
                        }
                    });
                } else {
                    builder.setNegativeButton(R.string.applied_simulator, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Falls back to 14 when the text does not parse, and the toast reports
                            // that value before it is applied.
                            int meter = 14;
                            // パースエラーを考慮
                            try {
                                meter = Integer.decode(input.getText().toString());
                            } catch (NumberFormatException e) {
                                Toast.makeText(activity, meter + "m/0.5s で設定", Toast.LENGTH_SHORT).show();
                            }
                            naviController.applyZoomLevel(activity, meter);
                        }
                    });
                }
                builder.setNeutralButton("設定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Same parse and fallback as the negative button, but this one calls
                        // setZoomLevel instead of applyZoomLevel.
                        int meter = 14;
                        // パースエラーを考慮
                        try {
                            meter = Integer.decode(input.getText().toString());
                        } catch (NumberFormatException e) {
                            Toast.makeText(activity, meter + "m/0.5s で設定", Toast.LENGTH_SHORT).show();
                        }
                        naviController.setZoomLevel(activity, meter);
                    }
                });
            }
        }
        // 閉じる
        builder.setPositiveButton(R.string.close, new DialogInterface.OnClickListener() {
            // Empty because AlertDialog buttons dismiss the dialog on their own after the click.
            @Override
            public void onClick(DialogInterface dialog, int which) { }
        });
        // create() returns the AlertDialog without displaying it; the fragment shows it.
        return builder.create();
    }
}
