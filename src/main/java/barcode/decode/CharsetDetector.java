/*
 * Guesses a charset name for raw bytes, returning "UTF8", "SJIS", "ISO8859_1" or the platform
 * default. An explicit CHARACTER_SET hint wins outright. Otherwise a single pass over the bytes
 * tracks, for UTF-8, Shift_JIS and ISO-8859-1 at once, whether the bytes can still be valid and a
 * few counts, and ordered rules then pick among the surviving encodings. The platform default
 * charset, read once when the class initialises, tips the choice toward Shift_JIS when it is a
 * Japanese encoding.
 */
package barcode.decode;

import com.google.zxing.DecodeHintType;

import java.nio.charset.Charset;
import java.util.Map;

public final class CharsetDetector {

    private static final String defaultCharset = Charset.defaultCharset().name();
    private static final boolean isJapaneseCharset;
    static {
        // Matches four Japanese charset names without regard to case; when true, any input still
        // valid as Shift_JIS is reported as SJIS.
        isJapaneseCharset = "SJIS".equalsIgnoreCase(defaultCharset) || "EUC_JP".equalsIgnoreCase(defaultCharset)
                || "Shift_JIS".equalsIgnoreCase(defaultCharset) || "EUC-JP".equalsIgnoreCase(defaultCharset);
    }

    public static String guessEncoding(byte[] bytes, Map<DecodeHintType,?> hints) {
        if (hints != null) {
            DecodeHintType type = DecodeHintType.CHARACTER_SET;
            if (hints.containsKey(type)) {
                // The hint value is returned through its toString, without checking that it names
                // a real charset.
                return hints.get(type).toString();
            }
        }

        int length = bytes.length;
        boolean canBeISO88591 = true;
        boolean canBeShiftJIS = true;
        boolean canBeUTF8 = true;
        int utf8BytesLeft = 0;
        int utf2BytesChars = 0;
        int utf3BytesChars = 0;
        int utf4BytesChars = 0;
        int sjisBytesLeft = 0;
        int sjisKatakanaChars = 0;
        int sjisCurKatakanaWordLength = 0;
        int sjisCurDoubleBytesWordLength = 0;
        int sjisMaxKatakanaWordLength = 0;
        int sjisMaxDoubleBytesWordLength = 0;
        int isoHighChars = 0;
        // The UTF-8 byte order mark only counts when more than three bytes are present, so a bare
        // three-byte mark is not flagged.
        boolean hasBOM = bytes.length > 3 && bytes[0] == (byte) 0xEF && bytes[1] == (byte) 0xBB && bytes[2] == (byte) 0xBF;

        // The loop ends early once all three encodings are ruled out, since the flags only ever
        // turn false and the default charset is then the only possible result.
        for (int i = 0; i < length && (canBeISO88591 || canBeShiftJIS || canBeUTF8); i++) {
            int value = bytes[i] & 0xFF;

            // UTF-8 stuff
            if (canBeUTF8) {
                // A pending continuation byte only needs its top bit set; for example, E3 81 82
                // sets two bytes left and counts one three-byte character, then 81 and 82 bring
                // the count to zero.
                if (utf8BytesLeft > 0) {
                    if ((value & 0x80) != 0) {
                        utf8BytesLeft--;
                    } else {
                        canBeUTF8 = false;
                    }
                } else if ((value & 0x80) != 0) {
                    // A 10xxxxxx byte cannot start a character; lead bytes starting 110, 1110 and
                    // 11110 need one, two or three more bytes, and 11111 rules UTF-8 out.
                    if ((value & 0x40) == 0) {
                        canBeUTF8 = false;
                    } else {
                        utf8BytesLeft++;
                        if ((value & 0x20) == 0) {
                            utf2BytesChars++;
                        } else {
                            utf8BytesLeft++;
                            if ((value & 0x10) == 0) {
                                utf3BytesChars++;
                            } else {
                                utf8BytesLeft++;
                                if ((value & 0x08) == 0) {
                                    utf4BytesChars++;
                                } else {
                                    canBeUTF8 = false;
                                }
                            }
                        }
                    }
                }
            }

            // ISO-8859-1 stuff
            if (canBeISO88591) {
                // Bytes 0x80 to 0x9F rule out ISO-8859-1, while 0xA0 to 0xBF, 0xD7 and 0xF7 are
                // counted as high characters.
                if (value > 0x7F && value < 0xA0) {
                    canBeISO88591 = false;
                } else if (value > 0x9F && (value < 0xC0 || value == 0xD7 || value == 0xF7)) {
                    isoHighChars++;
                }
            }

            // Shift_JIS stuff
            if (canBeShiftJIS) {
                if (sjisBytesLeft > 0) {
                    // The second byte of a double-byte character must lie between 0x40 and 0xFC
                    // and must not be 0x7F.
                    if (value < 0x40 || value == 0x7F || value > 0xFC) {
                        canBeShiftJIS = false;
                    } else {
                        sjisBytesLeft--;
                    }
                } else if (value == 0x80 || value == 0xA0 || value > 0xEF) {
                    canBeShiftJIS = false;
                } else if (value > 0xA0 && value < 0xE0) {
                    // Bytes 0xA1 to 0xDF are single-byte katakana; each one resets the double-byte
                    // run and lengthens the katakana run.
                    sjisKatakanaChars++;
                    sjisCurDoubleBytesWordLength = 0;
                    sjisCurKatakanaWordLength++;
                    if (sjisCurKatakanaWordLength > sjisMaxKatakanaWordLength) {
                        sjisMaxKatakanaWordLength = sjisCurKatakanaWordLength;
                    }
                } else if (value > 0x7F) {
                    // Any other byte above 0x7F leads a double-byte character, so one more byte is
                    // expected.
                    sjisBytesLeft++;
                    sjisCurKatakanaWordLength = 0;
                    sjisCurDoubleBytesWordLength++;
                    if (sjisCurDoubleBytesWordLength > sjisMaxDoubleBytesWordLength) {
                        sjisMaxDoubleBytesWordLength = sjisCurDoubleBytesWordLength;
                    }
                } else {
                    sjisCurKatakanaWordLength = 0;
                    sjisCurDoubleBytesWordLength = 0;
                }
            }
        }

        // A character cut off at the end of the input rules that encoding out.
        if (canBeUTF8 && utf8BytesLeft > 0) {
            canBeUTF8 = false;
        }
        if (canBeShiftJIS && sjisBytesLeft > 0) {
            canBeShiftJIS = false;
        }

        // Easy -- if there is BOM or at least 1 valid not-single byte character (and no evidence it can't be UTF-8), done
        if (canBeUTF8 && (hasBOM || utf2BytesChars + utf3BytesChars + utf4BytesChars > 0)) {
            return "UTF8";
        }
        // Easy -- if assuming Shift_JIS or >= 3 valid consecutive not-ascii characters (and no evidence it can't be), done
        if (canBeShiftJIS) {
            // Three consecutive katakana or double-byte characters count as enough evidence for
            // Shift_JIS.
            if (isJapaneseCharset || sjisMaxKatakanaWordLength >= 3 || sjisMaxDoubleBytesWordLength >= 3) {
                return "SJIS";
            }
        }
        // Ambiguous between ISO-8859-1 and Shift_JIS
        if (canBeISO88591 && canBeShiftJIS) {
            // a two-katakana word or many ISO high characters points to Shift_JIS
            if ((sjisMaxKatakanaWordLength == 2 && sjisKatakanaChars == 2) || isoHighChars * 10 >= length) {
                // isoHighChars * 10 >= length means at least a tenth of the bytes are high ISO
                // characters; for example, 2 of 20 bytes is enough.
                return "SJIS";
            }
            return "ISO8859_1";
        }
        if (canBeISO88591) {
            return "ISO8859_1";
        }
        if (canBeShiftJIS) {
            return "SJIS";
        }
        if (canBeUTF8) {
            return "UTF8";
        }
        // Otherwise, the default encoding
        return defaultCharset;
    }
}
