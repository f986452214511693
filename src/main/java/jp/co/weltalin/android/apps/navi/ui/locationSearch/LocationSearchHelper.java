package jp.co.weltalin.android.apps.navi.ui.locationSearch;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

import ajax.AjaxConfig;
import ajax.AjaxRequests;
import ajax.JsonCallback;
import jp.co.weltalin.android.apps.navi.MainActivity;
import jp.co.weltalin.android.apps.navi.MapFacade;
import jp.co.weltalin.android.apps.navi.NaviFragments;
import jp.co.weltalin.android.apps.navi.connection.specific.APISearch;
import jp.co.weltalin.android.apps.navi.map.LatLng;
import jp.co.weltalin.android.apps.navi.model.SearchCondition;
import jp.co.weltalin.android.apps.navi.utility.AppLogger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocationSearchHelper {

    /**
     * Searches what the condition carries when it holds no results yet (lastData): lat/lng is not
     * searched, then genre, then address, then gid, each only when the earlier ones are absent,
     * else the keyword (label); an empty keyword searches nothing. The places found become the
     * condition's results, which the search screen then shows and, during a voice operation, the
     * voice operation acts on.
     */
    public static void prepareSearch(MainActivity main, SearchCondition searchCondition, ArrayList<SearchedData> lastData) {
        if (lastData != null) {
            return;
        }
        AjaxConfig config = APISearch.API.createDefaultSetting();
        if (!searchCondition.hasLatLng()) {
            if (!searchCondition.hasGenre()) {
                if (!searchCondition.hasAddress()) {
                    if (searchCondition.hasGid()) {
                        config.addQueryParam(SearchModeParam.GID.getValue(), searchCondition.getGid());
                    } else if (!searchCondition.getLabel().isEmpty()) {
                        config.addQueryParam(SearchModeParam.QUERY.getValue(), searchCondition.getLabel());
                    } else {
                        return;
                    }
                } else {
                    config.addQueryParam(SearchModeParam.ADDRESS.getValue(), searchCondition.getAddress());
                }
            } else {
                config.addQueryParam(SearchModeParam.GENRE.getValue(), searchCondition.getGenre());
            }
        } else {
            return;
        }
        config.addQueryParam("service", "carnavi");
        config.addQueryParam("results", "10");
        LatLng present = MapFacade.getPresentLatLng();
        if (present != null) {
            config.addQueryParam("lat", "" + present.latitude);
            config.addQueryParam("lon", "" + present.longitude);
        }
        config.addQueryParam("output", "json");
        AjaxRequests.execJson(main, config, new JsonCallback() {
            @Override
            public void onCallbackAjax(JSONObject result, Exception e, AjaxConfig setting) {
                if (e != null) {
                    AppLogger.logException(e);
                    return;
                }
                searchCondition.setResults(toSearchedData(result));
                // The places that a voice operation's search finds are the ones its next commands act on.
                if (NaviFragments.isVoiceOperating()) {
                    NaviFragments.setVoiceOperationSearchedDataList(searchCondition.getResults());
                }
                Fragment shown = main.getShownFragment();
                if (shown instanceof LocationSearchFragment && main.getSearchCondition() == searchCondition) {
                    ((LocationSearchFragment) shown).showResults(searchCondition);
                }
            }

            @Override
            public void onCancelledAjax(AjaxConfig setting) {
            }
        });
    }

    /** The search server's places (its "Feature" array) as SearchedData; none for no answer. */
    public static ArrayList<SearchedData> toSearchedData(JSONObject result) {
        ArrayList<SearchedData> dataList = new ArrayList<>();
        JSONArray features = result != null ? result.optJSONArray("Feature") : null;
        if (features != null) {
            for (int i = 0; i < features.length(); i++) {
                try {
                    dataList.add(new SearchedData(features.getJSONObject(i)));
                } catch (JSONException exception) {
                    AppLogger.logException(exception);
                }
            }
        }
        return dataList;
    }

}
