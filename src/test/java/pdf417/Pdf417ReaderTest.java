package pdf417;

import static org.junit.Assert.assertEquals;

import barcode.decode.AdaptiveBinarizer;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.pdf417.PDF417Writer;
import org.junit.Test;

public class Pdf417ReaderTest {

    private static BinaryBitmap image(BitMatrix m) {
        int[] pixels = new int[m.getWidth() * m.getHeight()];
        for (int y = 0; y < m.getHeight(); y++) {
            for (int x = 0; x < m.getWidth(); x++) {
                pixels[y * m.getWidth() + x] = m.get(x, y) ? 0xFF000000 : 0xFFFFFFFF;
            }
        }
        return new BinaryBitmap(new AdaptiveBinarizer(new RGBLuminanceSource(m.getWidth(), m.getHeight(), pixels)));
    }

    @Test
    public void decodesAGeneratedCode() throws Exception {
        BitMatrix code = new PDF417Writer().encode("K/31/ABCDE1234/250131", BarcodeFormat.PDF_417, 400, 200);
        Result result = new Pdf417Reader().decode(image(code));
        assertEquals("K/31/ABCDE1234/250131", result.getText());
        assertEquals(BarcodeFormat.PDF_417, result.getBarcodeFormat());
    }

    @Test(expected = NotFoundException.class)
    public void blankImageIsNotFound() throws Exception {
        new Pdf417Reader().decode(image(new BitMatrix(200, 100)));
    }
}
