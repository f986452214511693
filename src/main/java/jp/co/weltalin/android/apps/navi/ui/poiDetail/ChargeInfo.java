/*
 * Holds one charging-fee entry read from a JSON object. Every field is taken with optString, so a
 * missing key becomes an empty string instead of an error. The start time, end time and comment
 * getters turn that empty string into null, while the other getters return it unchanged.
 */
package jp.co.weltalin.android.apps.navi.ui.poiDetail;

import org.json.JSONObject;

public class ChargeInfo {

    final String startTime;
    final String endTime;
    final String chargePrice;
    final String chargeTime;
    String price;
    String comment;

    public ChargeInfo(JSONObject params) {
        startTime = params.optString("startTime");
        endTime = params.optString("endTime");
        chargePrice = params.optString("chargePrice");
        chargeTime = params.optString("chargeTime");
        price = params.optString("price");
        comment = params.optString("comment");
    }

    public String getChargePrice() {
        return chargePrice;
    }

    public String getChargeTime() {
        return chargeTime;
    }

    public String getComment() {
        // An absent "comment" key gives an empty string here, so callers get null rather than an
        // empty text.
        if (!comment.equals("")) {
            return comment;
        } else {
            return null;
        }
    }

    public String getEndTime() {
        if (!endTime.equals("")) {
            return endTime;
        } else {
            return null;
        }
    }

    public String getPrice() {
        return price;
    }

    public String getStartTime() {
        if (!startTime.equals("")) {
            return startTime;
        } else {
            return null;
        }
    }

}
