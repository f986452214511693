package app.images;

import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * The survey ad's check mark and right arrow. Placeholder art: the SDK's embedded icons are not in
 * the sources, so each is one solid square.
 */
public final class PngIcons {
    public static Bitmap getLargeIcon() {
        return solid(48, Color.BLUE);
    }

    public static Bitmap getSmallIcon() {
        return solid(24, Color.GRAY);
    }

    private static Bitmap solid(int size, int color) {
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }
}
