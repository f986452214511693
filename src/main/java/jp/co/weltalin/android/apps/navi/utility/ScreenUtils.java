package jp.co.weltalin.android.apps.navi.utility;

import android.content.Context;
import android.util.DisplayMetrics;

/** The screen's size in pixels, as the layouts and the map's insets read it. */
public final class ScreenUtils {
    private ScreenUtils() {
    }

    public static int getScreenWidth(Context context) {
        return metrics(context).widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return metrics(context).heightPixels;
    }

    private static DisplayMetrics metrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }
}
