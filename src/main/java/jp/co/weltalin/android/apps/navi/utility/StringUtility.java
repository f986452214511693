package jp.co.weltalin.android.apps.navi.utility;

/** String checks that the constants use. */
public final class StringUtility {
    private StringUtility() {
    }

    /** True for null or "". */
    public static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }
}
