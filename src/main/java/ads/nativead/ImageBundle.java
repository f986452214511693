/*
 * Decodes four bitmaps through ImageAssets and EmbeddedImages each time an instance is created,
 * and hands them out through getters. NativeAdData stores one bundle in its bitmaps field and
 * calls toString on all four bitmaps in its own toString.
 */
package ads.nativead;

import android.graphics.Bitmap;

import app.images.EmbeddedImages;
import app.images.ImageAssets;

public class ImageBundle {
    public Bitmap imarkImage = ImageAssets.decodeFirstImage();
    public Bitmap imarkDarkImage = ImageAssets.decodeSecondImage();
    public Bitmap leftPrImage = EmbeddedImages.decodeEmbeddedPngAlt();
    public Bitmap rightPrImage = EmbeddedImages.decodeEmbeddedPng();

    public ImageBundle() {
    }

    public Bitmap getImarkDarkImage() {
        return imarkDarkImage;
    }

    public Bitmap getImarkImage() {
        return imarkImage;
    }

    public Bitmap getRightPrImage() {
        return rightPrImage;
    }

    public Bitmap getLeftPrImage() {
        return leftPrImage;
    }
}
