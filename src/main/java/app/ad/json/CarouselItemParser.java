/*
 * Builds an AdTracker from one carousel item object by feeding its title, its nested image url and
 * its lp_url to trackView, trackImpression and trackClick in that order. It returns null instead
 * of a partial tracker if a JSONException is raised.
 */
package app.ad.json;

import org.json.JSONException;
import org.json.JSONObject;

import ads.nativead.AdTracker;

import app.util3.JsonUtils;

final public class CarouselItemParser {

    public static AdTracker parseCarouselItem(JSONObject obj) {
        AdTracker adTracker = new AdTracker();

        try {
            adTracker.trackView(JsonUtils.optString(obj, "title"));
            final JSONObject o = JsonUtils
                .optJSONObject(obj, "image");
            if (o != null) {
                adTracker.trackImpression(JsonUtils.optString(o, "url"));
            }
            adTracker.trackClick(JsonUtils.optString(obj, "lp_url"));
        } catch (JSONException e) {
            return null;
        }

        return adTracker;
    }
}
