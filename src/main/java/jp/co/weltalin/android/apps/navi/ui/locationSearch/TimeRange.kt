/*
 * Decides whether the current time lies inside a TimeEntity range on the day given by a Calendar.
 */
package jp.co.weltalin.android.apps.navi.ui.locationSearch

import java.util.Calendar

/**
 * The clock time is always "now"; calendar supplies only the date. Both ends are exclusive, and a
 * range whose end is not after its start never matches.
 */
fun TimeEntity.isOpenAt(calendar: Calendar): Boolean {
    val now = Calendar.getInstance()
    val startTime = start.toTodayAt(calendar)
    val endTime = end.toTodayAt(calendar)
    return now.after(startTime) && now.before(endTime)
}

/**
 * Splits HHMM into hour and minute on the calendar's day, for example 1730 becomes 17:30:00.000.
 */
private fun Int.toTodayAt(today: Calendar): Calendar {
    val hour = this / 100
    val min = this % 100
    return Calendar.getInstance().apply {
        this.timeInMillis = today.timeInMillis
        this.set(Calendar.HOUR_OF_DAY, hour)
        this.set(Calendar.MINUTE, min)
        this.set(Calendar.SECOND, 0)
        this.set(Calendar.MILLISECOND, 0)
    }
}
