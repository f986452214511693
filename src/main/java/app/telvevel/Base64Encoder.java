/*
 * Converts bytes to standard Base64 text. Each byte is handled as it arrives: it emits the output
 * characters its 3-byte group allows, and the final partial group is padded with '='. The encode
 * method covers a whole array, and encodeRange covers a slice of it.
 */
package app.telvevel;

/**
 * Base64 encoder.
 * Unless flag bit 2 is set, a line feed follows every 72 input bytes.
 */
class Base64Encoder {
    /**
     * Indexed by a 6-bit value (0 to 63) and filled from ALPHABET in the static block.
     */
    static byte[] ENCODE_TABLE = new byte[64];
    static String ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";

    static {
        for (int i = 0; i < 64; i++) {
            ENCODE_TABLE[i] = (byte)Base64Encoder.ALPHABET.charAt(i);
        }
    }

    public static String encode(byte[] input, int flags) {
        return Base64Encoder.encodeRange(input, 0, input.length, flags);
    }

    public static String encodeRange(byte[] input, int offset, int length, int flags) {
        // Up to three input bytes become four characters, rounded up: 4 bytes give (4 + 2) / 3 * 4
        // = 8.
        int encodedLength = (length + 2) / 3 * 4;
        int noWrap = flags & 2;
        // When wrapping, each full 72 input bytes adds one slot for a line feed, so 72 bytes need
        // 96 + 1 = 97.
        byte[] output = new byte[noWrap == 0 ? encodedLength + length / 72 : encodedLength];
        int end = length + offset;
        // position inside the current 3-byte group
        int count = 0;
        int outPos = 0;
        // Holds the prior byte, because its leftover low bits begin the next character.
        byte previous = 0;
        int lineBytes = 0;
        while (offset < end) {
            byte current = input[offset];
            ++count;
            switch (count) {
                case 1: {
                    // Masking after the shift drops sign-extended bits of the signed byte: for
                    // byte -1, -1 >> 2 & 63 = 63, which maps to '/'.
                    output[outPos++] = Base64Encoder.ENCODE_TABLE[current >> 2 & 63];
                    break;
                }
                case 2: {
                    output[outPos++] = Base64Encoder.ENCODE_TABLE[previous << 4 & 48 | current >> 4 & 15];
                    break;
                }
                case 3: {
                    // Puts the low 4 bits of previous before the top 2 bits of current, then takes
                    // current's low 6 bits; resetting count starts a new group.
                    output[outPos++] = Base64Encoder.ENCODE_TABLE[previous << 2 & 60 | current >> 6 & 3];
                    output[outPos++] = Base64Encoder.ENCODE_TABLE[current & 63];
                    count = 0;
                    break;
                }
                default: {
                    break;
                }
            }

            ++lineBytes;
            // This counts input bytes, not output characters, so a line feed comes after every 96
            // characters.
            if (lineBytes >= 72) {
                if (noWrap == 0) {
                    output[outPos++] = 10;
                }
                lineBytes = 0;
            }

            ++offset;
            previous = current;
        }

        // pad the last incomplete group with '='
        if (count == 1) {
            // For the single byte 77: the first character was 77 >> 2 = 19 ('T'), and the low bits
            // 01 shifted by 4 give 16 ('Q'), so the result is "TQ==" (61 is '=').
            output[outPos] = Base64Encoder.ENCODE_TABLE[previous << 4 & 48];
            output[outPos + 1] = 61;
            output[outPos + 2] = 61;
        }
        else if (count == 2) {
            output[outPos] = Base64Encoder.ENCODE_TABLE[previous << 2 & 60];
            output[outPos + 1] = 61;
        }

        return new String(output);
    }
}
