/*
 * Declares two string-to-string operations, encode and decode, for implementers.
 */
package app.codec;

public interface Cipher2 {
    String encode(final String value);

    String decode(final String value);
}
