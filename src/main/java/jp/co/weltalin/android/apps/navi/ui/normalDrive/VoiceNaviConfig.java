/*
 * Parses one voice navigation configuration from a JSON object into final fields plus a list of
 * VoicePoint entries sorted by VoicePointComparator, and prints it as labelled lines in toString.
 * Missing keys take the org.json opt defaults. A null object gives null strings, zero numbers, an
 * empty point list and dataverLength 2.
 */
package jp.co.weltalin.android.apps.navi.ui.normalDrive;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;

public class VoiceNaviConfig {

    public final String title;
    public final String status;
    public final long startDateTime;
    public final long endDateTime;
    public final String type;
    public final int priority;
    public final String label;
    public final String parameter;
    /**
     * Filled only in the constructor; it stays empty when the voice array is absent or the object
     * is null.
     */
    public final ArrayList<VoicePoint> voicePoints = new ArrayList<>();

    /**
     * Defaults to 2 both when the key is absent and when the object is null.
     */
    public final int dataverLength;

    /**
     * Both branches assign every final field, as Java requires for finals. Numeric keys missing
     * from the object read as 0 through optLong and optInt.
     */
    public VoiceNaviConfig(final JSONObject configData) {

        if (configData != null) {
            title  = configData.optString("");
            status = configData.optString("status");
            configData.optString("background");
            startDateTime = configData.optLong("startDateTime");
            endDateTime   = configData.optLong("endDateTime");
            type = configData.optString("type");
            priority = configData.optInt("priority");
            label = configData.optString("");
            parameter = configData.optString("parameter");
            dataverLength = configData.optInt("dataverLength", 2);

            // Each voice entry becomes a VoicePoint, and the list is then sorted by the point
            // strings. The order is lexicographic, so "10" comes before "9".
            final JSONArray pointArray = configData.optJSONArray("voice");
            if (pointArray != null) {
                voicePoints.clear();
                for (int i = 0; i < pointArray.length(); i++) {
                    final JSONObject pointData = pointArray.optJSONObject(i);
                    final VoicePoint vPoint = new VoicePoint(pointData);
                    voicePoints.add(vPoint);
                }
                Collections.sort(voicePoints, new VoicePointComparator());
            }

        } else {
            title  = null;
            status = null;
            startDateTime = 0;
            endDateTime   = 0;
            type = null;
            priority = 0;
            label = null;
            parameter = null;
            dataverLength= 2;
        }
    }

    /**
     * Prints each field on its own line, followed by every voice point's own toString.
     */
    @Override
    public String toString() {
        StringBuffer vPointAllInfo = new StringBuffer();
        vPointAllInfo.append (""            +  this.title        );
        vPointAllInfo.append ("\nstatus = "        + this.status       );
        vPointAllInfo.append ("\nstartDateTime = " + this.startDateTime);
        vPointAllInfo.append ("\nendDateTime = "   + this.endDateTime  );
        vPointAllInfo.append ("\ntype = "          + this.type         );
        vPointAllInfo.append ("\npriority = "      + this.priority     );
        vPointAllInfo.append (""            +  this.label        );
        vPointAllInfo.append ("\nparameter = "     + this.parameter    );
        vPointAllInfo.append ("\ndataverLength = " + this.dataverLength    );
        vPointAllInfo.append ("\n-- voiceNaviPoints --\n");
        if (this.voicePoints != null) {
            for (VoicePoint vp : this.voicePoints) {
                vPointAllInfo.append ("\nVoicePoints = " + vp.toString());
            }
        }
        return vPointAllInfo.toString();
    }
}
