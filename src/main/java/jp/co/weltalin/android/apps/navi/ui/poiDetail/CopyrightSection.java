package jp.co.weltalin.android.apps.navi.ui.poiDetail;

import android.view.View;
import android.widget.TextView;

import jp.co.weltalin.android.apps.navi.MainActivity;
import jp.co.weltalin.android.apps.navi.R;
import jp.co.weltalin.android.apps.navi.ui.locationSearch.SearchedData;

import org.json.JSONObject;

/**
 * 施設詳細 のコピーライトセクションを表す
 *
 */
public class CopyrightSection implements DetailSection {

    @Override
    public View bindView(JSONObject data, SearchedData poiData, View view, MainActivity activity) {
        // copyright
        view.findViewById(R.id.copyright_div).setVisibility(View.VISIBLE);
        ((TextView) view.findViewById(R.id.tv_copyright)).setText(PoiModuleParser.INSTANCE.getModuleText(data, "copyright"));
        return view;
    }

    @Override
    public void release() {
        // nothing to do.
    }

}
