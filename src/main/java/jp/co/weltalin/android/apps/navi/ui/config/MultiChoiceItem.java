/*
 * A settings row for picking any number of options. createView draws the title, an optional icon,
 * message and subtitle area, and a summary of the current picks, while execute opens a checkbox
 * dialog over the options. The dialog edits the shared selected list in place as boxes are tapped,
 * and its confirm button only asks the adapter to redraw, which rebuilds the summary. Options keep
 * insertion order, and that order sets both the dialog's positions and the summary's word order.
 */
package jp.co.weltalin.android.apps.navi.ui.config;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import jp.co.weltalin.android.apps.navi.R;

/**
 * マルチチョイスのアイテム
 * @param <T> 選択結果の型
 *
 */
public class MultiChoiceItem<T> extends ValueConfigItem<T> {
    /**
     * Held by reference: setSelected stores the caller's list, and the dialog then changes it.
     */
    private ArrayList<T> selected = null;
    private String title = null;
    private String message = null;
    /**
     * -1 means no icon; any value of 0 or above is shown by createView.
     */
    private int iconRes = -1;
    private String subtitle = null;
    private Context context = null;

    /**
     * 選択肢とその表示名
     */
    private final LinkedHashMap<T, String> options = new LinkedHashMap<T, String>();

    public MultiChoiceItem(String title, String message, int imgRes,
                        String subtitle, LinkedHashMap<T, String> options, ArrayList<T> selected, Context context) {
        this.title = title;
        this.message = message;
        this.iconRes = imgRes;
        this.subtitle = subtitle;
        // Copied into this item's own map, so later changes to the caller's map do not reach it.
        this.options.putAll(options);
        setSelected(selected);
        this.context = context;
    }

    @Override
    public FragmentSpec execute(final ConfigItemAdapter adapter) {
        // AlertDialog
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);

        // There is one flag per option, in key order. An option starts checked when some selected
        // element is the same object (==), not merely equal.
        final boolean[] flag = new boolean[options.size()];
        int index = 0;
        for (T t: options.keySet()) {
            boolean contain = false;
            for (T s: getSelected()) {
                if (s == t) {
                    contain = true;
                }
            }
            flag[index] = contain;
            index++;
        }
        builder.setMultiChoiceItems(options.values().toArray(new String[options.size()]), flag, new DialogInterface.OnMultiChoiceClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which,
                    boolean isChecked) {
                int i = 0;
                for (T option: options.keySet()) {
                    if (i == which) {
                        // Each tap toggles the which-th option by its current membership in
                        // selected, ignoring isChecked. The loop counts keys because a
                        // LinkedHashMap has no index access.
                        if (selected.indexOf(option) >= 0) {
                            selected.remove(option);
                        } else {
                            selected.add(option);
                        }
                    }
                    i++;
                }
            }
        });
        builder.setPositiveButton("決定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                adapter.notifyDataSetChanged();
            }
        });
        // Cancel only closes the dialog; taps already applied to selected stay in it.
        builder.setNegativeButton("キャンセル", null);
        builder.create().show();
        // null tells the caller there is no fragment to show.
        return null;
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup parent) {
        View convertView = inflater.inflate(R.layout.row_configuration_single_choice, parent, false);

        TextView titleView = (TextView) convertView.findViewById(R.id.text);
        titleView.setText(title);

        View optionalView = convertView.findViewById(R.id.setting_optional);
        // The optional area is hidden only when the message, icon and subtitle are all absent.
        if (message != null || iconRes >= 0 || subtitle != null) {
            if (iconRes >= 0) {
                ImageView imageView = (ImageView) convertView.findViewById(R.id.option_image);
                imageView.setImageResource(iconRes);
            }
            if (message != null) {
                TextView rightTextView = (TextView) convertView.findViewById(R.id.option_desc);
                rightTextView.setText(message);
            }
            if (subtitle != null) {
                TextView rightTextView = (TextView) convertView.findViewById(R.id.option_text);
                rightTextView.setText(subtitle);
            }
        } else {
            optionalView.setVisibility(View.GONE);
        }

        TextView checkBoxHint = (TextView) convertView.findViewById(R.id.config_title);
        String selectedString = "";
        // Builds the summary in option order. With options {A: "Tolls", B: "Ferries"}, both
        // selected give "Tolls Ferries" and only B gives "Ferries".
        for (T t: options.keySet()) {
            for (T s: getSelected()) {
                if (s == t) {
                    if (!selectedString.isEmpty()) {
                        selectedString += " ";
                    }
                    selectedString += options.get(t);
                }
            }
        }
        if(selectedString.isEmpty()) {
            // With nothing selected, the summary is the title followed by "なし".
            checkBoxHint.setText(title + "なし");
        } else {
            checkBoxHint.setText(selectedString);
        }
        return indentIfSubItem(convertView);
    }

    public ArrayList<T> getSelected() {
        return selected;
    }

    public void setSelected(ArrayList<T> selected) {
        this.selected = selected;
    }


}
