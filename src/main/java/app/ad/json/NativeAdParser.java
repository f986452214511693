/*
 * Turns an ad response body that holds a JSON array into a list of NativeAdData objects. parseAds
 * runs each array element through parseNativeAd, then stamps the response-level ad unit id, ad
 * type, tracking urls and request id onto every ad. parseNativeAd copies flat fields and the
 * optional nested image, imark, badge and rating objects. It then adds survey groups or carousel
 * trackers according to the design or template code it has just read, and finally adds the
 * verification scripts. parseVerificationScripts catches its own JSON errors and returns an empty
 * list, so a bad scripts array does not fail the ad.
 */
package app.ad.json;

import android.text.TextUtils;

import ads.aag.AdResponse;
import ads.nativead.AdTracker;
import ads.nativead.NativeAdData;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.ad.verify.VerificationScript;

import app.util3.JsonUtils;
import app.util3.AdLogger;

/**
 * Parses native ads from JSON.
 */
final public class  NativeAdParser {

    /**
     * Percent-encodes curly braces and pipes in a url.
     */
    public static String encodeUrlBraces(String url) {
        // A null url passes through as null instead of reaching replaceAll.
        if(url == null) {
            return null;
        }
        // replaceAll takes a regex, so the braces and pipe are escaped; for example "a{b}|c"
        // becomes "a%7Bb%7D%7Cc".
        return url.replaceAll("\\{","%7B")
            .replaceAll("\\}","%7D")
            .replaceAll("\\|","%7C");
    }

    /**
     * Parse ad from json object.
     *
     * @param adresponse response
     * @return Ad list
     */
    public static ArrayList<NativeAdData> parseAds(AdResponse adresponse) {
        ArrayList<NativeAdData> ads = new ArrayList<>();
        String response = adresponse.getBody();
        // isEmpty covers both a null body and a zero-length body, and the result is then null
        // rather than an empty list, so callers must handle null.
        if (TextUtils.isEmpty(response)) {
            AdLogger.warn("AD JSON is null");
            return null;
        }

        try {
            // The body must be a top-level JSON array; an object body throws JSONException and
            // ends in the catch below.
            JSONArray jsonArray = new JSONArray(response);
            for(int i=0; i < jsonArray.length(); i++) {
                JSONObject jobj = jsonArray.getJSONObject(i);
                NativeAdData nativeAd = parseNativeAd(jobj);
                // These response-level values are applied after parseNativeAd, so every ad in the
                // batch gets the same unit id, type, tracking urls and request id, whatever the
                // element held.
                nativeAd.setAdUnitId(adresponse.getAdUnitId());
                nativeAd.setAdType(adresponse.getAdType());
                nativeAd.onClick(adresponse.getClickUrl());
                nativeAd.onImpression(adresponse.getImpressionUrl());
                nativeAd.onAdExpired(adresponse.getExpiredUrl());
                nativeAd.onAdFailed(adresponse.getFailedUrl());
                nativeAd.setRequestId(adresponse.getRequestId());
                ads.add(nativeAd);
            }
            return ads;
        } catch (JSONException e) {
            // A JSONException in any element drops every ad parsed so far: one bad element makes
            // the whole batch return null.
            AdLogger.warn("Failed to parse JSON");
            AdLogger.warn(e.toString());
            return null;
        }
    }

    /** Parse NativeAd from json object.
     *
     * @param jobj json object
     * @return NativeAd object.
     */
    public static NativeAdData parseNativeAd(JSONObject jobj) throws JSONException {
        // JSONException is not caught here; it reaches parseAds, which turns it into a null batch.
        AdLogger.debug("[ PARSE NATIVE AD DATA ]");
        NativeAdData nativeAd = new NativeAdData();

        // parse title & description
        nativeAd.setTitle(JsonUtils.optString(jobj, "title"));
        AdLogger.debug("Title : " + nativeAd.getTitle());
        nativeAd.setDescription(JsonUtils.optString(jobj, "description"));
        AdLogger.debug("Description : " + nativeAd.getDescription());
        nativeAd.setDisplayUrl(JsonUtils.optString(jobj, "display_url"));
        AdLogger.debug("Display url : " + nativeAd.getDisplayUrl());

        // parse image from jsonobject
        JSONObject image = JsonUtils.optJSONObject(jobj, "image");
        // When image is absent, none of the image url or size setters are called, so those fields
        // keep their NativeAdData defaults.
        if (image != null) {
            // parse standard image
            final JSONObject standard = JsonUtils
                    .optJSONObject(image, "standard");

            // The standard and low variants are independent, so an ad may carry either one, both
            // or neither.
            if (standard != null) {
                nativeAd.setStandardImageUrl(JsonUtils.optString(standard, "url"));
                AdLogger.debug("Standard img url : " + nativeAd.getStandardImageUrl());
                nativeAd.setStandardImageWidth(JsonUtils.optInt(standard, "width"));
                AdLogger.debug("Standard img width : " + nativeAd.getStandardImageWidth());
                nativeAd.setStandardImageHeight(JsonUtils.optInt(standard, "height"));
                AdLogger.debug("Standard img height : " + nativeAd.getStandardImageHeight());
            }

            // parse low image url
            final JSONObject low = JsonUtils
                    .optJSONObject(image, "low");
            if (low != null) {
                nativeAd.setLowImageUrl(JsonUtils.optString(low, "url"));
                AdLogger.debug("Low img url : " + nativeAd.getLowImageUrl());
                nativeAd.setLowImageWidth(JsonUtils.optInt(low, "width"));
                AdLogger.debug("Low img width : " + nativeAd.getLowImageWidth());
                nativeAd.setLowImageHeight(JsonUtils.optInt(low, "height"));
                AdLogger.debug("Low img height : " + nativeAd.getLowImageHeight());
            }
        }

        // parse imark from json object
        final JSONObject imark = JsonUtils.optJSONObject(jobj, "imark");
        // Imark text and opt-out url are set only as a pair, when the imark object exists.
        if(imark != null) {
            // parse imark text
            nativeAd.setImarkText(JsonUtils.optString(imark, "text"));
            AdLogger.debug("Imark text : " + nativeAd.getImarkText());
            // parse imark url
            nativeAd.setImarkOptoutUrl(JsonUtils.optString(imark, "optout_url"));
            AdLogger.debug("Imark optout url : " + nativeAd.getImarkOptoutUrl());
        }

        nativeAd.setPrincipal(JsonUtils.optString(jobj, "principal"));
        AdLogger.debug("Principal : " + nativeAd.getPrincipal());
        nativeAd.setRank(JsonUtils.optInt(jobj, "rank"));
        AdLogger.debug("Rank : " + nativeAd.getRank());
        nativeAd.setPositionLabel(JsonUtils.optString(jobj, "position"));
        AdLogger.debug("Position : " + nativeAd.getPositionLabel());
        nativeAd.setAppRating(JsonUtils.optDouble(jobj, "app_rating"));
        AdLogger.debug("Rating : " + nativeAd.getAppRating());
        nativeAd.setImpsUrl(JsonUtils.optString(jobj, "imps_url"));
        AdLogger.debug("Imps url : " + nativeAd.getImpsUrl());
        // Only the landing page url is brace-encoded before storing; imps_url, display_url and the
        // other urls are stored as received.
        nativeAd.setLpUrl(encodeUrlBraces(JsonUtils.optString(jobj, "lp_url")));
        AdLogger.debug("LandingPage url : " + nativeAd.getLpUrl());
        nativeAd.setPackageName(JsonUtils.optString(jobj, "android_package_name"));
        AdLogger.debug("Package name : " + nativeAd.getPackageName());
        // The design code read here is later compared with the survey design value to decide
        // whether SurveyParser runs.
        nativeAd.setDesignCode(JsonUtils.optString(jobj, "design_code"));
        AdLogger.debug("Design Code : " + nativeAd.getDesignCode());
        // template_code is stored as the ad category, which the carousel check below reads back.
        nativeAd.setAdCategory(JsonUtils.optString(jobj, "template_code"));
        AdLogger.debug("Template Code : " + nativeAd.getAdCategory());
        nativeAd.setPositionIndex(JsonUtils.optInt(jobj, "transition_code"));
        AdLogger.debug("Transition Code : " + nativeAd.getPositionIndex());
        nativeAd.setVastXml(JsonUtils.optString(jobj, "vast"));
        AdLogger.debug("Vast : " + nativeAd.getVastXml());
        nativeAd.setLpButtonText(JsonUtils.optString(jobj, "button_text"));
        AdLogger.debug("Button Text : " + nativeAd.getLpButtonText());
        nativeAd.setYdnAdId(JsonUtils.optString(jobj, "ad_id"));
        AdLogger.debug("Ydn AdId : " + nativeAd.getYdnAdId());
        nativeAd.setPrice(JsonUtils.optString(jobj, "price"));
        AdLogger.debug("Price : " + nativeAd.getPrice());
        nativeAd.setLogTarget(JsonUtils.optBoolean(jobj, "is_log_target"));
        AdLogger.debug("Is Log Target : " + nativeAd.isLogTarget());

        // parse badge from json object
        final JSONObject badge = JsonUtils.optJSONObject(jobj, "badge");
        if(badge != null) {
            nativeAd.setBadgeText(JsonUtils.optString(badge,"text"));
            AdLogger.debug("BadgeText : " + nativeAd.getBadgeText());
            nativeAd.setBadgeType(JsonUtils.optString(badge,"type"));
            AdLogger.debug("BadgeType : " + nativeAd.getBadgeType());
        }

        // parse rating from json object
        final JSONObject rating = JsonUtils.optJSONObject(jobj, "rating");
        if(rating != null) {
            // parse rating stars
            nativeAd.setRatingStars(JsonUtils.optString(rating, "stars"));
            AdLogger.debug("Rating Stars : " + nativeAd.getRatingStars());
            nativeAd.setRatingText(JsonUtils.optString(rating, "text"));
            AdLogger.debug("Rating Text : " + nativeAd.getRatingText());
        }

        // parse exImpsUrls string array from json object
        JSONArray jsonExImpsUrls = JsonUtils.optJSONArray(jobj, "ex_imps_url");
        if (jsonExImpsUrls != null) {
            List<String> exImpsUrls = new ArrayList<>();
            // Empty strings are skipped, but the log shows the source index, so the logged numbers
            // may have gaps. The list is stored through setExImpsUrls.
            for (int i = 0; i < jsonExImpsUrls.length(); i++) {
                String url = jsonExImpsUrls.getString(i);
                if (!TextUtils.isEmpty(url)) {
                    exImpsUrls.add(url);
                    AdLogger.debug("Ex imps url " + i + ": " + url);

                }
            }
            // The list is set whenever the array exists, so an array holding only empty strings
            // still yields an empty, non-null list.
            nativeAd.setExImpsUrls(exImpsUrls);
        }

        // parse survey feature
        if("randf_survey_001".equals(nativeAd.getDesignCode())) {
            nativeAd.setImageSet(SurveyParser.parseSurvey(jobj));
        }

        // parse carousel feature
        if ("randf_carousel".equals(nativeAd.getAdCategory())) {
            JSONArray items = JsonUtils.optJSONArray(jobj, "items");
            if (items != null) {
                // A failing item gives a null tracker and is skipped, so there can be fewer
                // trackers than items. A non-object element, however, throws from getJSONObject
                // and fails the whole ad.
                for (int i = 0; i < items.length(); i++) {
                    AdTracker tracker = CarouselItemParser.parseCarouselItem(items.getJSONObject(i));
                    if (tracker != null) {
                        // Trackers are appended to the list returned by getTrackers rather than
                        // replacing it.
                        nativeAd.getTrackers().add(tracker);
                    }
                }
            }
        }

        // parseVerificationScripts returns a list in every path that does not throw, so the
        // scripts are always set even when the key is missing.
        nativeAd.setVerificationScripts(parseVerificationScripts(jobj));

        return nativeAd;
    }

    // parseVerificationScripts from Json
    public static List<VerificationScript> parseVerificationScripts(JSONObject jobj) {
        // An empty list is returned for a missing array or a parse error, so callers get no null
        // from this method.
        List<VerificationScript> verificationScriptList = new ArrayList<>();

        JSONArray verificationScripts;
        try {
            //　parse verification_scripts from json object
            verificationScripts = JsonUtils.optJSONArray(jobj, "verification_scripts");
        } catch (JSONException e) {
            AdLogger.warn("Failed to Parse for AAG Response : verification_scripts");
            AdLogger.warn(e.toString());
            return verificationScriptList;
        }
        if (verificationScripts == null) {
            return verificationScriptList;
        }

        try {
            for (int i = 0; i < verificationScripts.length(); i++) {
                JSONObject verificationScriptObj = verificationScripts.getJSONObject(i);
                String js = JsonUtils.optString(verificationScriptObj, "js");
                String params = JsonUtils.optString(verificationScriptObj, "params");
                String vendorKey = JsonUtils.optString(verificationScriptObj, "vendor_key");
                // The constructor takes js, vendorKey and params in that order, which differs from
                // the order the keys are read above.
                VerificationScript verificationScript = new VerificationScript(js, vendorKey, params);
                verificationScriptList.add(verificationScript);
            }
            return verificationScriptList;
        } catch (JSONException e) {
            AdLogger.warn("Failed to parse VerificationScript");
            AdLogger.warn(e.toString());
            // On an error in any element, a fresh empty list is returned and the scripts already
            // parsed are discarded.
            return new ArrayList<>();
        }
    }
}
