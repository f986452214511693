package ajax;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

class StreamUtil {
    static byte[] readBytes(final InputStream inputStream) throws IOException {
        // this dynamically extends to take the bytes you read
        ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();

        // this is storage overwritten on each iteration with bytes
        int bufferSize = 1024;
        byte[] buffer = new byte[bufferSize];

        // we need to know how may bytes were read to write them to the byteBuffer
        int len = 0;
        // Reads until read returns -1; a zero-length read just loops again.
        while ((len = inputStream.read(buffer)) >= 0) {
            byteBuffer.write(buffer, 0, len);
        }

        // and then we can return the byte array.
        return byteBuffer.toByteArray();

    }

    static Bitmap decodeBitmap(final InputStream inputStream) {
        return BitmapFactory.decodeStream(inputStream);

    }

    /**
     * Line breaks are dropped, so "a\nb" becomes "ab". Any failure, including a null stream, is
     * rethrown wrapped in a plain Exception.
     */
    static String readString(final InputStream is) throws Exception {
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(is));
            StringBuilder sb = new StringBuilder();
            String line = null;
            while ((line = reader.readLine()) != null) {
                sb.append(new String(line.getBytes(), "utf-8"));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new Exception(e);
        }
    }
}
