package jp.co.weltalin.android.customlog;

import java.util.regex.Pattern;

/**
 * Which keys the app may use. Keys are 1 to 64 letters, digits or underscores; keys starting with
 * an underscore belong to the SDK (_sn, _cl_module, _cl_action ...) and may not be set by the app
 * in page data, link parameters or events.
 */
class CustomLogKeyFilter {
    private static final Pattern KEY = Pattern.compile("[A-Za-z0-9_]{1,64}");

    static boolean isValidKey(String key) {
        boolean valid = key != null && KEY.matcher(key).matches();
        if (!valid) {
            CustomLogUtil.errorLog("CustomLoggerError: invalid key \"" + key + "\".");
        }
        return valid;
    }

    static boolean isValidPageDataKey(String key) {
        return isValidKey(key) && !key.startsWith("_");
    }

    static boolean isValidLinkParamKey(String key) {
        return isValidKey(key) && !key.startsWith("_");
    }

    static boolean isAllowedEventKey(String key) {
        return key != null && !key.startsWith("_");
    }
}
