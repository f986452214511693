package jp.co.garmeno.pagidctrl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;

import java.util.ArrayList;
import java.util.List;

import jp.co.garmeno.pagidctrl.struct.PAGID_MNG_DL_RTE_DATA;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The route, sign and illustration data that the engine hands to the navi wrapper. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GuidanceDataTest {

    @Test
    public void downloadedRouteReadsItsFuelConditionByRequestType() {
        PARouteCalcConnection connection = new PARouteCalcConnection(RuntimeEnvironment.getApplication());
        PAGID_MNG_DL_RTE_DATA data = new PAGID_MNG_DL_RTE_DATA();
        data.rteData = new byte[][] {{1, 2, 3}};
        data.fuelCond = new byte[0x22];
        System.arraycopy("ECO".getBytes(), 0, data.fuelCond, 0, 3);

        connection.finishDownloadWithRouteData(data, 1, new byte[][] {"R1".getBytes()}, new int[] {0, 0, 0});

        PARouteInfo route = connection.getRouteInfoWithStr("R1");
        assertEquals("ECO", route.getFuelConsumptionConditions());
        connection.close();
    }

    @Test
    public void drawnSignImageIsHandedToTheListener() {
        System.loadLibrary("pagidctrl"); // the guidance engine loads it before it makes the sign resource
        List<Integer> signs = new ArrayList<>();
        PAGuidanceSignResource resource = new PAGuidanceSignResource(RuntimeEnvironment.getApplication(), signs::add);
        byte[] image = {7, 8, 9};

        resource.pagidsign_event_callback_Image(1, image);

        assertEquals(List.of(1), signs);
        assertArrayEquals(image, resource.getSignImageData());
        resource.dealloc();
    }

    @Test
    public void illustrationConnectionOfTheEngineRecordsTheLastDownload() {
        PAGuidanceEngine engine = new PAGuidanceEngine(RuntimeEnvironment.getApplication());
        PAIllustrationConnection connection = engine.illDownloadConnection;
        connection.start();

        connection.finishDownloadWithName("ill_0001");
        assertEquals("ill_0001", connection.getRecentIllustrationName());
        assertFalse(connection.hasIllustrationData(null));
        engine.close();
    }
}
