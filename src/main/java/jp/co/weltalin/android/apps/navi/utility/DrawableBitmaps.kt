package jp.co.weltalin.android.apps.navi.utility

import android.content.Context
import android.graphics.Bitmap

/**
 * The drawable resource drawn into a bitmap (see UiUtils.getDrawableBitmap); a drawable that gives
 * no bitmap throws NullPointerException.
 */
fun Context.getDrawableBitmap(resId: Int): Bitmap = UiUtils.getDrawableBitmap(this, resId)
