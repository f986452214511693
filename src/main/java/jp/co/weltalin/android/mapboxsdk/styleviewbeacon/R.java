package jp.co.weltalin.android.mapboxsdk.styleviewbeacon;

/**
 * The library's resource ids that its code reads (R$string.java's class, moved here as R.string).
 */
public final class R {
    /**
     * Holds one string resource id; the private constructor prevents instantiation.
     */
    public static final class string {
        public static final int stringResId = 0x7f1001a4;
        private string(){}
    }
}
