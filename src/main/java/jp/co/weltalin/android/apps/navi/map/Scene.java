/*
 * Day and night constants, each holding a fixed suffix, "-daymode" or "-nightmode", returned by
 * getSuffix.
 */
package jp.co.weltalin.android.apps.navi.map;

public enum Scene {
    DAYTIME("-daymode"),
    NIGHT("-nightmode");

    private String mSuffix;

    Scene(String suffix) {
        mSuffix = suffix;
    }

    public String getSuffix() {
        return mSuffix;
    }
}
