/*
 * Shows or hides the official site area using the "officialurl" module text, and starts the
 * congestion (JAM) display for the facility. When the modules contain a jam002 or jam003 entry and
 * the facility has a gid, a JamInfoController binds jam data to a holder that wraps the jam area.
 * Otherwise the controller reports the load as finished and sets the margin of the official site
 * area to 0.
 */
package jp.co.weltalin.android.apps.navi.ui.poiDetail;

import android.view.View;

import jp.co.weltalin.android.apps.navi.MainActivity;
import jp.co.weltalin.android.apps.navi.R;
import jp.co.weltalin.android.apps.navi.ui.locationSearch.SearchedData;

import org.json.JSONArray;
import org.json.JSONObject;

import app.congestion.JamInfoController;
import app.congestion.JamViewHolder;

/**
 * 施設詳細 の公式サイト・混雑情報セクションを表す
 */
class OfficialSiteSection implements DetailSection {

    private Boolean hasJamModule(JSONObject data) {
        // Returns true at the first module whose type is jam002 or jam003; a null or empty modules
        // array, or no match, gives false.
        boolean hasJamModule = false;
        JSONArray modules = data.optJSONArray("modules");
        if (modules != null && modules.length() > 0) {
            for (int i = 0; i < modules.length(); i++) {
                JSONObject moduleInfo = modules.optJSONObject(i);
                if (moduleInfo == null) {
                    continue;
                }

                String typeValue = moduleInfo.optString("type");
                if ("jam002".equals(typeValue) || "jam003".equals(typeValue)) {
                    hasJamModule = true;
                    break;
                }
            }
        }
        return hasJamModule;
    }

    @Override
    public View bindView(JSONObject data, SearchedData poiData, final View view, MainActivity activity) {
        View jamAroundSection = view.findViewById(R.id.jam_around_div);
        View officialSiteSection = view.findViewById(R.id.dtl_official_site_section);
        boolean hasOfficialSiteUrl = false;
        String officialSiteUrl = PoiModuleParser.INSTANCE.getModuleText(data, "officialurl");
        if (officialSiteUrl != null && officialSiteUrl.isEmpty() == false) {
            hasOfficialSiteUrl = true;
        }

        // The jam area is made visible only together with the official site; without a URL this
        // method leaves its visibility as it was.
        if (!hasOfficialSiteUrl) {
            officialSiteSection.setVisibility(View.GONE);
        } else {
            // 公式サイトとJAM情報の領域を表示する
            officialSiteSection.setVisibility(View.VISIBLE);
            jamAroundSection.setVisibility(View.VISIBLE);
        }

        /*
         * JAM情報を取得し表示させる
         */
        final String gid = data.optString("gid");
        JamInfoController controller = new JamInfoController(activity);
        JamViewHolder holder = new JamViewHolder(jamAroundSection);
        final boolean hasJamModule = hasJamModule(data);
        if (hasJamModule && gid != null && gid.length() != 0) {
            controller.bindJamInfo(holder, gid);
        } else {
            // JAMの読み込みが必要ない場合は読み込み完了フラグを立てる
            controller.reportLoadState(true);
            // マージンを0とする
            controller.setCoronaInfluenceMargin(officialSiteSection, 0);
        }

        return view;
    }

    @Override
    public void release() {
        // nothing to do.
    }
}
