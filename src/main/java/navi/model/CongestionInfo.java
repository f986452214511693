/*
 * Holds a congestion point's position, start time and flag, and formats how long ago it started as
 * a Japanese hours-and-minutes label.
 */
package navi.model;

import java.math.BigDecimal;
import java.math.RoundingMode;

import org.threeten.bp.Duration;
import org.threeten.bp.LocalDateTime;
import org.threeten.bp.temporal.ChronoUnit;

public class CongestionInfo {
    private final double latitude;

    private final double longitude;

    private final LocalDateTime startTime;

    private final boolean congested;

    public CongestionInfo(double latitude, double longitude, LocalDateTime startTime, boolean congested) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.startTime = startTime;
        this.congested = congested;
    }

    public String formatElapsed(LocalDateTime endTime) {
        long elapsedSeconds = ChronoUnit.SECONDS.between(startTime, endTime);

        // An endTime before startTime shows dashes instead of numbers.
        if (elapsedSeconds < 0) {
            return "--時間 --分";
        }

        if (elapsedSeconds == 0) {
            return "0時間 01分";
        }

        // Seconds round up to whole minutes, so 1 s and 60 s both show "0時間 01分", 61 s shows "0時間
        // 02分" and 125 minutes show "2時間 05分".
        BigDecimal elapsedMinutes = new BigDecimal(elapsedSeconds).divide(new BigDecimal(60), RoundingMode.UP);
        Duration elapsedTime = Duration.ofMinutes(elapsedMinutes.longValue());

        // From 72 hours (4320 minutes) on only whole days are shown, so 4320 minutes give "3日以上".
        if (elapsedTime.toHours() >= 72) {
            return String.format("%d日以上", elapsedTime.toDays());
        }

        return String.format("%d時間 %02d分", elapsedTime.toHours(), elapsedTime.toMinutes() - (60 * elapsedTime.toHours()));
    }

    public boolean isCongested() {
        return congested;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public LocalDateTime getStartTime() {
        return startTime;
    }

    /**
     * Whole minutes truncated toward zero, negative when time is before startTime.
     */
    public long minutesSince(LocalDateTime time) {
        return ChronoUnit.MINUTES.between(startTime, time);
    }
}
