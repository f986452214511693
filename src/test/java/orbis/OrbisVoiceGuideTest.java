package orbis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.gson.Gson;

import java.util.List;

import app.settings2.AppSettingsData;
import jp.co.weltalin.android.apps.navi.ui.normalDrive.VoicePoint2;

import org.json.JSONObject;
import org.junit.Test;

/**
 * The orbis phrases and their distance windows as the app settings' voice POI section gives them:
 * a general road (road type 1) takes each phrase's generalRoad window, any other its tollRoad one.
 */
public class OrbisVoiceGuideTest {

    private static OrbisCache.OrbisDoc doc(int poiType, int roadType) throws Exception {
        return new OrbisCache.OrbisDoc(new JSONObject()
                .put("strKey", "k").put("strGeoHash", "xn76u").put("intRoadType", roadType)
                .put("doubleLon", 139.7).put("doubleLat", 35.6).put("intDirection", 0).put("isValid", 1)
                .put("poiType", poiType).put("carnaviAdfInfo1", "a,b,1,1F,0,0,0,0,0,64,35.6,139.7"));
    }

    @Test
    public void eachRoadTakesItsOwnDistanceWindows() throws Exception {
        OrbisSettingsHolder.INSTANCE.applySettings(new Gson().fromJson("{\"status\":\"on\",\"details\":{"
                + "\"fixedOrbis\":[{\"phrase\":\"この先オービスがあります\",\"generalRoad\":[500,300],\"tollRoad\":[1000,700]},"
                + "{\"phrase\":\"まもなくオービスです\",\"generalRoad\":[200,50],\"tollRoad\":[400,100]}]}}",
                AppSettingsData.VoiceNaviPoiV2.class));

        List<VoicePoint2> general = OrbisVoiceGuide.buildVoiceItems(doc(101, 1));
        assertEquals(new VoicePoint2(500, 300, "この先オービスがあります"), general.get(0));
        assertEquals(new VoicePoint2(200, 50, "まもなくオービスです"), general.get(1));
        List<VoicePoint2> toll = OrbisVoiceGuide.buildVoiceItems(doc(101, 2));
        assertEquals(new VoicePoint2(1000, 700, "この先オービスがあります"), toll.get(0));
        // A POI type that the settings do not name has no phrases.
        assertNull(OrbisVoiceGuide.buildVoiceItems(doc(999, 1)));
    }
}
