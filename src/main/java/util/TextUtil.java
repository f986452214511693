package util;

/**
 * Text helpers of the app (written from its callers).
 */
public final class TextUtil {
    private TextUtil() {
    }

    /** True when both are null or both hold the same characters. */
    public static boolean isSameText(CharSequence a, CharSequence b) {
        if (a == b) {
            return true;
        }
        if (a == null || b == null) {
            return false;
        }
        return a.toString().contentEquals(b);
    }
}
