/*
 * Text row showing a module's text without markup tags.
 */
package jp.co.weltalin.android.apps.navi.ui.poiDetail;

import org.json.JSONObject;

public class FormattedTextField extends TextDetailRow {

    FormattedTextField(String title, String moduleKey) {
        super(title, moduleKey);
    }

    @Override
    String getDetailText(JSONObject moduleObj, String moduleKey) {
        String html = PoiModuleParser.INSTANCE.getModuleText(moduleObj, moduleKey);
        // Drops each span from < to the next >: "<b>9:00</b>-18" becomes "9:00-18"; entities stay.
        return html.replaceAll("<[^>]*>", "");
    }
}
