/*
 * Turns a Base64 string into a Bitmap by decoding text to bytes and then bytes to an image;
 * malformed Base64 is logged as a warning and yields null.
 */
package app.util3;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;


public final class Base64Bitmap {
    public static Bitmap decodeBitmap(String base64) {
        byte[] image = decodeBase64(base64);
        if (image == null) {
            return null;
        }
        // decodeByteArray can still return null when the bytes are not a decodable image.
        return BitmapFactory.decodeByteArray(image, 0, image.length);
    }

    public static byte[] decodeBase64(String base64) {
        try {
            return android.util.Base64.decode(base64, android.util.Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            AdLogger.warnWithThrowable("Failed to decode string to Base64 byte[]", e);
            return null;
        }
    }
}
