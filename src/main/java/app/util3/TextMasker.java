/*
 * Masks text by keeping a leading part and replacing each later character with an asterisk; mask
 * keeps the first five.
 */
package app.util3;

import android.text.TextUtils;

public final class TextMasker {
    public static String mask(String text) {
        return maskText(text, 5);
    }

    public static String maskText(String text, int begin) {
        // Null or empty input is returned unchanged after a warning.
        if (TextUtils.isEmpty(text)) {
            AdLogger.warn("Failed to mask text. text is empty.");
            return text;
        }
        String enableText;
        if (begin < 0) {
            AdLogger.error("Failed to mask text. start is negative.");
            enableText = null;
        } else if (text.length() < begin) {
            AdLogger.error("Failed to mask text. text length is shorter than start num");
            enableText = null;
        } else {
            enableText = text.substring(0, begin);
            // The regex dot does not match line terminators, so newlines survive; for "abcdefg"
            // with begin 5 the result is "abcde**".
            String disableText = text.substring(begin).replaceAll(".", "*");
            enableText = enableText + disableText;
        }
        return enableText;
    }
}
