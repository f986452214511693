/*
 * Driving and not-driving constants, each holding a fixed suffix, "-navi" or "-plan", returned by
 * getSuffix.
 */
package jp.co.weltalin.android.apps.navi.map;

public enum Situation {
    DRIVING("-navi"),
    NOT_DRIVING("-plan");

    private String mSuffix;

    Situation(String suffix) {
        mSuffix = suffix;
    }

    public String getSuffix() {
        return mSuffix;
    }

}
