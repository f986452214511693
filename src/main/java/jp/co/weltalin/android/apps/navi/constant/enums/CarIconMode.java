package jp.co.weltalin.android.apps.navi.constant.enums;

import jp.co.weltalin.android.apps.navi.utility.RouteListUtils;

/**
 * getCarIconMode matches the constant name, not the position. Null, empty or unknown input returns
 * null.
 */
public enum CarIconMode {

    STANDARD(1),
    VELLFIRE_2D(2),
    VELLFIRE_3D(3),
    SUPERMAN(4);

    int mPosition;

    CarIconMode(int displayMode) {
        this.mPosition = displayMode;
    }

    public int getPosition() {
        return mPosition;
    }

    public static CarIconMode getCarIconMode(String displayType) {
        if (!RouteListUtils.isNullOrEmpty(displayType)) {
            CarIconMode[] list = CarIconMode.values();
            for (CarIconMode displayMode : list) {
                if (displayType.equals(displayMode.toString())) {
                    return displayMode;
                }
            }
        }
        return null;
    }

}
