package jp.co.weltalin.android.apps.navi.voiceoperation;

import java.util.List;

import ajax.AjaxConfig;
import ajax.AjaxRequests;
import ajax.JsonCallback;
import jp.co.weltalin.android.apps.navi.MainActivity;
import jp.co.weltalin.android.apps.navi.MapFacade;
import jp.co.weltalin.android.apps.navi.connection.specific.APIReverseGeocoder;
import jp.co.weltalin.android.apps.navi.connection.specific.APISearch;
import jp.co.weltalin.android.apps.navi.map.LatLng;
import jp.co.weltalin.android.apps.navi.model.SearchCondition;
import jp.co.weltalin.android.apps.navi.ui.locationSearch.LocationSearchHelper;
import jp.co.weltalin.android.apps.navi.ui.locationSearch.SearchedData;

import org.json.JSONObject;

/**
 * The place search of voice operation (no file held it; VoiceOperationFragment calls it): a
 * spoken place name is looked up with the local search near the present location, a position
 * (the present location) with the reverse geocoder. The listener gets the places found, or an
 * error when there is none.
 */
class SearchLocationTask implements JsonCallback {

    public interface SearchLocationListener {
        void onSearchLocationResult(List<SearchedData> dataList, String keyword);

        void onSearchLocationError(String keyword);
    }

    private final SearchLocationListener listener;
    private final String keyword;

    private SearchLocationTask(SearchLocationListener listener, String keyword) {
        this.listener = listener;
        this.keyword = keyword;
    }

    static void startSearch(MainActivity activity, SearchLocationListener listener, SearchCondition condition, String keyword) {
        AjaxConfig config;
        if (condition.hasLatLng()) {
            LatLng latLng = condition.getLatLng();
            config = APIReverseGeocoder.API.createDefaultSetting();
            config.addQueryParam("lat", "" + latLng.latitude);
            config.addQueryParam("lon", "" + latLng.longitude);
            config.addQueryParam("results", "1");
        } else {
            config = APISearch.API.createDefaultSetting();
            config.addQueryParam("query", condition.getLabel());
            config.addQueryParam("service", "carnavi");
            config.addQueryParam("results", "10");
            LatLng present = MapFacade.getPresentLatLng();
            if (present != null) {
                config.addQueryParam("lat", "" + present.latitude);
                config.addQueryParam("lon", "" + present.longitude);
            }
        }
        config.addQueryParam("output", "json");
        AjaxRequests.execJson(activity, config, new SearchLocationTask(listener, keyword));
    }

    @Override
    public void onCallbackAjax(JSONObject result, Exception e, AjaxConfig setting) {
        List<SearchedData> dataList = LocationSearchHelper.toSearchedData(result);
        if (dataList.isEmpty()) {
            listener.onSearchLocationError(keyword);
        } else {
            listener.onSearchLocationResult(dataList, keyword);
        }
    }

    @Override
    public void onCancelledAjax(AjaxConfig setting) {
        listener.onSearchLocationError(keyword);
    }
}
