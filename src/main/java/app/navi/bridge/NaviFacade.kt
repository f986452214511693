/*
 * Keeps one process-wide navigation wrapper, together with the context, listener and endpoint URLs
 * passed to initialize, and forwards calls to it. Until initialize has run, each public call
 * returns false, 0, null or an empty string, or does nothing. setupCredentials installs the route
 * keys and starts the probe and traffic channels. sendingQpp registers the data endpoints, each
 * with a query built by buildQuery from the token and, for some endpoints, the wrapper's user id.
 * The settings, voice and sound-engine methods copy NaviSettings values onto the wrapper, while
 * extraParams and maskValues change what later registrations send.
 */
package app.navi.bridge

import android.content.Context
import app.log.LogSink
import app.log.VersionInfo
import jp.co.weltalin.android.apps.mic.navi.naviwrapper.NaviWrapperListener
import jp.co.weltalin.android.apps.mic.navi.naviwrapper.YNNaviWrapper
import jp.co.weltalin.android.apps.mic.navi.naviwrapper.YN_SOUND_ENGINE_TYPE
import jp.co.weltalin.android.apps.mic.navi.voice.YNTYPE_PHRASE
import jp.co.weltalin.android.apps.mic.navi.voice.YN_AUDIO_MODE
import navi.settings.NaviEngineUrls
import navi.settings.NaviSettings

/**
 * Thin facade over [YNNaviWrapper]. All calls silently no-op when the SDK
 * has not been initialised (navi == null).
 */
object NaviFacade {

    /**
     * Set only by initialize; while it is null the other methods return early.
     */
    private var navi: YNNaviWrapper? = null
    private var listener: NaviWrapperListener? = null
    /**
     * Source of every endpoint URL; when null, setupCredentials returns false and sendingQpp
     * registers pairs with null URLs.
     */
    private var urls: NaviEngineUrls? = null
    /**
     * Read only by buildQuery to look up the version name; when null, the query contains
     * app_ver=null.
     */
    private var appContext: Context? = null

    /** Receives the messages passed to [notifyCallback]. */
    private var callback: LogSink? = null

    /** Optional query param appended to route request URL. */
    private var extraParams: String = ""

    /** When set, several endpoints are registered with blank placeholders. */
    private var maskValues: Boolean = false

    // ── query builder ─────────────────────────────────────────────────────────

    private fun buildQuery(token: String?, userId: String?): String {
        val versionName = appContext?.let { VersionInfo.getVersionName(it) }
        // With token "abc", version "1.2" and user id "u1", the result is
        // "token=abc&appid=…&device_type=android&app_ver=1.2&navidata=1&userid=u1".
        val q = String.format(
            "token=%s&appid=%s&device_type=android&app_ver=%s&navidata=%s",
            token, "YOUR_APP_ID", versionName, "1",
        )
        // String.format writes a null token or version name as "null". A non-null user id adds
        // "&userid=<userId>".
        return q + (if (userId != null) "&userid=$userId" else "")
    }

    // ── getters ───────────────────────────────────────────────────────────────

    fun getNavi(): YNNaviWrapper? = navi

    @JvmStatic
    fun getRestoreParams(): YNNaviWrapper.RoutePair? = navi?.routePair

    @JvmStatic
    fun getUserId(): String? = navi?.userId

    @JvmStatic
    fun getCallback(): LogSink? = callback

    /**
     * Returns an empty string when there is no wrapper or it reports no version.
     */
    @JvmStatic
    fun getSdkVersion(): String = navi?.version ?: ""

    // ── init / credentials ────────────────────────────────────────────────────

    @JvmStatic
    fun initialize(applicationContext: Context, listener: NaviWrapperListener, urls: NaviEngineUrls) {
        // Calling initialize again replaces all four fields and fetches the wrapper again for the
        // new context and listener.
        appContext = applicationContext
        this.listener = listener
        this.urls = urls
        navi = YNNaviWrapper.getInstance(applicationContext, listener)
    }

    /** Set the security keys and initialise the probe and traffic endpoints. */
    @JvmStatic
    fun setupCredentials(appid: ByteArray?, key: ByteArray?): Boolean {
        val w = navi ?: return false
        // The key is set before the URL check below, so it stays set even when the method later
        // returns false.
        w.setRouteSecurityKey(appid, key)

        buildQuery("", w.userId)

        // The probe, traffic and VICS pairs all carry a query with an empty token and no user id.
        val probe = YNNaviWrapper.NamePair()
        probe.url = urls?.getProbeUrl()
        probe.query = buildQuery("", null)
        val traffic = YNNaviWrapper.NamePair()
        traffic.url = urls?.getTrafficUrl()
        traffic.query = buildQuery("", null)
        val vics = YNNaviWrapper.NamePair()
        vics.url = urls?.getVicsUrl()
        vics.query = buildQuery("", null)

        // Any missing URL returns false before initProbe or initTraffic runs.
        if (probe.url == null || traffic.url == null || vics.url == null) return false

        // initTraffic runs only when initProbe returned true, because && stops at the first false.
        return w.initProbe(probe) && w.initTraffic(traffic, vics)
    }

    // ── callback ──────────────────────────────────────────────────────────────

    @JvmStatic
    fun setCallback(cb: LogSink?) { callback = cb }

    /**
     * Does nothing when no sink is set; otherwise the message, null included, is passed on
     * unchanged.
     */
    @JvmStatic
    fun notifyCallback(msg: String?) { callback?.accept(msg) }

    // ── flags ─────────────────────────────────────────────────────────────────

    @JvmStatic
    fun setServerUrlTollOrFree(enabled: Boolean, skip: Boolean): Boolean {
        // With skip set, nothing changes and false is returned; otherwise true is returned even
        // when no wrapper exists.
        if (skip) return false
        navi?.setTollKind(enabled)
        return true
    }

    // ── send / query ──────────────────────────────────────────────────────────

    @JvmStatic
    fun extraAndSend(extra: String?, token: String) {
        // A null extra leaves extraParams and the registered endpoints unchanged.
        if (extra != null) {
            // The stored value persists, so later sendingQpp calls, sendingDummyQpp included, keep
            // appending it to the route query.
            extraParams = extra
            sendingQpp(token)
        }
    }

    /**
     * Returns false only when no wrapper exists; the callers in this object ignore the result.
     */
    private fun sendingQpp(token: String?): Boolean {
        val w = navi ?: return false

        val userId = w.userId
        // The same pair is registered as data URL and, possibly blanked, as ADF link URL
        val dataUrl = YNNaviWrapper.NamePair()
        dataUrl.url = urls?.getMapMatchUrl()
        // The data, data-version, probe and route-traffic queries carry the user id; the others do
        // not.
        dataUrl.query = buildQuery(token, userId)
        w.setDataUrl(dataUrl)
        w.setBicycleMode(maskValues)
        // The data URL is registered with the real URL and query first; only after that are the
        // same pair's fields set to a single space for the ADF link registration.
        if (maskValues) {
            dataUrl.url = " "
            dataUrl.query = " "
        }
        w.setAdfLinkUrl(dataUrl)

        // Guidance / illust / route
        w.setGuidanceDataUrl(YNNaviWrapper.NamePair().apply { url = urls?.getGuideInfoUrl(); query = buildQuery(token, null) })

        val routeURL = YNNaviWrapper.NamePair().apply { url = urls?.getNaviUrl(); query = buildQuery(token, null) }
        // With extraParams "lang=en", the route query ends in "&navidata=1&lang=en"; with the
        // default empty value, nothing is added.
        if (extraParams.isNotEmpty()) routeURL.query = "${routeURL.query}&${extraParams}"
        w.setRouteUrl(routeURL)

        w.setIllustUrl(YNNaviWrapper.NamePair().apply { url = urls?.getGuideImgUrl(); query = buildQuery(token, null) })

        // Version / traffic / vics / probe / route-traffic
        w.setDataVersionUrl(YNNaviWrapper.NamePair().apply { url = urls?.getMapVerUrl(); query = buildQuery(token, userId) })

        // With maskValues set, the traffic, VICS, probe and route-traffic endpoints each get a
        // single space as both URL and query instead of real values.
        if (maskValues) w.setTrafficRequestUrl(YNNaviWrapper.NamePair().apply { url = " "; query = " " })
        else w.setTrafficRequestUrl(YNNaviWrapper.NamePair().apply { url = urls?.getTrafficUrl(); query = buildQuery(token, null) })

        if (maskValues) w.setVicsUrl(YNNaviWrapper.NamePair().apply { url = " "; query = " " })
        else w.setVicsUrl(YNNaviWrapper.NamePair().apply { url = urls?.getVicsUrl(); query = buildQuery(token, null) })

        if (maskValues) w.setProbeUrl(YNNaviWrapper.NamePair().apply { url = " "; query = " " })
        else w.setProbeUrl(YNNaviWrapper.NamePair().apply { url = urls?.getProbeUrl(); query = buildQuery(token, userId) })

        if (maskValues) w.setRouteTrafficUrl(YNNaviWrapper.NamePair().apply { url = " "; query = " " })
        else w.setRouteTrafficUrl(YNNaviWrapper.NamePair().apply { url = urls?.getRouteTrfUrl(); query = buildQuery(token, userId) })

        return true
    }

    /** Registers the endpoints using the placeholder token "dummy". */
    @JvmStatic
    fun sendingDummyQpp() { sendingQpp("dummy") }

    /**
     * True when the wrapper's speakFreePhrase returns a non-zero value for the token; false when
     * there is no wrapper, since queryNaviData yields 0 then.
     */
    @JvmStatic
    fun hasResult(token: String?): Boolean {
        return queryNaviData(token) != 0L
    }

    /**
     * The defaults are a 10000 timeout, asynchronous mode and no HMAC key; hasResult passes only
     * the token.
     */
    private fun queryNaviData(token: String?, timeout: Int = 10000, async: Boolean = true, hmacKey: String? = null): Long =
        navi?.speakFreePhrase(token, timeout, async, hmacKey) ?: 0

    // ── settings apply ────────────────────────────────────────────────────────

    @JvmStatic
    fun applyNaviSettings(p: NaviSettings?) {
        // Does nothing for null settings or when there is no wrapper.
        if (p == null) return
        val w = navi ?: return
        w.setAutoZoomEnabled(p.isSafetyModeEnabled())
        // Debug mode and guidance suspension are forced off whatever the settings say.
        w.setDebugMode(false)
        w.setGuidanceSuspended(false)
        w.setBicycleModeEnabled(p.isSafetyCameraEnabled())
        w.setProbeEnabled(p.isSafetyVoiceEnabled())
    }

    /**
     * Turns off the same five switches that applyNaviSettings sets.
     */
    @JvmStatic
    fun resetNaviSettings() {
        val w = navi ?: return
        w.setAutoZoomEnabled(false)
        w.setDebugMode(false)
        w.setGuidanceSuspended(false)
        w.setBicycleModeEnabled(false)
        w.setProbeEnabled(false)
    }

    @JvmStatic
    fun applyFullSettings(p: NaviSettings?): Boolean {
        if (p == null) return false
        val w = navi ?: return false

        // When the route setting is off, the stored probe data is flushed instead of the probe
        // being started.
        if (p.isRouteEnabled()) w.startProbe() else w.flushProbeData()
        w.setRoadGuideEnabled(p.isTollEnabled())
        w.setVoiceEnabled(p.isVoiceEnabled())
        w.setSpeechVolume(p.getVoiceVolume().indexValue)
        // The audio mode is always volume-down; getAutoRouteEnabled only chooses between the
        // forced and normal silent modes.
        if (p.getAutoRouteEnabled()) w.setAudioMode(YN_AUDIO_MODE.YN_AUDIOMODE_WITH_VOLUMEDOWN, YNNaviWrapper.YNSoundEngineSilentMode.YN_SILENTMODE_FORCE)
        else            w.setAudioMode(YN_AUDIO_MODE.YN_AUDIOMODE_WITH_VOLUMEDOWN, YNNaviWrapper.YNSoundEngineSilentMode.YN_SILENTMODE_NORMAL)
        w.setHighlightEnabled(p.isHighwayEnabled())
        // Returns false only for null settings or when there is no wrapper.
        return true
    }

    /**
     * Applies only the voice, volume and audio-mode part of applyFullSettings and returns nothing.
     */
    @JvmStatic
    fun applyPartialSettings(config: NaviSettings) {
        val w = navi ?: return
        w.setVoiceEnabled(config.isVoiceEnabled())
        w.setSpeechVolume(config.getVoiceVolume().indexValue)
        if (config.getAutoRouteEnabled()) w.setAudioMode(YN_AUDIO_MODE.YN_AUDIOMODE_WITH_VOLUMEDOWN, YNNaviWrapper.YNSoundEngineSilentMode.YN_SILENTMODE_FORCE)
        else                 w.setAudioMode(YN_AUDIO_MODE.YN_AUDIOMODE_WITH_VOLUMEDOWN, YNNaviWrapper.YNSoundEngineSilentMode.YN_SILENTMODE_NORMAL)
    }

    // ── voice ─────────────────────────────────────────────────────────────────

    @JvmStatic
    fun playPhrase(name: String?, phrase: YNTYPE_PHRASE?, highPriority: Boolean = true): Long =
        navi?.speakRoadGuidePhrase(name, phrase, highPriority) ?: 0

    /**
     * Returns true without any further call when the requested type is already active.
     */
    @JvmStatic
    fun setSoundEngine(
        typeNext: YN_SOUND_ENGINE_TYPE,
        strVoiceName: String,
        langDic: ByteArray,
        prosDic: ByteArray,
        voiceDic: ByteArray,
        userDic: Array<ByteArray>,
    ): Boolean {
        val w = navi ?: return false
        val current = w.getSoundEngineType()
        if (typeNext == current) return true
        // When leaving synthesis, the TTS is torn down before the new type is set; switching into
        // synthesis never reaches destroyTts, because equal types already returned above.
        if (current == YN_SOUND_ENGINE_TYPE.YN_SOUND_ENGINE_SYNTHESIS) w.destroyTts()
        return when (typeNext) {
            // If initSoundEngine throws, false is returned and setSoundEngineType is not called,
            // so the reported type stays as before.
            YN_SOUND_ENGINE_TYPE.YN_SOUND_ENGINE_SYNTHESIS -> try {
                w.initSoundEngine(strVoiceName, langDic, prosDic, voiceDic, userDic, false)
                w.setSoundEngineType(YN_SOUND_ENGINE_TYPE.YN_SOUND_ENGINE_SYNTHESIS)
                true
            } catch (e: Exception) { false }
            else -> {
                w.setSoundEngineType(typeNext)
                true
            }
        }
    }

    // ── filter ────────────────────────────────────────────────────────────────

    @JvmStatic
    fun setVolumeLevel(size: Int) { navi?.setPositionFilterSize(size) }

    // ── lifecycle ─────────────────────────────────────────────────────────────

    @JvmStatic
    fun clearPendingLocation() { navi?.clearPendingLocation() }

    /**
     * Forwards the id to markEventDirty; does nothing when there is no wrapper.
     */
    @JvmStatic
    fun stopPhrase(voiceId: Long) { navi?.markEventDirty(voiceId) }
}
