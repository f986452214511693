package app.images;

import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * The ad information mark ("i" icon) in its light and dark form. Placeholder art: the SDK's
 * embedded icon is not in the sources, so each is one solid square of the mark's size.
 */
public final class ImageAssets {
    private static final int SIZE = 24;

    public static Bitmap decodeFirstImage() {
        return solid(Color.GRAY);
    }

    public static Bitmap decodeSecondImage() {
        return solid(Color.WHITE);
    }

    private static Bitmap solid(int color) {
        Bitmap bitmap = Bitmap.createBitmap(SIZE, SIZE, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }
}
