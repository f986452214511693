package display;

import android.graphics.drawable.Drawable;

public class DrawableTint {

    public static void tint(Drawable drawable, int color) {
        // mutate() keeps the color off other drawables sharing this state.
        e0.a_2.n(e0.a_2.r(drawable).mutate(), color);
    }
}
