package jp.co.weltalin.android.mapboxsdk.styleviewbeacon;

/**
 * Holds one string resource id; the private constructor prevents instantiation.
 */
public final class R$string {
    public static final int stringResId = 0x7f1001a4;
    private R$string(){}
}
