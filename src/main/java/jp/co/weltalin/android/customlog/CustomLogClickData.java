package jp.co.weltalin.android.customlog;

/**
 * The clicked link: its module, its name and its index within the module.
 */
public class CustomLogClickData extends CustomLogParamData {
    public void setLink(String module, String link, String index) {
        put(CustomLogger.KEY_MODULE, module);
        put(CustomLogger.KEY_LINK, link);
        put(CustomLogger.KEY_INDEX, index);
    }
}
