package app.beacon4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The insurance server's contract status reply as DriveInsuranceManager and InsuranceBootReceiver read it. */
@RunWith(RobolectricTestRunner.class)
public class ContractResponseTest {

    private static ContractResponse reply(String contracts) throws Exception {
        return new ContractResponse(new JSONObject(
                "{\"result\":{\"code\":20001,\"data\":{\"statusCheckDate\":\"2026-12-16\",\"contracts\":" + contracts + "}}}"));
    }

    @Test
    public void beaconsOfAllContractsAsMajorMinorAndNoActiveContractWithoutABeacon() throws Exception {
        ContractResponse response = reply("[{\"sdkParameterId\":\"p1\",\"statusFlag\":0,\"beaconMm\":[\"0001000A\"]},"
                + "{\"sdkParameterId\":\"p2\",\"statusFlag\":2,\"beaconMm\":[\"00FF0010\"]}]");

        assertFalse(response.isContractsNull());
        assertEquals(2, response.getBeacons().size());
        assertEquals("1", response.getBeacons().get(0).firstCode);
        assertEquals("10", response.getBeacons().get(0).secondCode);
        assertEquals("255", response.getBeacons().get(1).firstCode);
        // no beacon is connected: status 3 and no contract
        assertEquals(3, response.getActiveStatus());
        assertEquals(null, response.getActiveContract());
    }

    @Test
    public void emptyContractListCountsAsNoContracts() throws Exception {
        assertTrue(reply("[]").isContractsNull());
    }
}
