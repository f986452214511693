package api;

import io.reactivex.Single;
import jp.co.weltalin.android.apps.navi.domain.api.json.ReverseGeoCorderJson;

/**
 * The web APIs about places that the app calls.
 */
public interface PlaceApi {
    /** Looks up the address at the point; the url carries the endpoint and its key. */
    Single<ReverseGeoCorderJson> reverseGeocode(String url, String latitude, String longitude);
}
