/*
 * Converts density-independent pixels to physical pixels, truncating toward zero; for example 10
 * dp at density 2.75 gives 27, and a non-positive dp or density returns -1.
 */
package app.util3;

import android.content.Context;

public final class DensityUtil {
    public static int dpToPx(Context context, int dp) {
        if (dp <= 0) {
            return -1;
        }
        float density = context.getResources().getDisplayMetrics().density;
        if (Float.compare(density, 0.0F) <= 0) {
            return -1;
        }
        return (int) (dp * density);
    }
}
