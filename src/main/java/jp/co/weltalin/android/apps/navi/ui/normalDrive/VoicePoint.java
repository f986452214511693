/*
 * Holds one voice point read from a JSON object: its point, type and template strings, each the
 * empty string when its key is missing, plus a labelled toString.
 */
package jp.co.weltalin.android.apps.navi.ui.normalDrive;

import org.json.JSONObject;

public class VoicePoint {
    public final String point;
    public final String type;
    public final String template;

    /**
     * VNobject must not be null. optString never returns null, so point always has a value for
     * VoicePointComparator to compare.
     */
    public VoicePoint(final JSONObject VNobject) {
        this.point    = VNobject.optString("point");
        this.type     = VNobject.optString("type");
        this.template = VNobject.optString("template");
    }

    @Override
    public String toString() {
        StringBuffer pointInfo = new StringBuffer();
        pointInfo.append("\npoint = " + this.point);
        pointInfo.append("\ntype = " + this.type);
        pointInfo.append("\ntemplate = " + this.template);

        return pointInfo.toString();
    }
}
