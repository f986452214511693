/*
 * Builds a user-agent string from the WebView default agent, read after
 * WebViewUtils.applyDefaults, followed by a fixed app tag, the package name, "/" and the app's
 * versionName. Each call creates and destroys a throwaway WebView, so it must run where a WebView
 * can be constructed.
 */
package app.network2;

import android.content.Context;
import android.content.pm.PackageManager;
import android.webkit.WebView;

import jp.co.weltalin.yconnect.data.util.WebViewUtils;

public class UserAgentBuilder {

    public static String getUserAgent(Context context) {
        WebView webView = new WebView(context);
        WebViewUtils.applyDefaults(webView, true);
        String userAgent = webView.getSettings().getUserAgentString();
        webView.destroy();

        StringBuilder sb = new StringBuilder();
        sb.append(userAgent);
        sb.append(" YJApp-ANDROID ");
        String packageName = context.getPackageName();
        sb.append(packageName);
        sb.append("/");
        // If the package lookup fails, the string simply ends with "/".
        try {
            sb.append(context.getPackageManager().getPackageInfo(packageName, 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            // Do nothing
        }
        return sb.toString();
    }

}
