/*
 * Builds the list of VoiceNaviConfig objects from the Configs array of a JSON object and prints
 * them all in toString. A missing or empty array gives an empty list, and entries that are not
 * JSON objects are skipped.
 */
package jp.co.weltalin.android.apps.navi.ui.normalDrive;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class VoiceNaviConfigList {

    public final ArrayList<VoiceNaviConfig> configs = new ArrayList<VoiceNaviConfig>();

    /**
     * configListData must not be null, since it is dereferenced before any check.
     */
    public VoiceNaviConfigList(final JSONObject configListData) {

        final JSONArray configArray = configListData.optJSONArray("Configs");

        if (configArray != null && configArray.length() != 0) {

            for (int i = 0; i < configArray.length(); i++) {

                // optJSONObject returns null for entries that are not objects; those are dropped,
                // so configs can be shorter than the array.
                final JSONObject configData = configArray.optJSONObject(i);

                if (configData != null) {
                    VoiceNaviConfig vnConfig = new VoiceNaviConfig(configData);
                    configs.add(vnConfig);
                }
            }
        }
    }

    /**
     * Prints each config under its own header with its fields and voice points; dataverLength is
     * not included here.
     */
    @Override
    public String toString() {
        StringBuffer allInfo = new StringBuffer();
        allInfo.append ("\n-- voiceNaviList --\n");
        if (configs != null) {
            for (VoiceNaviConfig vnc : configs) {
                allInfo.append ("\n-- voiceNavi --\n");
                allInfo.append (""            + vnc.title        );
                allInfo.append ("\nstatus = "        + vnc.status       );
                allInfo.append ("\nstartDateTime = " + vnc.startDateTime);
                allInfo.append ("\nendDateTime = "   + vnc.endDateTime  );
                allInfo.append ("\ntype = "          + vnc.type         );
                allInfo.append ("\npriority = "      + vnc.priority     );
                allInfo.append (""            + vnc.label        );
                allInfo.append ("\nparameter = "     + vnc.parameter    );
                allInfo.append ("\n-- voiceNaviPoints --\n");
                if (vnc.voicePoints != null) {
                    for (VoicePoint vp : vnc.voicePoints) {
                        allInfo.append ("\nVoicePoints = " + vp.toString());
                    }
                }
            }
        }
        return allInfo.toString();
    }
}
