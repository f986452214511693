/*
 * Mutable reroute setting that stays disabled, with course NONE and both indexes 0, until a caller
 * fills in its public fields.
 */
package app.navi.bridge;

import jp.co.weltalin.android.apps.mic.navi.naviwrapper.YNOptimumRerouteNG_Couse;

public class RerouteOption {

    public boolean enabled;
    public YNOptimumRerouteNG_Couse course;
    public int startIndex;
    public int endIndex;

    public RerouteOption() {
        this.enabled = false;
        this.course = YNOptimumRerouteNG_Couse.NONE;
        this.startIndex = 0;
        this.endIndex = 0;
    }
}
