/*
 * Setting item whose choice is made in a separate ConfigurationCustomDialogFragment. execute only
 * calls showDialog, which flattens the ordered options and their icon IDs into parallel string
 * lists and passes them in a Bundle with the current position and title. It then shows the dialog
 * with targetFragment and requestCode as its target. No method here changes the value after
 * construction; createView shows the label mapped to the current value.
 */
package jp.co.weltalin.android.apps.navi.ui.config;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import jp.co.weltalin.android.apps.navi.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class ListSelectItem<T> extends ValueConfigItem<T> {
    private String title = null;                    // タイトル
    private String summary = null;                  // サマリー
    private int iconResId = -1;                     // アイコンリソースID
    private String description = null;              // 説明
    /**
     * Insertion order is kept so the three lists built in showDialog share one index per option.
     */
    private final LinkedHashMap<T, String> options = new LinkedHashMap();      // 選択肢
    /**
     * Read by the same index as options in showDialog, so it needs at least as many entries as
     * options has.
     */
    private final ArrayList<Integer> optionIcons = new ArrayList<>();      // 選択肢のアイコンID
    private int requestCode = 0; //requestcode
    private Fragment targetFragment;//fragment
    /**
     * コンストラクタ
     *
     * @param title       タイトル
     * @param summary     サマリー
     * @param iconResId   アイコンリソースID
     * @param description 説明
     * @param options     選択肢
     * @param optionIcons 選択肢のアイコンID
     * @param initValue   初期値
     *
     */
    public ListSelectItem(String title, String summary, int iconResId,
                          String description, LinkedHashMap<T, String> options, ArrayList<Integer> optionIcons,
                          T initValue, int requestCode, Fragment fragment) {
        this.title = title;
        this.summary = summary;
        this.iconResId = iconResId;
        this.description = description;
        this.options.putAll(options);
        this.optionIcons.addAll(optionIcons);
        setValue(initValue);
        this.requestCode = requestCode;
        this.targetFragment = fragment;
    }

    /**
     * ダイアログ表示
     */
    private void showDialog(){
        FragmentManager ft = targetFragment.getFragmentManager();
        ConfigurationCustomDialogFragment fragment = new ConfigurationCustomDialogFragment();

        ArrayList<String> list_key = new ArrayList<>();
        ArrayList<String> list_name = new ArrayList<>();
        ArrayList<String> list_resource_id = new ArrayList<>();
        int index = 0;
        // Stays -1 when no key matches the current value, and that -1 is sent as the position.
        int select_index = -1;
        for(Map.Entry<T, String> e : options.entrySet()){
            // Keys and value are compared as strings, so an Integer key 1 matches any value whose
            // toString is "1"; if several keys match, the last one wins.
            if(this.getValue().toString().equals(e.getKey().toString())){
                select_index = index;
            }
            list_key.add(e.getKey().toString());
            list_name.add(e.getValue());
            // Icon IDs go into the Bundle as decimal strings, alongside the keys and names at the
            // same index.
            list_resource_id.add(String.valueOf(optionIcons.get(index))+"");
            index++;
        }

        Bundle args = new Bundle();
        args.putInt("position", select_index);
        args.putString("title", title);
        args.putStringArrayList("select_key", list_key);
        args.putStringArrayList("select_name", list_name);
        args.putStringArrayList("resource_id", list_resource_id);
        fragment.setArguments(args);

        // Setting the target with requestCode gives the dialog a fragment and code to report its
        // choice to; this item's value is not updated here.
        fragment.setTargetFragment(targetFragment,requestCode);
        fragment.show(ft, "tag_custom_dialog");
    }

    @Override
    public FragmentSpec execute(ConfigItemAdapter adapter) {
        showDialog();

        // Returns null: the dialog is shown directly and no FragmentSpec is produced.
        return null;
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup parent) {
        View view = inflater.inflate(R.layout.config_item_textbutton, parent, false);

        ((TextView) view.findViewById(R.id.text)).setText(title);

        View summaryContainer = view.findViewById(R.id.summary_container);
        // The summary area is hidden only when summary, icon and description are all missing.
        if (summary != null || iconResId >= 0 || description != null) {
            if (iconResId >= 0) {
                ((ImageView) view.findViewById(R.id.icon)).setImageResource(iconResId);
            }
            if (summary != null) {
                ((TextView) view.findViewById(R.id.list_item_summary)).setText(summary);
            }
            if (description != null) {
                ((TextView) view.findViewById(R.id.description)).setText(description);
            }
        } else {
            summaryContainer.setVisibility(View.GONE);
        }

        ((TextView) view.findViewById(R.id.item_value)).setText(options.get(getValue()));

        return view;
    }
}
