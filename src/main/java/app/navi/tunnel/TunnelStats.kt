/*
 * Accumulates statistics about one passage through a tunnel across repeated navigation updates and
 * sends them as a single logged event. On each tick, updateGuidance sets the tunnel length from
 * the first guidance link the first time it runs. It then calls updateTunnelState, which compares
 * the current location priority and guidance mode with the previous tick's values to record entry,
 * exit, mode switches and anomalies. Previous values are copied only in saveState, so it must run
 * after each update for any transition to be seen. When an update returns true, logStats formats
 * the accumulated fields, and reset restores every sentinel.
 */
package app.navi.tunnel

import android.content.Context

import beacon2.LogHelper

import java.util.Calendar
import java.util.Date

import app.observable.LocationObservable
import jp.co.weltalin.android.apps.mic.navi.naviwrapper.YNNaviWrapper
import jp.co.weltalin.android.apps.navi.map.LatLng
import jp.co.weltalin.android.apps.navi.utility.GeoHash
import jp.co.weltalin.android.apps.navi.utility.GeoUtils

/**
 * Tunnel statistics tracker.
 */
object TunnelStats {

  // Basic state
  private var initialized = false
  private var matchingStatus: YNNaviWrapper.YNMatchingStatus? = null
  private var guidanceMode = 0
  private var prevGuidanceMode = 0
  /**
   * Location priority from the latest and the preceding tick, -1 until the first update;
   * transitions between these two values drive entry and exit detection.
   */
  private var currentState = -1
  private var previousState = -1
  private var currentPos = LatLng(0.0, 0.0)
  private var previousPos = LatLng(0.0, 0.0)

  // Tracked values
  private var opStatus = -1
  /**
   * Set once from the first guidance link in updateGuidance, and stays -1 if that link's
   * shapeIndex is negative.
   */
  private var tunnelLength = -1
  /**
   * Timestamps in this group use -1 for not yet recorded; the derived durations check for it
   * before subtracting.
   */
  private var entryTime = -1L
  private var entryPos = LatLng(0.0, 0.0)
  private var entryMode = -1
  private var runDistance = 0.0
  private var gpsrTime = -1L
  private var gpsrPos = LatLng(0.0, 0.0)
  private var gpsrMd = -1.0
  /**
   * switchCount counts switches from guidance mode 2 to mode 1; stableCount counts consecutive
   * mode-1 ticks since the last switch and is zeroed on each switch.
   */
  private var switchCount = 0
  private var stableCount = 0
  private var voiceStarted = false
  private var startTime = -1L
  private var tunnelWaitTime = -1L
  private var exitTime = -1L
  private var exitPos = LatLng(0.0, 0.0)
  private var exitDistance = -1.0
  private var anoTime = -1L
  private var anoPos = LatLng(0.0, 0.0)
  private var anoDistance = -1.0
  private var maxTunnelSpeed = -1.0
  private var stopCount = 0

  // Computed values
  private val anomalyDuration: Long
    get() = if (entryTime < 0 || anoTime < 0) -1 else (anoTime - entryTime) / 1000

  /**
   * Durations are whole seconds from entry, truncated by integer division, so entry at 1,000,000
   * ms and GPSR at 1,045,500 ms give 45; if either timestamp is missing the result is -1.
   */
  private val gpsrDuration: Long
    get() = if (entryTime < 0 || gpsrTime < 0) -1 else (gpsrTime - entryTime) / 1000

  private val exitDuration: Long
    get() = if (entryTime < 0 || exitTime < 0) -1 else (exitTime - entryTime) / 1000

  /**
   * Encodes the position at GeoHash.defaultLength and keeps at most the first 7 characters; min
   * and max are passed but never read afterwards, and the three getters below repeat this for
   * other positions.
   */
  private val anoGeohash: String
    get() {
      val min = LatLng(0.0, 0.0)
      val max = LatLng(0.0, 0.0)
      val hashChars = CharArray(GeoHash.defaultLength)
      GeoHash.encodeGeoHash(anoPos.latitude, anoPos.longitude, min, max, hashChars)
      var gh = String(hashChars)
      if (gh.length > 7) {
        gh = gh.substring(0, 7)
      }
      return gh
    }

  private val gpsrGeohash: String
    get() {
      val min = LatLng(0.0, 0.0)
      val max = LatLng(0.0, 0.0)
      val hashChars = CharArray(GeoHash.defaultLength)
      GeoHash.encodeGeoHash(gpsrPos.latitude, gpsrPos.longitude, min, max, hashChars)
      var gh = String(hashChars)
      if (gh.length > 7) {
        gh = gh.substring(0, 7)
      }
      return gh
    }

  private val entryGeohash: String
    get() {
      val min = LatLng(0.0, 0.0)
      val max = LatLng(0.0, 0.0)
      val hashChars = CharArray(GeoHash.defaultLength)
      GeoHash.encodeGeoHash(entryPos.latitude, entryPos.longitude, min, max, hashChars)
      var gh = String(hashChars)
      if (gh.length > 7) {
        gh = gh.substring(0, 7)
      }
      return gh
    }

  private val exitGeohash: String
    get() {
      val min = LatLng(0.0, 0.0)
      val max = LatLng(0.0, 0.0)
      val hashChars = CharArray(GeoHash.defaultLength)
      GeoHash.encodeGeoHash(exitPos.latitude, exitPos.longitude, min, max, hashChars)
      var gh = String(hashChars)
      if (gh.length > 7) {
        gh = gh.substring(0, 7)
      }
      return gh
    }

  private fun formatWeekdayHour(timestamp: Long): String {
    val date = Date(timestamp)
    val cal = Calendar.getInstance()
    cal.time = date
    val dow = cal.get(Calendar.DAY_OF_WEEK)
    val hour = cal.get(Calendar.HOUR_OF_DAY)
    // Day of week as Calendar numbers it, with Sunday as 1, followed by the zero-padded 24-hour
    // hour in the default time zone, so a Tuesday at 09:xx gives "309".
    return String.format("%d%02d", dow, hour)
  }

  /**
   * "000" marks that no entry was recorded, because real slots always start with a digit from 1 to
   * 7.
   */
  private val entryTimeSlot: String
    get() = if (entryTime < 0) {
      "000"
    } else {
      formatWeekdayHour(entryTime)
    }

  /**
   * Updates the tunnel state and returns whether the statistics are ready to be logged.
   */
  fun updateTunnelState(
      presentLocationObservable: LocationObservable,
      matchingStatus: YNNaviWrapper.YNMatchingStatus,
      guidanceInfo: YNNaviWrapper.GuidanceSnapshot,
      guidanceTable: Boolean,
      dataSaving: Boolean
  ): Boolean {
    // opStatus is rebuilt from 0 on every tick: it gains 10 when priority is -1, plus 1, 2 or 3
    // for the matching and guidance combinations below, so unknown priority, unmatched and mode 2
    // give 12.
    opStatus = 0
    currentState = presentLocationObservable.priority
    this.matchingStatus = matchingStatus
    
    if (guidanceTable) {
      guidanceMode = 1
    } else {
      guidanceMode = 2
    }
    
    // A zero location count forces mode 0 whatever guidanceTable says.
    if (presentLocationObservable.count == 0) {
      guidanceMode = 0
    }
    
    currentPos = LatLng(presentLocationObservable.location.latitude, presentLocationObservable.location.longitude)
    
    if (currentState == 1 && previousState != 1) {
      // Only the first entry is kept, and later re-entries do not overwrite it until reset; the
      // exit fields below, by contrast, are overwritten on every exit.
      if (entryTime < 0) {
        entryTime = System.currentTimeMillis()
        entryPos = LatLng(currentPos.latitude, currentPos.longitude)
        entryMode = guidanceMode
      }
    } else if (currentState == 1 && previousState == 1) {
      // Adds the step between consecutive ticks for as long as priority stays 1.
      runDistance += GeoUtils.distance(currentPos, previousPos)
    } else if (currentState == 0 && previousState == 1) {
      exitTime = System.currentTimeMillis()
      exitPos = LatLng(currentPos.latitude, currentPos.longitude)
      exitDistance = GeoUtils.distance(currentPos, previousPos)
    } else if (currentState == -1) {
      opStatus += 10
    }
    
    val matched =
        matchingStatus == YNNaviWrapper.YNMatchingStatus.OnRoute ||
        matchingStatus == YNNaviWrapper.YNMatchingStatus.OnRoad
    if (!matched && guidanceMode == 0) {
      opStatus += 1
    } else if (!matched && guidanceMode != 0) {
      opStatus += 2
    } else if (matched && guidanceMode == 0) {
      opStatus += 3
    }
    
    // Any anomaly records its time and place, and the method then returns true at its end, so an
    // anomalous tick is always reported as ready to log.
    if (opStatus != 0) {
      anoTime = System.currentTimeMillis()
      anoPos = LatLng(currentPos.latitude, currentPos.longitude)
      anoDistance = GeoUtils.distance(currentPos, previousPos)
      if (voiceStarted) {
        tunnelWaitTime = (anoTime - startTime) / 1000
      }
    } else if (guidanceMode == 1 && prevGuidanceMode == 2) {
      switchCount++
      stableCount = 0
      gpsrTime = System.currentTimeMillis()
      gpsrPos = LatLng(currentPos.latitude, currentPos.longitude)
      gpsrMd = GeoUtils.distance(currentPos, previousPos)
      if (voiceStarted) {
        tunnelWaitTime = (gpsrTime - startTime) / 1000
      }
      return false
    } else if (guidanceMode == 1 && prevGuidanceMode == 1) {
      var shouldLog = false
      // Without any switch, logging needs both an entry and an exit. After a switch, the fifth
      // consecutive mode-1 tick also triggers it: ticks 1 to 4 return false unless entry and exit
      // exist, and tick 5 onward returns true.
      if (entryTime > 0 && exitTime > 0) {
        shouldLog = true
      }
      
      if (switchCount <= 0) {
        return shouldLog
      }
      
      stableCount++
      if (stableCount >= 5) {
        shouldLog = true
      }
      return shouldLog
    } else {
      return false
    }
    return true
  }

  /**
   * Returns the length of the current tunnel if known.
   */
  fun getTunnelLength(): Int {
    return tunnelLength
  }

  /**
   * Resets all tunnel statistics.
   */
  fun reset() {
    // Restores the values the fields are declared with; clearing initialized makes the next
    // updateGuidance read the tunnel length from the link list again.
    initialized = false
    matchingStatus = null
    guidanceMode = 0
    prevGuidanceMode = 0
    currentState = -1
    previousState = -1
    currentPos = LatLng(0.0, 0.0)
    previousPos = LatLng(0.0, 0.0)
    opStatus = -1
    tunnelLength = -1
    entryTime = -1
    entryPos = LatLng(0.0, 0.0)
    entryMode = -1
    runDistance = 0.0
    gpsrTime = -1
    gpsrPos = LatLng(0.0, 0.0)
    gpsrMd = -1.0
    switchCount = 0
    stableCount = 0
    voiceStarted = false
    startTime = -1
    tunnelWaitTime = -1
    exitTime = -1
    exitPos = LatLng(0.0, 0.0)
    exitDistance = -1.0
    anoTime = -1
    anoPos = LatLng(0.0, 0.0)
    anoDistance = -1.0
    maxTunnelSpeed = -1.0
    stopCount = 0
  }
    /**
     * Handles a guidance update, tracks tunnel speed and stops, and returns
     * whether the statistics are ready to be logged.
     */
    fun updateGuidance(
        presentLocationObservable: LocationObservable,
        matchingStatus: YNNaviWrapper.YNMatchingStatus,
        guidanceInfo: YNNaviWrapper.GuidanceSnapshot,
        guidanceTable: Boolean,
        dataSaving: Boolean,
        currentSpeed: Double
    ): Boolean {
        if (!initialized) {
            // Setup needs a non-empty link list and a link index from 0 to 99; otherwise the call
            // returns false and setup is retried on the next update.
            val rentry = guidanceInfo.linkList?.firstOrNull() ?: return false

            val rbegin = rentry.linkIndex
            if (rbegin < 0 || rbegin >= 100) {
                return false
            }

            if (tunnelLength < 0) {
                val rend = rentry.shapeIndex
                if (rbegin >= 0 && rend >= 0) {
                    // For example, linkIndex 3 and shapeIndex 40 give a length of 37.
                    tunnelLength = rend - rbegin
                }
            }
            initialized = true
        }

        if (initialized) {
            // startTime is set only once, on the first initialized tick with dataSaving true, and
            // later anchors tunnelWaitTime.
            if (startTime < 0 && dataSaving) {
                startTime = System.currentTimeMillis()
                voiceStarted = true
            }
            
            val result = updateTunnelState(presentLocationObservable, matchingStatus, guidanceInfo, guidanceTable, dataSaving)
            
            // Speed and stops are counted only in guidance mode 2 at priority 1. maxTunnelSpeed
            // starts at -1, so the first non-negative speed replaces it, and each tick at exactly
            // 0.0 adds a stop.
            if (!guidanceTable) {
                if (presentLocationObservable.priority == 1) {
                    if (currentSpeed > maxTunnelSpeed) {
                        maxTunnelSpeed = currentSpeed
                    }
                    
                    if (currentSpeed == 0.0) {
                        stopCount++
                    }
                }
            }
            return result
        }
        return false
    }

    /**
     * Call this after each update, because it is the only place the previous state, mode and
     * position are copied, and every transition check and distance step depends on them.
     */
    fun saveState() {
        previousState = currentState
        prevGuidanceMode = guidanceMode
        previousPos = LatLng(currentPos.latitude, currentPos.longitude)
    }

    fun logStats(context: Context) {
        // Keys and values alternate in one flat array that is expanded as varargs, and fields
        // never recorded go out as their -1 sentinels.
        val params =
            arrayOf(
                "opstat", String.format("%d", opStatus),
                "in_gh", "${entryGeohash}",
                "in_ts", "${entryTimeSlot}",
                "in_mode", String.format("%d", entryMode),
                "length", String.format("%d", tunnelLength),
                "rundist", String.format("%d", runDistance.toInt()),
                "gpsr_dt", String.format("%d", gpsrDuration),
                "gpsr_gh", "${gpsrGeohash}",
                "gpsr_md", String.format("%f", gpsrMd),
                "tnstp_wt", String.format("%d", tunnelWaitTime),
                "out_dt", String.format("%d", exitDuration),
                "out_gh", "${exitGeohash}",
                "out_md", String.format("%f", exitDistance),
                "ano_dt", String.format("%d", anomalyDuration),
                "ano_gh", "${anoGeohash}",
                "ano_md", String.format("%f", anoDistance),
                "tn_spd", String.format("%f", maxTunnelSpeed),
                "nstop", String.format("%d", stopCount)
            )
        LogHelper.logTopEventParams(context, "Tunnel", *params)
    }
}
