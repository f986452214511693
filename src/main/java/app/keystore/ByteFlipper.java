/*
 * Reverses a byte array while inverting every bit, then swaps the first and third result bytes;
 * input needs at least three bytes.
 */
package app.keystore;

final class ByteFlipper {

    static byte[] flipBytes(byte[] bytes) {

        byte[] ret = new byte[bytes.length];

        int j = 0;

        for (int i=bytes.length-1; i >= 0; i--) {

            ret[j] = (byte) ~bytes[i];

            j++;

        }

        byte tmp = ret[0];
        ret[0] = ret[2];
        ret[2] = tmp;

        return ret;

    }

}
