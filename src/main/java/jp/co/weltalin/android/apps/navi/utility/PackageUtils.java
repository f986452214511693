/*
 * Looks up installed applications through PackageManager and turns the not-found exception into a
 * logged null or false result instead of letting it propagate.
 */
package jp.co.weltalin.android.apps.navi.utility;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class PackageUtils {

    /**
     * パッケージ情報の取得
     *
     * @return ApplicationInfo
     */
    public static ApplicationInfo getApplicationInfo2(Context context, String packageName) {
        // null判定
        if (null == context) {
            // A null context yields null, the same result as an unknown package.
            return null;
        }

        // NotFoundExceptionの消化
        PackageManager packageManager = context.getPackageManager();
        try {
            // GET_META_DATA makes the returned ApplicationInfo carry the manifest meta-data
            // bundle.
            return packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            // An absent package is logged through AppLogger and reported as null.
            AppLogger.logException(e);
            return null;
        }
    }

    /**
     * インストール済みかのチェック
     *
     * @return boolean : true=インストール済み ,false= 未インストール
     */
    public static boolean isPackageInstalled(Context context, String packageName) {
        boolean isInstalled = false;

        if (null != context) {
            // パッケージ存在の判定
            try {
                // Only whether the lookup throws matters; the returned info is discarded.
                context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA);
                isInstalled = true;
            } catch (PackageManager.NameNotFoundException e) {
                AppLogger.logException(e);
                isInstalled = false;
            }
        }

        return isInstalled;
    }
}
