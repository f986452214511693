package jp.co.weltalin.android.apps.navi.ui.selectCarIcon;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import jp.co.weltalin.android.apps.navi.R;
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

    // The members below are the ones that the settings, NaviController and the car icon screens
    // call on the car icon (written from those callers).

    /** The value kept in the settings (ApplicationConfig.carIcon): the position. */
    public int getValue() {
        return mPosition;
    }

    /** STANDARD: the icon before the user picks one. */
    public static CarIconMode getDefault() {
        return STANDARD;
    }

    /** The icon whose position the settings keep; an unknown or missing value gives the default. */
    public static CarIconMode fromValue(Integer value) {
        if (value != null) {
            for (CarIconMode mode : values()) {
                if (mode.mPosition == value) {
                    return mode;
                }
            }
        }
        return getDefault();
    }

    /** The icon named by the car icon screen's result ("STANDARD", ...), as getCarIconMode. */
    public static CarIconMode fromName(String name) {
        return getCarIconMode(name);
    }

    /** The code of the icon in the car icon list; the standard icon is "stdcclbl". */
    public String getCode() {
        return this == STANDARD ? "stdcclbl" : name().toLowerCase(java.util.Locale.US);
    }

    /** The icon drawn on the map and in the guidance list (high contrast for the dark theme). */
    public Bitmap getBitmap(Context context, boolean isHighContrast) {
        return draw(context, isHighContrast ? R.drawable.car_icon_high_contrast : R.drawable.car_icon_standard);
    }

    /** The icon drawn on the toll road screen (its highway form on a toll road). */
    public Bitmap createBitmap(Context context, boolean isHighway) {
        return draw(context, isHighway ? R.drawable.car_icon_highway : R.drawable.car_icon_standard);
    }

    private static Bitmap draw(Context context, int resId) {
        Drawable drawable = ContextCompat.getDrawable(context, resId);
        int width = Math.max(1, drawable.getIntrinsicWidth());
        int height = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }
}
