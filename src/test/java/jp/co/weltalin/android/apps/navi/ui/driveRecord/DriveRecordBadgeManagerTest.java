package jp.co.weltalin.android.apps.navi.ui.driveRecord;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.domain.DomainRegistry;
import app.prefs.PreferenceProvider;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DriveRecordBadgeManagerTest {

    private final DriveRecordBadgeManager manager = DriveRecordBadgeManager.instance;

    @Before
    public void setUp() {
        try {
            DomainRegistry.initialize(() -> null, () -> null,
                    () -> new PreferenceProvider(RuntimeEnvironment.getApplication(), 0), () -> null);
        } catch (IllegalStateException alreadyInitialized) {
            // DomainRegistry is set once per process
        }
        manager.clearBadges();
    }

    @Test
    public void drivesRaiseTheDrivingLogBadgeAtItsThresholdsAndFlagItNew() {
        DriveScoreConfig.Badge badge = manager.getBadge(0);
        for (int i = 0; i < 4; i++) manager.showYearBadge();
        assertEquals(DriveRecordBadgeManager.BadgeRank.NONE, manager.getRank(badge));
        manager.showYearBadge();
        assertEquals(DriveRecordBadgeManager.BadgeRank.BRONZE, manager.getRank(badge));
        assertTrue(DomainRegistry.getInstance().getServiceLocator().getTrafficService().badgeFlag("driving_log").get());
        manager.updateTotalDistance(1000);
        assertEquals(DriveRecordBadgeManager.BadgeRank.GOLD, manager.getRank(DriveScoreConfig.INSTANCE.getBadgeTourer()));
    }

    @Test
    public void continuousBadgeKeepsTheLongestRunOfGoodScores() {
        for (int i = 0; i < 3; i++) {
            manager.updateGoodScoreStreak();
            manager.update();
        }
        manager.hideBadge();
        manager.updateGoodScoreStreak();
        manager.update();
        assertEquals(3, manager.getCount());
        manager.clearBadges();
        assertEquals(0, manager.getCount());
        assertFalse(DomainRegistry.getInstance().getServiceLocator().getTrafficService().badgeFlag("driving_log").get());
    }
}
