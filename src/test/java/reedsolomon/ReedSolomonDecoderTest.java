package reedsolomon;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.google.zxing.ChecksumException;
import org.junit.Test;

public class ReedSolomonDecoderTest {
    private static final GaloisField F = GaloisField.DEFAULT;
    private static final int TWO_S = 8;

    /** A codeword: the message followed by the remainder that makes alpha^1..alpha^twoS roots. */
    private static int[] encode(int[] message) {
        GaloisPoly g = F.getOne();
        for (int i = 1; i <= TWO_S; i++) {
            g = g.multiply(new GaloisPoly(F, new int[]{1, F.addOrSubtract(0, F.exp(i))}));
        }
        int[] shifted = new int[message.length + TWO_S];
        System.arraycopy(message, 0, shifted, 0, message.length);
        GaloisPoly r = new GaloisPoly(F, shifted);
        while (!r.isZero() && r.getDegree() >= TWO_S) {
            r = r.subtract(g.multiplyByMonomial(r.getDegree() - TWO_S, r.getCoefficient(r.getDegree())));
        }
        for (int d = 0; d < TWO_S && d <= r.getDegree(); d++) {
            shifted[shifted.length - 1 - d] = F.addOrSubtract(0, r.getCoefficient(d));
        }
        return shifted;
    }

    @Test
    public void correctsUpToHalfTheCheckWords() throws Exception {
        int[] sent = encode(new int[]{5, 453, 178, 121, 239, 928, 0, 77});
        int[] received = sent.clone();
        received[0] = 100;
        received[3] = 0;
        received[9] = 928;
        assertEquals(3, new ReedSolomonDecoder().decode(received, TWO_S, null));
        assertArrayEquals(sent, received);
        assertEquals(0, new ReedSolomonDecoder().decode(received, TWO_S, null));
    }

    @Test(expected = ChecksumException.class)
    public void tooManyErrorsThrow() throws Exception {
        int[] received = encode(new int[]{1, 2, 3, 4, 5, 6, 7, 8});
        for (int i = 0; i < 7; i++) {
            received[i] = (received[i] + 300 + i) % 929;
        }
        new ReedSolomonDecoder().decode(received, TWO_S, null);
    }
}
