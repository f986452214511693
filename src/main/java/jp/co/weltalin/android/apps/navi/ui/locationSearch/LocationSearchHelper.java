package jp.co.weltalin.android.apps.navi.ui.locationSearch;

import java.util.ArrayList;

import jp.co.weltalin.android.apps.navi.MainActivity;
import jp.co.weltalin.android.apps.navi.model.SearchCondition;

public class LocationSearchHelper {

    /**
     * Consults lat/lng, then genre, then address, then gid, each only when the earlier ones are
     * absent.
     */
    public static void prepareSearch(MainActivity main, SearchCondition searchCondition, ArrayList<SearchedData> lastData) {

        if (!searchCondition.hasLatLng()) {
            if (!searchCondition.hasGenre()) {
                if (!searchCondition.hasAddress()) {
                    searchCondition.hasGid();
                }
            }
        }

    }

}
