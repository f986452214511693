/*
 * Looks up a pair of button bitmaps, normal and pressed, by style id. The only registered style is
 * built once, when the class loads, from SplashAdController's static id and images.
 */
package app.map;

import android.graphics.Bitmap;

import app.deeplink.SplashAdController;

public class StyleRegistry {
    /**
     * Read at class load, so later changes to SplashAdController's fields are not seen here.
     */
    private static BitmapStyle defaultStyle = new BitmapStyle(
            SplashAdController.adName,
            SplashAdController.logoImage,
            SplashAdController.bannerImage);

    public static class BitmapStyle {
        private Bitmap normalIcon;
        private Bitmap pressedIcon;

        private String styleId;

        BitmapStyle(String styleId, Bitmap normalIcon, Bitmap pressedIcon) {
            this.styleId = styleId;
            this.normalIcon = normalIcon;
            this.pressedIcon = pressedIcon;
        }

        /**
         * Exact, case-sensitive string comparison; a null argument never matches.
         */
        public boolean matches(String styleId) {
            return this.styleId.equals(styleId);
        }

        public Bitmap getPressedIcon() {
            return pressedIcon;
        }

        public Bitmap getNormalIcon() {
            return normalIcon;
        }
    }

    /**
     * Returns null for any id other than the default style's.
     */
    public static BitmapStyle find(String styleId) {
        if (defaultStyle.matches(styleId)) {
            return defaultStyle;
        }

        return null;
    }
}
