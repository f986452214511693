package jp.co.weltalin.android.haas.core.data

import android.content.SharedPreferences
import java.util.Calendar
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * Base of the SDK's preference classes: property delegates that read and write one key of a
 * SharedPreferences file each.
 */
abstract class BasePreferences {

    class StringPrefs(
        private val prefs: SharedPreferences,
        private val key: String,
        private val default: String?
    ) : ReadWriteProperty<Any, String?> {
        override fun getValue(thisRef: Any, property: KProperty<*>): String? =
            prefs.getString(key, default)

        override fun setValue(thisRef: Any, property: KProperty<*>, value: String?) {
            prefs.edit().putString(key, value).apply()
        }
    }

    class IntPrefs(
        private val prefs: SharedPreferences,
        private val key: String,
        private val default: Int
    ) : ReadWriteProperty<Any, Int> {
        override fun getValue(thisRef: Any, property: KProperty<*>): Int = prefs.getInt(key, default)

        override fun setValue(thisRef: Any, property: KProperty<*>, value: Int) {
            prefs.edit().putInt(key, value).apply()
        }
    }

    class LongPrefs(
        private val prefs: SharedPreferences,
        private val key: String,
        private val default: Long
    ) : ReadWriteProperty<Any, Long> {
        override fun getValue(thisRef: Any, property: KProperty<*>): Long = prefs.getLong(key, default)

        override fun setValue(thisRef: Any, property: KProperty<*>, value: Long) {
            prefs.edit().putLong(key, value).apply()
        }
    }

    /** A string map kept as "k=v,k=v," (keys and values hold neither ',' nor '='). */
    class StringMapPrefs(
        private val prefs: SharedPreferences,
        private val key: String,
        private val default: Map<String, String>
    ) : ReadWriteProperty<Any, Map<String, String>> {
        override fun getValue(thisRef: Any, property: KProperty<*>): Map<String, String> {
            val saved = prefs.getString(key, null) ?: return default
            return saved.split(",").map { it.split("=") }.filter { it.size == 2 }
                .associate { it[0] to it[1] }
        }

        override fun setValue(thisRef: Any, property: KProperty<*>, value: Map<String, String>) {
            prefs.edit().putString(key, value.entries.joinToString("") { "${it.key}=${it.value}," }).apply()
        }
    }

    /** A string that reads as its default once `timeout` ms have passed since it was written. */
    class TimedStringPrefs(
        private val prefs: SharedPreferences,
        private val key: String,
        private val default: String?,
        private val timeout: Long
    ) : ReadWriteProperty<Any, String?> {
        override fun getValue(thisRef: Any, property: KProperty<*>): String? {
            val savedAt = prefs.getLong(key + TIME_SUFFIX, 0L)
            if (System.currentTimeMillis() - savedAt > timeout) return default
            return prefs.getString(key, default)
        }

        override fun setValue(thisRef: Any, property: KProperty<*>, value: String?) {
            prefs.edit().putString(key, value).putLong(key + TIME_SUFFIX, System.currentTimeMillis()).apply()
        }
    }

    /** A count that starts again from 0 every hour. */
    class HourlyCounterPrefs(
        prefs: SharedPreferences,
        key: String
    ) : PeriodCounterPrefs(prefs, key) {
        override fun periodOf(time: Long): Long = time / (60L * 60L * 1000L)
    }

    /** A count that starts again from 0 every day at `resetHour` o'clock (local time). */
    class DailyCounterPrefs(
        prefs: SharedPreferences,
        key: String,
        private val resetHour: Int
    ) : PeriodCounterPrefs(prefs, key) {
        override fun periodOf(time: Long): Long {
            val calendar = Calendar.getInstance().apply {
                timeInMillis = time
                add(Calendar.HOUR_OF_DAY, -resetHour)
            }
            return calendar.get(Calendar.YEAR) * 1000L + calendar.get(Calendar.DAY_OF_YEAR)
        }
    }

    abstract class PeriodCounterPrefs(
        private val prefs: SharedPreferences,
        private val key: String
    ) : ReadWriteProperty<Any, Int> {
        protected abstract fun periodOf(time: Long): Long

        override fun getValue(thisRef: Any, property: KProperty<*>): Int {
            val period = periodOf(System.currentTimeMillis())
            if (prefs.getLong(key + PERIOD_SUFFIX, -1L) != period) return 0
            return prefs.getInt(key, 0)
        }

        override fun setValue(thisRef: Any, property: KProperty<*>, value: Int) {
            prefs.edit().putInt(key, value)
                .putLong(key + PERIOD_SUFFIX, periodOf(System.currentTimeMillis())).apply()
        }
    }

    companion object {
        private const val TIME_SUFFIX = "_saved_time"
        private const val PERIOD_SUFFIX = "_period"
    }
}
