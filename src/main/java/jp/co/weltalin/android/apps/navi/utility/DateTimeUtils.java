/*
 * Decides whether it is currently night at a position, using an approximate sun model in Japan
 * Standard Time, and converts between Calendar objects and twelve-digit "yyyyMMddHHmm" strings.
 * isNightAt reads the clock and delegates to isNightAtTime, which computes sunrise and sunset
 * hours for the day of year and compares them with the time of day.
 */
package jp.co.weltalin.android.apps.navi.utility;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

public class DateTimeUtils {
    public static boolean isNightAt(double lat, double lng) {
        // Passes whole seconds since the epoch; the offsets -30 and 30 make night start 30 minutes
        // after sunset and end 30 minutes before sunrise.
        return isNightAtTime(new Date().getTime() / 1000, lat, lng, -30, 30);
    }

    // Night means later than sunset plus inDay minutes or earlier than sunrise plus outDay minutes (JST).
    private static boolean isNightAtTime(long epoch, double lat, double lng, int outDay, int inDay) {
        Calendar cal = new GregorianCalendar(TimeZone.getTimeZone("Asia/Tokyo"));
        cal.setTimeInMillis(epoch * 1000);
        // Field 6 is DAY_OF_YEAR, and 11, 12 and 13 are HOUR_OF_DAY, MINUTE and SECOND, so
        // 18:30:00 becomes 18.5.
        int yearday = cal.get(6);
        double float_hour = cal.get(11) + cal.get(12) / 60.0d + cal.get(13) / 3600.0d;
        int daysInYear = cal.getActualMaximum(6);
        double x = yearday + 0.5d;
        // theta spreads one full cycle of 2π radians over the days of this year, so angle1 to
        // angle3 are the first three harmonics of the yearly cycle.
        double theta = 6.283185307179586d / daysInYear;
        double angle1 = theta * x;
        double c = 0.33281d - Math.cos(angle1) * 22.984d;
        double angle2 = 2.0d * theta * x;
        c = c - Math.cos(angle2) * 0.3499d;
        double angle3 = theta * 3.0d * x;
        // approximate solar declination in degrees
        double declination = c - Math.cos(angle3) * 0.1398d + Math.sin(angle1) * 3.7872d + Math.sin(angle2) * 0.0325d + Math.sin(angle3) * 0.07187d;
        // equation of time in hours
        double equationOfTime = Math.cos(angle1) * 0.0072d - Math.cos(angle2) * 0.0528d - Math.cos(angle3) * 0.0012d - Math.sin(angle1) * 0.1229d
                - Math.sin(angle2) * 0.1565d - Math.sin(angle3) * 0.0041d;
        // This is the sunrise/sunset hour angle in degrees. When the acos argument leaves [-1, 1]
        // the result is NaN, both comparisons below are false, and the method reports day.
        double hourAngle = Math.toDegrees(Math.acos(-Math.tan(Math.toRadians(declination)) * Math.tan(Math.toRadians(lat))));
        // This is the hours east of the 135°E meridian, which the JST clock follows; for example,
        // lng 139.5 gives 0.3 h, so sunrise and sunset come 18 minutes earlier.
        double lngOffset = (lng - 135.0d) / 15.0d;
        // The sunset hour is (hourAngle + 180) / 15 corrected by the equation of time and
        // longitude; with hourAngle 90 and no corrections it is 18.0, so night starts after 18.5
        // and ends before 5.5.
        return float_hour > (hourAngle + 180.0d) / 15.0d - equationOfTime - lngOffset + inDay / 60.0d
                || float_hour < (-hourAngle + 180.0d) / 15.0d - equationOfTime - lngOffset + outDay / 60.0d;
    }

    public static boolean isBetween(Calendar lowCal, Calendar highCal, Calendar checkCal) {
        // Both bounds are inclusive; any null argument gives false.
        if (lowCal == null || highCal == null || checkCal == null || lowCal.getTimeInMillis() > checkCal.getTimeInMillis() || highCal.getTimeInMillis() < checkCal.getTimeInMillis()) {
            return false;
        }
        return true;
    }

    public static Calendar parseDateTime(String dateTime) {
        Calendar cal = Calendar.getInstance();
        Date date = null;
        // A string that does not parse is logged and gives null; the result uses the device's
        // default time zone.
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmm", Locale.JAPAN);
        try {
            date = format.parse(dateTime);
        } catch (ParseException ex) {
            DebugLog.logException(ex);
        }
        if (date == null) {
            return null;
        }
        cal.setTime(date);
        return cal;
    }

    public static String formatDateTime(Calendar cal) {
        // This uses the same pattern as parseDateTime, so its output parses back.
        String dateTimeString = new SimpleDateFormat("yyyyMMddHHmm", Locale.JAPAN).format(cal.getTime());
        if (TextUtils.isEmpty(dateTimeString)) {
            return "";
        }
        return dateTimeString;
    }
}
