/*
 * Read-only pair of a name and an address string. Each field stays an empty string unless
 * RouteListUtils.isNullOrEmpty rejects the constructor argument.
 */
package jp.co.weltalin.android.apps.navi.ui.addressSelect;

import jp.co.weltalin.android.apps.navi.utility.RouteListUtils;

public class AddressPair {
    private String first = "", second = "";

    public AddressPair(String name, String address) {
        if (!RouteListUtils.isNullOrEmpty(name)) {
            this.first = name;
        }
        if (!RouteListUtils.isNullOrEmpty(address)) {
            this.second = address;
        }
    }

    public String getSecond() {
        return second;
    }

    public String getFirst() {
        return first;
    }
}
