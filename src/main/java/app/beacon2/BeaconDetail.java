/*
 * Holds one beacon entry read from a JSON object. Top-level keys fill the id, times, availability,
 * index, type and name. contentId and productId come from a nested download object, and
 * manufacturer, description, image url and related content id come from a nested detail object.
 * Each group is set to null together when its nested object is missing.
 */
package app.beacon2;

import org.json.JSONObject;

public class BeaconDetail {
    public final String beaconId;
    public final long open;
    public final long close;
    public final boolean available;
    public final int displayIndex;
    public final String contentId;
    public final String productId;
    public final int type;
    public final String name;
    public final String manufacturer;
    public final String description;
    public final String detailImageUrl;
    public final String relatedContentId;

    public BeaconDetail(JSONObject json) {
        // The opt getters return defaults for absent keys instead of throwing, so missing fields
        // do not stop construction.
        beaconId = json.optString("beaconId");
        open = json.optLong("open");
        close = json.optLong("close");
        available = json.optBoolean("available");
        displayIndex = json.optInt("displayIndex");

        JSONObject download = json.optJSONObject("download");
        if(download != null) {
            contentId = download.optString("contentId");
            productId = download.optString("productId");
        } else {
            // These nulls mark a missing download object, unlike a present object that lacks a
            // key, which yields the optString default.
            contentId = null;
            productId = null;
        }

        type = json.optInt("type");

        name = json.optString("name");

        JSONObject detail = json.optJSONObject("detail");
        if(detail != null) {
            manufacturer = detail.optString("manufacturer");
            description = detail.optString("description");
            detailImageUrl = detail.optString("detailImageUrl");
            relatedContentId = detail.optString("relatedcontentId");
        } else {
            // As with download, all four detail fields become null together when the detail object
            // is absent.
            manufacturer = null;
            description = null;
            detailImageUrl = null;
            relatedContentId = null;
        }
    }

    @Override
    public String toString () {
        // The detail-object fields are labelled with a detail prefix in the output.
        return new StringBuffer()
                .append("\nbeaconId = " + beaconId)
                .append("\nopen = " + open)
                .append("\nclose = " + close)
                .append("\navailable = " + available)
                .append("\ndisplayIndex = " + displayIndex)
                .append("\ncontentId = " + contentId)
                .append("\nproductId = " + productId)
                .append("\ntype = " + type)
                .append("\nname = " + name)
                .append("\ndetailManufacturer = " + manufacturer)
                .append("\ndetailDescription = " + description)
                .append("\ndetailDetailImageUrl = " + detailImageUrl)
                .append("\ndetailRelatedContentId = " + relatedContentId)
                .toString();
    }
}
