package jp.co.lorrara.networkreachability;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import androidx.test.core.app.ApplicationProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Calendar;

import jp.co.lorrara.networkreachability.service.PeriodicScheduler;
import jp.co.lorrara.networkreachability.stub.LocalLorraraServer;
import jp.co.lorrara.networkreachability.throughput.ThroughputMeasureJudge;
import jp.co.lorrara.networkreachability.throughput.dao.SpeedDetailParameter;
import jp.co.lorrara.networkreachability.throughput.dao.SpeedParameterDatabaseHelper;
import jp.co.lorrara.networkreachability.utils.AppPrefs;
import jp.co.lorrara.networkreachability.utils.PreferenceHelper;
import jp.co.lorrara.networkreachability.utils.ServerSettings;
import jp.co.lorrara.networkreachability.utils.bandsTables.NrBandTable;

/** The rules the SDK's jobs rest on: when a throughput test may run, schedules, bands, migration. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // a plain Application, without NaviApplication's start
public class ReachabilityRulesTest {
    private Application app;
    private PreferenceHelper prefs;
    private LocalLorraraServer server;

    @Before
    public void setUp() throws Exception {
        app = ApplicationProvider.getApplicationContext();
        prefs = new PreferenceHelper(app);
        SpeedParameterDatabaseHelper.instance = null;
        server = new LocalLorraraServer();
        prefs.putString(ServerSettings.KEY_SERVER_BASE_URL, server.baseUrl());
    }

    @After
    public void tearDown() throws Exception {
        server.close();
    }

    @Test
    public void firstJudgementOfTheDayLoadsParametersAndSetsTheDailyCounts() {
        AppPrefs.setUserIsoCountry(app, "JP");

        assertTrue(new ThroughputMeasureJudge(app, false).judgeMeasure());

        assertTrue(prefs.preferences.getBoolean("pref_is_update_speed_param", false));
        assertEquals(4, prefs.preferences.getInt("pref_key_foreground_logging_count", 0)); // 5 a day, one used
        assertTrue(server.requests().get(0).path.startsWith("/speed/parameter?country=JP"));
    }

    @Test
    public void foregroundJudgementKeepsTheIntervalAndUsesUpTheCount() {
        prefs.putLong("pref_config_speed_long_time", System.currentTimeMillis());
        prefs.putBoolean("pref_is_update_speed_param", true);
        prefs.putInt("pref_key_foreground_logging_count", 2);

        ThroughputMeasureJudge judge = new ThroughputMeasureJudge(app, false);
        assertTrue(judge.judgeMeasure());
        assertFalse(judge.judgeMeasure()); // within 600 s of the last one, and the count is spent anyway
        assertEquals(0, prefs.preferences.getInt("pref_key_foreground_logging_count", -1));
        prefs.putLong("pref_config_speed_last_speedtesting_time", 0L);
        assertFalse(judge.judgeMeasure());
        assertTrue(server.requests().isEmpty());
    }

    @Test
    public void aBackgroundSlotFiresOnceWithinItsHour() {
        Calendar slot = Calendar.getInstance(); // a slot starting this minute
        prefs.putString("pref_key_background_logging_hours", slot.get(Calendar.HOUR_OF_DAY) + ",-1");
        prefs.putString("pref_key_background_logging_minutes", slot.get(Calendar.MINUTE) + ",-1");

        assertTrue(ThroughputMeasureJudge.checkScheduledTime(app));
        assertEquals("-1,-1", prefs.preferences.getString("pref_key_background_logging_hours", null));
        assertFalse(ThroughputMeasureJudge.checkScheduledTime(app));
    }

    @Test
    public void theSpeedIsRoundedToTheLimitsDigitsAndEqualCountsAsBelow() {
        SpeedDetailParameter parameter = new SpeedDetailParameter();
        parameter.lowerLimitSpeed = "1.0";
        assertTrue(parameter.isBelowLowerLimit(1.04));
        assertFalse(parameter.isBelowLowerLimit(1.05));
    }

    @Test
    public void overlappingNrBandsGive78ToOperator44010And77ToOthers() {
        assertEquals(78, new NrBandTable().findBand(640000, "44010", new int[0]).bandNumber);
        assertEquals(77, new NrBandTable().findBand(640000, "44020", new int[0]).bandNumber);
        assertNull(new NrBandTable().findBand(1, "44010", new int[0]));
    }

    @Test
    public void migrationMovesOnlyListedKeysAndKeepsSdkValues() {
        SharedPreferences defaults = PreferenceManager.getDefaultSharedPreferences(app);
        defaults.edit().putString("pref_key_session_id", "old").putString("PLMN", "44010")
                .putString("unrelated", "x").commit();
        prefs.putString("pref_key_session_id", "current");

        prefs.migratePreferences(app);

        assertEquals("current", prefs.preferences.getString("pref_key_session_id", null));
        assertEquals("44010", prefs.preferences.getString("PLMN", null));
        assertFalse(defaults.contains("PLMN"));
        assertFalse(defaults.contains("pref_key_session_id"));
        assertEquals("x", defaults.getString("unrelated", null));
        assertTrue(prefs.preferences.getBoolean("pref_preference_shift", false));
    }

    @Test
    public void foregroundLogPeriodicRunsOnExecutorsUntilStopped() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        NetworkConnectivity.initializeSdk(app, new NetworkConnectivity.Configuration(
                NetworkConnectivity.LoggingType.Both, NetworkConnectivity.GroundType.Foreground));

        NetworkConnectivity.logPeriodic(1); // refused: more than one minute is needed
        assertTrue(PeriodicScheduler.executors.isEmpty());

        NetworkConnectivity.logPeriodic(30);
        assertEquals(2, PeriodicScheduler.executors.size());

        NetworkConnectivity.stopLogPeriodic();
        assertTrue(PeriodicScheduler.executors.isEmpty());
    }

    @Test
    public void logOnceRunsANetworkTestAndSkipsACallWithinTenSeconds() throws Exception {
        NetworkConnectivity.initializeSdk(app, new NetworkConnectivity.Configuration(
                NetworkConnectivity.LoggingType.Network, NetworkConnectivity.GroundType.Foreground));

        NetworkConnectivity.logOnce();
        long deadline = System.currentTimeMillis() + 30000;
        while (!PeriodicScheduler.handler.hasMessages(100) && System.currentTimeMillis() < deadline) {
            Thread.sleep(10);
        }
        assertTrue(PeriodicScheduler.handler.hasMessages(100)); // a network test is due on the main thread
        PeriodicScheduler.handler.removeMessages(100);

        NetworkConnectivity.logOnce();
        Thread.sleep(300);
        assertFalse(PeriodicScheduler.handler.hasMessages(100));
    }
}
