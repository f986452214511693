/*
 * Decides when to speak speed-camera warnings during navigation and remembers which were spoken.
 * checkOrbisPoints picks the nearest cached point that fits the drive mode and direction, turns
 * its settings into at most two distance bands through buildVoiceItems, and plays each band once
 * through playVoice. playedFlags, keyed by the point's key, records what was spoken, and selectId
 * and initFlags create its entries as the nearest point changes. voiceIds and isSpeaking track
 * phrases started through NaviFacade, so a new phrase stops older ones and onVoiceFinished can
 * settle state. onGuidanceUpdate separately watches the matched route link and resets EventSender
 * when it leaves the adfBlocks.
 */
package orbis

import app.navi.NaviEngineManager
import app.navi.NaviStateHub
import app.navi.bridge.NaviFacade
import beacon2.LogHelper
import jp.co.weltalin.android.apps.mic.navi.naviwrapper.YNNaviWrapper
import jp.co.weltalin.android.apps.mic.navi.voice.YNTYPE_PHRASE
import jp.co.weltalin.android.apps.navi.MainActivityHolder
import jp.co.weltalin.android.apps.navi.MapFacade
import jp.co.weltalin.android.apps.navi.connection.specific.AppInfo
import jp.co.weltalin.android.apps.navi.map.LatLng
import jp.co.weltalin.android.apps.navi.ui.normalDrive.VoiceNaviConfig
import jp.co.weltalin.android.apps.navi.ui.normalDrive.VoicePoint2
import jp.co.weltalin.android.apps.navi.utility.GeoUtils
import kotlin.math.abs

object OrbisVoiceGuide : MainActivityHolder() {

    /**
     * Each list holds one flag per voice point of the orbis config. Indexes 0 and 1 are read and
     * set, one for each band.
     */
    private val playedFlags: HashMap<Int, ArrayList<Boolean>> = HashMap()

    /**
     * Ids come from NaviFacade.playPhrase in start order, so the last entry is the newest phrase.
     */
    private val voiceIds = ArrayList<Long>()
    private var currentId: Int = -1
    private var voiceCount: Int = 0
    private var isSpeaking: Boolean = false
    /**
     * Set again by initFlags and cleared after one voice_count log, so at most one log is made per
     * selection.
     */
    private var isLoggedPending: Boolean = true
    private var lastGuidanceX: Int = -1
    private var lastGuidanceY: Int = -1

    @JvmStatic
    fun onGuidanceUpdate(guidanceInfo: YNNaviWrapper.GuidanceSnapshot) {
        guidanceInfo.matchState?.let {
            lastGuidanceX = it.route.startNode
            lastGuidanceY = it.route.endNode
        }

        if (EventSender.isActive()) {
            guidanceInfo.adfBlocks?.let { blocks ->
                var matched = false
                blocks.forEach {
                    if (it.startNode == lastGuidanceX && it.endNode == lastGuidanceY) {
                        matched = true
                    }
                }
                if (!matched) {
                    EventSender.reset()
                    EventSender.setActive(false)

                    guidanceInfo.matchState?.let {
                        lastGuidanceX = it.route.startNode
                        lastGuidanceY = it.route.endNode
                    } ?: run {
                        lastGuidanceX = -1
                        lastGuidanceY = -1
                    }
                }
            }
        }
    }

    @JvmStatic
    fun clearPlayedFlags() {
        playedFlags.clear()
    }

    private fun findOrbisVoiceNavi(): VoiceNaviConfig? {
        return AppInfo.API.getVoiceNaviList()?.let { it.configs.firstOrNull { config -> config.type == "orbis" } }
    }

    /**
     * When the id changes, initFlags also runs for the previous id, including -1 on first use.
     * initFlags appends false flags and keeps the existing ones, and it re-arms isLoggedPending.
     */
    private fun selectId(id: Int) {
        if (!playedFlags.containsKey(id)) {
            initFlags(id)
        }

        val previous = currentId
        if (previous != id) {
            initFlags(previous)
        }
        currentId = id
    }

    /**
     * An id with no entry counts as not played.
     */
    private fun isPlayed(id: Int, index: Int): Boolean {
        return playedFlags[id]?.get(index) ?: false
    }

    @JvmStatic
    fun buildVoiceItems(data: OrbisCache.OrbisDoc): ArrayList<VoicePoint2>? {
        val setting = when (data.getPoiType()) {
            101 -> OrbisSettingsHolder.fixedOrbisSetting
            102 -> OrbisSettingsHolder.mobileOrbis
            201 -> OrbisSettingsHolder.postedMousetrap
            202 -> OrbisSettingsHolder.postedExam
            203 -> OrbisSettingsHolder.postedMobileOrbis
            else -> null
        } ?: return null

        val list = arrayListOf<VoicePoint2>()

        if (data.getRoadType() == 1) {
            setting.primary?.let {
                list.add(VoicePoint2(it.primaryRange[0], it.primaryRange[1], it.label))
            }
            setting.secondary?.let {
                list.add(VoicePoint2(it.primaryRange[0], it.primaryRange[1], it.label))
            }
        } else {
            setting.primary?.let {
                list.add(VoicePoint2(it.secondaryRange[0], it.secondaryRange[1], it.label))
            }
            setting.secondary?.let {
                list.add(VoicePoint2(it.secondaryRange[0], it.secondaryRange[1], it.label))
            }
        }

        return list
    }

    private fun initFlags(id: Int) {
        // With no "orbis" config or no voice points, no entry is created, so isPlayed stays false
        // and markPlayed does nothing for this id.
        isLoggedPending = true
        val orbisNavi = findOrbisVoiceNavi() ?: run {
            return
        }

        orbisNavi.voicePoints ?: run {
            return
        }

        if (!playedFlags.containsKey(id)) {
            playedFlags[id] = ArrayList()
        }

        for (i in orbisNavi.voicePoints.indices) {
            playedFlags[id]?.add(false)
        }
    }

    @JvmStatic
    fun canPlayVoice(): Boolean {
        val prefs = preferenceManager ?: return false
        val isForeground = mainActivity?.isForeground()
        val isBackground = mainActivity?.isBackground()
        val naviMode = mainActivity?.getNaviMode()

        return prefs.buildVehicleParams().isVoiceEnabled()
                && prefs.isOrbisAlertEnabled()
                && OrbisSettingsHolder.isEnabled
                && (isForeground == true || isBackground == true)
                && naviMode != null
                && naviMode != 1
    }

    /**
     * Checks the same settings as canPlayVoice but ignores the activity state and navi mode.
     */
    @JvmStatic
    val isGuidanceEnabled: Boolean
        get() {
            val prefs = preferenceManager ?: return false
            return prefs.buildVehicleParams().isVoiceEnabled()
                    && prefs.isOrbisAlertEnabled()
                    && OrbisSettingsHolder.isEnabled
        }

    @JvmStatic
    fun checkOrbisPoints() {
        var closestDoc: OrbisCache.OrbisDoc? = null
        var closestDistance = -1
        var voiceItems: ArrayList<VoicePoint2>? = null

        for (doc in OrbisCache.getOrbisDocs()) {
            val point = doc.getRoadInfo()

            if (!matchesDriveMode(doc.getRoadType())) continue

            // Turns a 0–256 value into degrees, taking 90 minus it and wrapping into 0–360.
            // Example: 64 gives 0, and 192 gives -180, which becomes 180.
            var angle = 90 - 360.0 * (point.getLatitude() / 256.0)
            if (angle < 0) angle += 360.0

            val speed = NaviStateHub.getInstance().speed
            // The doc is skipped when speed and angle differ by 90 or more. Example: 30 against
            // 100 is kept, but 0 against 180 is skipped.
            if (90.0 <= abs(speed - angle)) continue

            val dest = LatLng(point.getLongitude(), point.getHeading())
            val distance = GeoUtils.roundedDistance(MapFacade.getPresentLatLng(), dest)

            if (distance < closestDistance || closestDistance == -1) {
                closestDistance = distance.toInt()
                closestDoc = doc
                voiceItems = buildVoiceItems(doc)
            }
        }

        closestDoc ?: return

        val items = voiceItems ?: return
        val id = closestDoc.getOrbisKey()

        // For a tracked point 50 or less away, both bands are marked played before playPoints
        // runs, so nothing new is spoken that close. playedFlags may hold only the previous point.
        if (playedFlags.containsKey(id) && closestDistance <= 50) {
            markPlayed(id, 0)
            markPlayed(id, 1)
        }

        // Moving back to a point that is already tracked replays only if a band is still unplayed.
        // A new point, or the current one, always goes through the lines below.
        if (currentId != id && playedFlags.containsKey(id)) {
            val alreadyPlayed = isPlayed(id, 0) && isPlayed(id, 1)
            if (!alreadyPlayed) {
                selectId(id)
                playPoints(items, id, closestDistance)
                logVoiceCount(closestDistance)
            }
            return
        }

        selectId(id)
        playPoints(items, id, closestDistance)
        logVoiceCount(closestDistance)
    }

    private fun playPoints(items: ArrayList<VoicePoint2>, id: Int, distance: Int) {
        // A band plays when it has a phrase, minDistance < distance <= maxDistance, and it is not
        // yet played. Example: with the band 300 to 500, a distance of 400 plays and a distance of
        // 300 is skipped. Band 0 uses ORBIS_POINT and band 1 uses ORBIS_POINT_NEAR.
        val limit = items.size.coerceAtMost(2)
        for (i in 0 until limit) {
            val maxDist = items[i].maxDistance
            val minDist = items[i].minDistance
            val phrase = items[i].phrase

            if (phrase == null || distance > maxDist || minDist >= distance || isPlayed(id, i)) {
                continue
            }

            val type = when (i) {
                0 -> YNTYPE_PHRASE.PHRASE_NOTIFY_ROADGUIDE_ORBIS_POINT
                1 -> YNTYPE_PHRASE.PHRASE_NOTIFY_ROADGUIDE_ORBIS_POINT_NEAR
                else -> YNTYPE_PHRASE.PHRASE_NOTIFY_ROADGUIDE_ORBIS_POINT
            }

            playVoice(phrase, type)
            markPlayed(id, i)
        }
    }

    private fun playVoice(text: String, phrase: YNTYPE_PHRASE) {
        if (!canPlayVoice()) {
            // When voice is blocked, only the reason is logged, and voiceCount is not raised.
            LogHelper.logTopEventParams(appContext, "no_voice_reason", "no_vo", "nochk")
            return
        }

        // While isSpeaking, all tracked voices are stopped first, so the new phrase takes over.
        if (isSpeaking) {
            isSpeaking = false
            stopVoices()
        }
        // voiceCount counts each phrase started since the last voice_count log.
        voiceCount++
        val voiceId = NaviFacade.playPhrase(text, phrase)
        voiceIds.add(voiceId)
        isSpeaking = true
    }

    private fun stopVoices() {
        isSpeaking = false
        for (id in voiceIds) {
            NaviFacade.stopPhrase(id)
        }
        voiceIds.clear()
    }

    @JvmStatic
    fun onVoiceFinished(id: Long) {
        if (voiceIds.isNotEmpty() && id == voiceIds.last()) {
            NaviEngineManager.applyCurrentConditions()
            isSpeaking = false
        }
        if (voiceIds.contains(id)) {
            voiceIds.remove(id)
        }
    }

    private fun matchesDriveMode(roadType: Int): Boolean {
        // Status 1 accepts only road type 2 and status 2 accepts only road type 1. Any other
        // status rejects every doc, so checkOrbisPoints finds no point.
        val status = NaviStateHub.getInstance().naviStatusCode
        return when (status) {
            1 -> roadType == 2
            2 -> roadType == 1
            else -> false
        }
    }

    private fun logVoiceCount(distance: Int) {
        // Logs the count once the point is 50 or less away, then resets the count and waits for
        // the next selectId.
        if (distance <= 50 && isLoggedPending) {
            LogHelper.logTopEventParams(
                appContext,
                "voice_count",
                "count",
                voiceCount.toString(),
                "reverse",
                "false"
            )
            voiceCount = 0
            isLoggedPending = false
        }
    }

    private fun markPlayed(id: Int, index: Int) {
        // Does nothing for an id without an entry.
        playedFlags[id]?.set(index, true)
    }
}
