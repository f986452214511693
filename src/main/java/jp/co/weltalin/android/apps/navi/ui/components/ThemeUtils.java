/*
 * Static helpers that turn theme attributes into resource ids and apply a percentage alpha to a
 * colour.
 */
package jp.co.weltalin.android.apps.navi.ui.components;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.TypedValue;

public class ThemeUtils {

    public static int withAlpha(int rgb, int percentApha) {
        // The percentage maps to 0–255 as two hex digits: 60 gives 153, or "99", so rgb 0x123456
        // becomes #99123456. Only inputs from 0 to 100 keep the alpha at two digits, which
        // parseColor needs.
        String alphaHex = Integer.toHexString(Math.round(255 * percentApha / 100f)).toUpperCase();
        if (alphaHex.length() < 2) {
            alphaHex = "0" + alphaHex;
        }
        return Color.parseColor("#" + alphaHex + String.format("%06X", (0xFFFFFF & rgb)));
    }

    /**
     * Style属性からResource IDへの変換
     */
    public static int resolveThemeAttr(final int resId, Context context){
        TypedValue typedValue = new TypedValue();
        Resources.Theme theme = context.getTheme();
        // resourceId stays 0 when the attribute is missing or resolves to an inline value.
        theme.resolveAttribute(resId, typedValue, true);
        return typedValue.resourceId;
    }
}
