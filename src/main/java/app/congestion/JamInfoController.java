package app.congestion;

import android.view.View;
import android.view.ViewGroup;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import ajax.AjaxConfig;
import ajax.AjaxRequests;
import ajax.JsonCallback;
import app.settings2.AppUrlProvider;
import jp.co.weltalin.android.apps.navi.MainActivity;
import jp.co.weltalin.android.apps.navi.utility.UiUtils;

/**
 * Loads the congestion of one place (its gid) for the POI detail and shows it in a
 * {@link JamViewHolder}: the day's records, one a time slot from 0 to 100 (-1: not recorded), as
 * {@code Jam002GraphConnectorView} draws them. Written from its caller, OfficialSiteSection. The
 * URL comes from app_info (key "jam"), else the default.
 */
public class JamInfoController implements JsonCallback {

    private static final String JAM_DEFAULT_URL = "https://cdn.example/v1/jam";
    private static final String JAM_KEY = "jam";

    private final MainActivity activity;
    private JamViewHolder holder;
    private boolean loaded;

    public JamInfoController(MainActivity activity) {
        this.activity = activity;
    }

    /** Requests the congestion of the place; the area shows once records arrive. */
    public void bindJamInfo(JamViewHolder holder, String gid) {
        this.holder = holder;
        reportLoadState(false);
        String url = AppUrlProvider.getInstance().buildUrl(JAM_KEY);
        AjaxConfig setting = new AjaxConfig(url != null ? url : JAM_DEFAULT_URL).addQueryParam("gid", gid);
        AjaxRequests.execJson(activity, setting, this);
    }

    /** Whether the congestion area has finished loading (true when it needs no loading). */
    public void reportLoadState(boolean loaded) {
        this.loaded = loaded;
    }

    public boolean isLoaded() {
        return loaded;
    }

    /** Sets the top margin (dp) of the section below the congestion area. */
    public void setCoronaInfluenceMargin(View view, int marginDp) {
        if (view == null || !(view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams)) {
            return;
        }
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        params.topMargin = UiUtils.dpToPx(marginDp, view.getContext());
        view.setLayoutParams(params);
    }

    @Override
    public void onCallbackAjax(JSONObject result, Exception e, AjaxConfig setting) {
        reportLoadState(true);
        if (holder == null || holder.root == null) {
            return;
        }
        JSONArray records = result != null ? result.optJSONArray("records") : null;
        if (records == null || records.length() == 0 || holder.graph == null) {
            holder.root.setVisibility(View.GONE);
            return;
        }
        List<Integer> values = new ArrayList<>();
        for (int i = 0; i < records.length(); i++) {
            values.add(records.optInt(i, -1));
        }
        holder.graph.setRecordList(values);
        holder.graph.invalidate();
        holder.root.setVisibility(View.VISIBLE);
    }

    @Override
    public void onCancelledAjax(AjaxConfig setting) {
        reportLoadState(true);
    }
}
