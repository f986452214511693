/*
 * A string map of log fields copied from deeplink IDs; a new event always has ap_event and
 * ap_price keys, empty when the source lacks them.
 */
package jp.co.weltalin.approach;

import java.util.HashMap;

public class ApproachEvent extends HashMap<String, String> {

    public ApproachEvent(HashMap<String, String> deeplinkIds) {
        super(deeplinkIds);

        if (deeplinkIds.get("ap_event") == null) {
            put("ap_event", "");
        }
        if (deeplinkIds.get("ap_price") == null) {
            put("ap_price", "");
        }
    }

    public String getEventName()
    {
        return get("ap_event");
    }

    public int getPrice()
    {
        // An empty price, the default, reads as 0; otherwise it is parsed, so "250" gives 250.
        if (get("ap_price").length() == 0) {
            return 0;
        }
        return Integer.parseInt(get("ap_price"));
    }

    public void setEventName(String eventName) {
        this.put("ap_event", eventName);
    }

    public void setPrice(int price) {
        this.put("ap_price", String.valueOf(price));
    }
}
