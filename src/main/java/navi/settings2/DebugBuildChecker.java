package navi.settings2;

import android.content.Context;
import android.content.pm.PackageManager;

import jp.co.weltalin.android.apps.navi.utility.PackageUtils;

/**
 * Every method here asks one question: is a package with the name below installed and signed with
 * the same key as this app?
 */
public class DebugBuildChecker {
    public static boolean isDebugSigned(Context context) {
        String expected = "jp.co.weltalin.android.apps.navi_debug_key";
        return PackageUtils.isPackageInstalled(context, expected) && context.getPackageManager()
                .checkSignatures(context.getPackageName(), expected) == PackageManager.SIGNATURE_MATCH;
    }

    public static boolean isDebugApp(Context context) {
        return isDebugSigned(context);
    }

    public static boolean hasDebugSignature(Context context) {
        return isDebugSigned(context);
    }

    public static boolean isDebugKeySigned(Context context) {
        return isDebugSigned(context);
    }

    public static boolean isSignedWithDebugKey(Context context) {
        return isDebugSigned(context);
    }

    public static boolean isDebugVariant(Context context) {
        return isDebugSigned(context);
    }
}
