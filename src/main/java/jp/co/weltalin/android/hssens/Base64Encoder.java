/*
 * Encodes bytes as standard Base64 with '=' padding, optionally adding a line feed after every 72
 * input bytes, which is 96 output characters. The static block fills alphabetBytes from ALPHABET
 * once, so the loop can index output bytes directly.
 */
package jp.co.weltalin.android.hssens;

class Base64Encoder {
    static String ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";
    static byte[] alphabetBytes = new byte[64];

    static {
        for (int i = 0; i < 64; i++) {
            alphabetBytes[i] = (byte) ALPHABET.charAt(i);
        }
    }

    public static String encode(byte[] input, int flags) {
        return encodeBytes(input, 0, input.length, flags);
    }

    public static String encodeBytes(byte[] input, int offset, int length, int flags) {
        // Four output characters per started group of three bytes: 5 input bytes give (5+2)/3*4 =
        // 8.
        int encodedLength = (length + 2) / 3 * 4;
        // flag bit 2 suppresses the line feed after every 72 input bytes
        int noWrapFlag = flags & 2;
        // With wrapping on, one extra slot per full 72-byte run holds that run's line feed.
        byte[] out = new byte[noWrapFlag == 0 ? encodedLength + length / 72 : encodedLength];
        int end = length + offset;
        int phase = 0;
        int outIndex = 0;
        byte previous = 0;
        int lineCount = 0;
        // phase counts bytes within the current 3-byte group, and previous keeps the prior byte so
        // its low bits can be merged into the next character. The masks drop the sign bits Java
        // adds when a negative byte is shifted.
        for (int i = offset; i < end; i++) {
            byte current = input[i];
            phase++;
            if (phase == 1) {
                out[outIndex] = alphabetBytes[(current >> 2) & 63];
                outIndex++;
            } else if (phase == 2) {
                out[outIndex] = alphabetBytes[((previous << 4) & 48) | ((current >> 4) & 15)];
                outIndex++;
            } else if (phase == 3) {
                out[outIndex] = alphabetBytes[((previous << 2) & 60) | ((current >> 6) & 3)];
                outIndex++;
                out[outIndex] = alphabetBytes[current & 63];
                outIndex++;
                phase = 0;
            }
            lineCount++;
            if (lineCount >= 72) {
                if (noWrapFlag == 0) {
                    out[outIndex] = 10;
                    outIndex++;
                }
                lineCount = 0;
            }
            previous = current;
        }
        // Leftover bytes are finished here. For example, "Ma" ends at phase 2 after 'T' and 'W',
        // then (0x61<<2)&60 = 4 gives 'E' and one '=' follows, making "TWE=".
        if (phase == 1) {
            out[outIndex] = alphabetBytes[(previous << 4) & 48];
            out[outIndex + 1] = 61;
            out[outIndex + 2] = 61;
        } else if (phase == 2) {
            out[outIndex] = alphabetBytes[(previous << 2) & 60];
            out[outIndex + 1] = 61;
        }
        return new String(out);
    }
}
