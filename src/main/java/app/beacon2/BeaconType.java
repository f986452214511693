/*
 * Holds one beacon type entry, reading type, tabIndex and name with opt getters so that missing
 * keys give defaults instead of exceptions; toString prints all three values.
 */
package app.beacon2;

import org.json.JSONObject;

public class BeaconType {
    public final int type;
    public final int tabIndex;
    public final String name;

    public BeaconType(JSONObject json) {
        type = json.optInt("type");
        tabIndex = json.optInt("tabIndex");
        name = json.optString("name");
    }

    @Override
    public String toString () {
        return new StringBuffer()
                .append("\ntype = " + type)
                .append("\ntabIndex = " + tabIndex)
                .append("\nname = " + name)
                .toString();
    }
}
