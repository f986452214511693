package jp.co.weltalin.android.customlog;

/**
 * Builds one link module of a view log: the module's name (and parameters, if any) and its links
 * with their parameters.
 */
public class CustomLogViewItem {
    private Object module;
    private final CustomLogList links = new CustomLogList();

    public void setModuleName(String name) {
        module = name;
    }

    public void setModuleWithParams(String name, CustomLogPageData params) {
        CustomLogMap named = new CustomLogMap();
        named.put(CustomLogger.KEY_NAME, name);
        named.put(CustomLogger.KEY_PARAMS, params);
        module = named;
    }

    public void addLink(String name, CustomLogPageData params) {
        if (params == null) {
            links.add(name);
            return;
        }
        CustomLogMap link = new CustomLogMap();
        link.put(CustomLogger.KEY_NAME, name);
        link.put(CustomLogger.KEY_PARAMS, params);
        links.add(link);
    }

    public CustomLogMap build() {
        CustomLogMap item = new CustomLogMap();
        item.put(CustomLogger.KEY_MODULE, module);
        item.put(CustomLogger.KEY_LINKS, links);
        return item;
    }
}
