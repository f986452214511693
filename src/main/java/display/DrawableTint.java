/*
 * Tints a drawable via a mutated compat wrapper so drawables sharing its state keep their color.
 */
package display;

import android.graphics.drawable.Drawable;

import androidx.core.graphics.drawable.DrawableCompat;

public class DrawableTint {

    public static void tint(Drawable drawable, int color) {
        DrawableCompat.setTint(DrawableCompat.wrap(drawable).mutate(), color);
    }
}
