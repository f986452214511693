package sellemex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** The driving-skill check over a synthetic drive: 50 Hz accelerometer (in G) and 1 Hz fixes. */
public class DrivingSkillCheckerTest {

    /** Drives stop-and-go for the given seconds; sway adds a lateral swing (in G) every 6 s. */
    private static DrivingSkillChecker drive(double seconds, double sway) {
        DrivingSkillChecker checker = new DrivingSkillChecker();
        checker.startRecording(true);
        double lat = 35.0, lon = 139.0, speed = 0.0;
        for (int step = 1; step <= seconds * 50; step++) {
            double t = step / 50.0;
            double phase = t % 20.0;
            double accel = phase < 5 ? 3.0 : phase < 10 ? 0.0 : phase < 15 ? -3.0 : 0.0; // m/s^2
            double y = (sway != 0 && (t % 6.0) < 1.0) ? sway : 0.0;
            checker.onPostureSample(t, accel / 9.8, y, 1.0);
            if (step % 50 == 0) {
                speed = Math.max(0.0, speed + accel);
                lat += speed / 111000.0;
                checker.onLocationSample(t, 0, lat, lon, speed);
            }
        }
        return checker;
    }

    @Test
    public void firstEstimateReportsNoSlope() {
        List<Double> turns = new ArrayList<>();
        DrivingSkillChecker checker = new DrivingSkillChecker() {
            @Override
            public void notifyFrame(double t, double v, double turn, int symptom) {
                turns.add(turn);
            }
        };
        for (int t = 1; t <= 5; t++) {
            checker.onLocationSample(t, 0, 35.0 + t * 10 / 111000.0, 139.0, 10.0);
        }
        assertEquals(5, turns.size());
        assertEquals(0.0, turns.get(4), 0.0);
    }

    @Test
    public void steadyDriveKeepsLeftRightAndLevelMarks() {
        DrivingSkillChecker smooth = drive(600, 0.0);
        assertTrue(smooth.isStable());
        assertEquals(25, smooth.getLeftRightScore(25));
        assertEquals(25, smooth.getLevelScore(25));
    }

    @Test
    public void lateralSwingsCostLeftRightAndLevelMarks() {
        DrivingSkillChecker smooth = drive(600, 0.0);
        DrivingSkillChecker swaying = drive(600, 0.2);
        assertTrue(swaying.getLeftRightScore(25) < 25);
        assertTrue(swaying.getLevelScore(25) < 25);
        assertTrue(swaying.getTotalScore(100) < smooth.getTotalScore(100));
    }
}
