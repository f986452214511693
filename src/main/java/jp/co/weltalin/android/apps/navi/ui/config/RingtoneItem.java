/*
 * Setting item that stores a ringtone as a URI string, with an empty string meaning none. execute
 * launches the system ringtone picker through the parent fragment with requestCode, preselecting
 * ringtoneUri when set; the picked result is not applied in this class. createView resolves the
 * stored URI to the ringtone's title for display and refreshes valueStr and ringtoneUri from the
 * current value.
 */
package jp.co.weltalin.android.apps.navi.ui.config;

import android.content.Context;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import jp.co.weltalin.android.apps.navi.R;

import jp.co.weltalin.android.apps.navi.ui.myrouteDetail.MyRouteDetailFragment;

public class RingtoneItem extends ValueConfigItem<String>{
    private final String title; // タイトル
    private final String summary; // サマリ
    private Context context = null; // コンテキスト
    private Fragment fragment = null; // 親フラグメント
    private Uri ringtoneUri = null; //ringtone url
    private String valueStr = "";
    private int requestCode = 0; //requestCode

    public RingtoneItem(String title, String summary, String initValue, Context context, Fragment fragment, int requestCode) {
        this.title = title;
        this.summary = summary;
        this.valueStr = initValue;
        // initValue must be non-null; an empty string leaves ringtoneUri null, so the picker opens
        // with nothing preselected.
        if(!valueStr.isEmpty()) ringtoneUri = Uri.parse(valueStr);
        setValue(valueStr);
        this.context = context;
        this.requestCode = requestCode;
        this.fragment = fragment;
    }

    @Override
    public FragmentSpec execute(ConfigItemAdapter adapter) {
        Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, "タイトル");
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_RINGTONE);
        // The picker lists ringtones only, without a default entry.
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, false);
        if(ringtoneUri != null) intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, ringtoneUri);

        // The parent fragment must be a MyRouteDetailFragment, since the cast fails otherwise; the
        // picker result goes to that fragment's activity-result handling with requestCode.
        MyRouteDetailFragment fragment = (MyRouteDetailFragment) this.fragment;
        fragment.startActivityForResult(intent, requestCode);
        return null;
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup parent) {
        View view = inflater.inflate(R.layout.config_item_ringtone, parent, false);

        View summaryContainer = view.findViewById(R.id.summary_container);
        if(summary == null){
            summaryContainer.setVisibility(View.GONE);
        }else{
            if (summary != null) {
                ((TextView) view.findViewById(R.id.list_item_summary)).setText(summary);
            }
        }

        ((TextView) view.findViewById(R.id.text)).setText(title);

        TextView item_value = (TextView) view.findViewById(R.id.item_value);
        String uri = getValue();
        // Refreshing valueStr and ringtoneUri here means the next execute preselects the value
        // last drawn.
        this.valueStr = uri;
        if(item_value != null && !uri.isEmpty()) {
            ringtoneUri = Uri.parse(valueStr);
            Ringtone ringtone = RingtoneManager.getRingtone(context, ringtoneUri);
            // If no Ringtone is found for the URI, the text is left as the layout provides it.
            if (ringtone != null) item_value.setText(ringtone.getTitle(context));
        }else{
            // An empty value shows the title followed by a "not set" suffix.
            item_value.setText(title + "設定なし");
        }

        return view;
    }
}
