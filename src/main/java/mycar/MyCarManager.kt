/*
 * Fetches a user's my-car data over HTTP and keeps the latest results in memory for the rest of
 * the app. A load starts at loadMyCarIfNeeded or sendRequest, which either answers from the cache
 * or takes the requesting flag and launches one coroutine on Dispatchers.Default. Inside it, the
 * car search and then the resale lookup run alongside the link-info call, and once both finish the
 * response codes decide whether the listener gets onLoaded or onError on the main thread.
 * applyConfig sets the search URL, the emergency stop and the promotion sections, and signals
 * MyCarNotifier observers on each call.
 */
package mycar

import java.util.Observable
import java.util.concurrent.TimeUnit
import jp.co.weltalin.android.apps.navi.MainActivity
import jp.co.weltalin.android.apps.navi.utility.DebugLog
import jp.co.weltalin.android.apps.navi.utility.SystemUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.Dispatcher
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import app.settings2.AppSettingsData

object MyCarManager {
    /** The manager as its callers reach it (MyCarManager.instance / getInstance()). */
    @JvmField
    val instance: MyCarManager = this

    @JvmStatic
    fun getInstance(): MyCarManager = this


    /**
     * One OkHttp Dispatcher shared by every client that launchRequest builds, so all calls from
     * this manager share its thread pool and its limits on concurrent requests.
     */
    private val dispatcher = Dispatcher()
    /**
     * Set under the object's lock in sendRequestIfAllowed and cleared when a request ends or is
     * skipped; volatile so that the clear made in the coroutine's finally block is seen by the
     * next caller's check.
     */
    @Volatile
    private var requesting = false

    private var mainActivity: MainActivity? = null

    /**
     * Cached results, replaced only by a successful load through storeResponsesFor; clearCache
     * empties myCarInfo and linkInfo.
     */
    var myCarInfo: MyCarList? = null
        private set

    var linkInfo: GasolinePriceResponse? = null
        private set

    var resaleInfo: ResaleResponse? = null
        private set

    /**
     * Endpoint of the car search; applyConfig may replace it, and the link-info request appends
     * /mycarlinkinfo to it.
     */
    private var searchUrl = "https://carview.yahooapis.jp/v1/users/self/mycar/search/app"

    // The resale API's base URL: the system property mycar.resale.url, read for each request.
    private val baseUrl: String
        get() = System.getProperty("mycar.resale.url", "https://carview.yahooapis.jp/v2")

    /**
     * The config's news text, read only by hasAnyContent.
     */
    private var message: String? = null

    var imageScaleType: String = ""
        private set

    /**
     * Mirrors the config's emergency stop switch; while true, launchRequest makes no network call.
     */
    private var disabled: Boolean = false

    fun getCachedMyCarList(): MyCarList? = myCarInfo

    fun sendRequest(accessToken: String, listener: MyCarListener) {
        this.sendRequestIfAllowed(accessToken, listener)
    }

    /**
     * The check and the setting of requesting happen in one synchronized block, so two callers
     * can't both start a request. A second caller returns at once with no callback unless isRetry
     * is true, which starts another request even while one is running.
     */
    fun sendRequestIfAllowed(accessToken: String, listener: MyCarListener, isRetry: Boolean = false) {
        try {
            synchronized(this) {
                if (this.requesting && !isRetry) return
                this.requesting = true
            }

            this.launchRequest(accessToken, listener)
        } catch (ignored: Exception) {
            DebugLog.logInfo(ignored)
        }
    }

    private fun launchRequest(accessToken: String, listener: MyCarListener) {
        // When disabled, the flag is released and the listener gets no callback at all.
        if (this.disabled) {
            this.requesting = false
            return
        }

        // Each timeout is 15 * 60 = 900 seconds, so a stalled call can keep requesting set for
        // that long.
        val okHttpClient = OkHttpClient.Builder()
            .readTimeout(15 * 60, TimeUnit.SECONDS)
            .writeTimeout(15 * 60, TimeUnit.SECONDS)
            .connectTimeout(15 * 60, TimeUnit.SECONDS)
            .dispatcher(this.dispatcher)
            .build()

        GlobalScope.launch(Dispatchers.Default) {
            // A code stays 0 when its call throws before a response arrives; 0 matches none of
            // 200, 500 or 400, so that case ends in the final else branch.
            var myCarResponseCode = 0
            var resaleResponseCode = 0
            var gasolinePriceResponseCode = 0

            var myCarListResponse: MyCarList? = null
            var gasolinePriceResponse: GasolinePriceResponse? = null
            var resaleResponse: ResaleResponse? = null



            try {
                // Does the car search first and then the resale lookup, because the resale URL
                // needs the car ids from the search. Its errors are caught and logged here so they
                // don't cancel the other call.
                val resaleRequest = async {
                    try {
                        val response = okHttpClient.newCall(createSearchRequest(accessToken)).execute()
                        myCarResponseCode = response.code()
                        myCarListResponse = MyCarList(response)
                        myCarListResponse?.let {
                            val response1 = okHttpClient.newCall(createResaleRequest(accessToken, it.cars)).execute()
                            resaleResponseCode = response1.code()
                            resaleResponse = ResaleResponse(response1)
                        }
                    } catch (ignore: Exception) {
                        DebugLog.logInfo(ignore)
                    }
                }
                val linkInfoRequest = async {
                    try {
                        val response =  okHttpClient.newCall(createLinkRequest(accessToken)).execute()
                        gasolinePriceResponseCode = response.code()
                        gasolinePriceResponse = GasolinePriceResponse(response)
                    } catch (ignore: Exception) {
                        DebugLog.logInfo(ignore)
                    }
                }

                // Waits for both branches before any code is read.
                listOf(resaleRequest, linkInfoRequest).awaitAll()

                // Only two 200s count as success; the resale code never changes the outcome.
                // Example: search 200 and link 404 skip the 500 and 400 branches and reach else,
                // which logs all three codes and calls onError.
                if (myCarResponseCode == 200 && gasolinePriceResponseCode == 200) {
                    // Stored before the listener is told, so a listener that reads myCarInfo or
                    // linkInfo finds the new values.
                    storeResponsesFor(myCarListResponse, gasolinePriceResponse, resaleResponse)
                    withContext(Dispatchers.Main) {
                        listener.onLoaded(myCarListResponse, gasolinePriceResponse)
                    }
                } else if (myCarResponseCode == 500 || gasolinePriceResponseCode == 500) {
                    withContext(Dispatchers.Main) {
                        listener.onError()
                    }
                } else if (myCarResponseCode == 400 || gasolinePriceResponseCode == 400) {
                    withContext(Dispatchers.Main) {
                        listener.onError()
                    }
                    DebugLog.writeDebug("sampleuser", "マイカーAPIのリクエストに失敗しました")
                } else {
                    DebugLog.writeDebug("sampleuser", "レスポンスコードが異常です: マイカーAPI=$myCarResponseCode, 紐付きAPI=$gasolinePriceResponseCode, リセールAPI=$resaleResponseCode")
                    withContext(Dispatchers.Main) {
                        listener.onError()
                    }
                }
            } catch (ignore: Exception) {
                // An exception whose message contains Socket closed ends the request without
                // calling the listener; any other exception calls onError.
                if (ignore.message?.contains("Socket closed") != true) {
                    withContext(Dispatchers.Main) {
                        listener.onError()
                    }
                }
            } finally {
                // Runs on every outcome, so a later sendRequestIfAllowed can start again.
                this@MyCarManager.requesting = false
            }
        }
    }

    /**
     * A null argument leaves the earlier cached value in place instead of clearing it.
     */
    private fun storeResponsesFor(myCarListResponse: MyCarList?, gasolinePriceResponse: GasolinePriceResponse?, resaleResponse: ResaleResponse?) {
        if (myCarListResponse != null) {
            this.myCarInfo = myCarListResponse
        }
        if (gasolinePriceResponse != null) {
            this.linkInfo = gasolinePriceResponse
        }
        if (resaleResponse != null) {
            this.resaleInfo = resaleResponse
        }
    }

    fun setMainActivity(mainActivity: MainActivity) {
        this.mainActivity = mainActivity
    }

    fun loadMyCar(accessToken: String, listener: MyCarListener) {
        loadMyCarIfNeeded(accessToken, listener, false)
    }

    /**
     * Appends every id after the first with a comma: for ids 10, 20 and 30 the URL is baseUrl +
     * /resale?carId=10,20,30. The list is read from index 0, so it must hold at least one car.
     */
    private fun createResaleRequest(accessToken: String, carId: ArrayList<MyCar>): Request {
        var url = "$baseUrl/resale?carId=" + carId[0].carId
        for (car in carId.drop(1)) {
            url += "," + car.carId
        }

        return Request.Builder()
            .url(url)
            .header("Authorization", "Bearer $accessToken")
            .get()
            .build()
    }

    /**
     * Answers from cache, synchronously on the caller's thread, only when both myCarInfo and
     * linkInfo are set; resaleInfo is not checked. Otherwise it goes through the requesting guard,
     * so the listener gets no callback if a request is already running and isRetry is false.
     */
    fun loadMyCarIfNeeded(accessToken: String, listener: MyCarListener, isRetry: Boolean) {
        val cachedMyCarList = this.myCarInfo
        val cachedLinkInfo = this.linkInfo
        if (cachedMyCarList != null && cachedLinkInfo != null) {
            listener.onLoaded(cachedMyCarList, cachedLinkInfo)
        } else {
            this.sendRequestIfAllowed(accessToken, listener, isRetry)
        }
    }

    fun applyConfig(config: AppSettingsData.MyCarInfo?) {
        // A null config changes no setting but still notifies observers.
        if (config == null) {
            MyCarNotifier.getInstance().notifyChanged()
            return
        }

        // A missing url keeps the previous searchUrl, while a missing image scale mode resets
        // imageScaleType to an empty string.
        config.url?.let { searchUrl = it }
        imageScaleType = config.imageScaleMode ?: ""
        disabled = config.emergencyStopSwitch
        message = config.news

        // Observable.notifyObservers calls observers on this thread before the promotion sections
        // below are replaced, so an observer reading the sections at that moment sees the previous
        // ones.
        MyCarNotifier.getInstance().notifyChanged()

        // Sections are replaced only when promotionInfo is present; each missing item becomes a
        // section of empty strings.
        config.promotionInfo?.let { promo ->
            mainSection = MyCarSection.fromResponse(promo.launchApp)
            subSection = MyCarSection.fromResponse(promo.secondLaunch)
            extraSection = MyCarSection.fromResponse(promo.arrivalHome)
            listSection = MyCarSection.fromResponse(promo.registerHome)
            tabSection = MyCarSection.fromResponse(promo.routeResultFuelCostInfoAndroid)
            footerSection = MyCarSection.fromResponse(promo.routeResultFuelCostInfoForGradeRegistAndroid)
        }
    }

    var mainSection = MyCarSection()
        private set
    var subSection = MyCarSection()
        private set
    var extraSection = MyCarSection()
        private set
    var listSection = MyCarSection()
        private set
    var tabSection = MyCarSection()
        private set
    var footerSection = MyCarSection()
        private set

    /**
     * Leaves resaleInfo and the config values untouched; the next loadMyCarIfNeeded then sends a
     * request.
     */
    fun clearCache() {
        this.myCarInfo = null
        this.linkInfo = null
    }

    fun hasMyCar(): Boolean {
        val cachedMyCarList = this.myCarInfo ?: return false
        // True when the cached list reports one or more results; with no cached list it is false.
        return cachedMyCarList.getTotalResultsValue() >= 1
    }

    fun hasAnyContent(): Boolean {
        // With no linkInfo every linkInfo check is false and the result depends only on message. A
        // link counts only when both its text and its URL are non-empty.
        val hasLinkInfo = !linkInfo?.alertMessage.isNullOrEmpty()
        val hasTextWithUrl = linkInfo?.linkText.isNullOrEmpty().not() && linkInfo?.linkUrl.isNullOrEmpty().not()

        return hasLinkInfo ||
            hasTextWithUrl ||
            !linkInfo?.noticeMessage.isNullOrEmpty() ||
            !message.isNullOrEmpty()
    }

    private fun createSearchRequest(accessToken: String): Request {
        val requestBody = FormBody.Builder()
            .add("from", "navi")
            .build()

        return Request.Builder()
            .url(searchUrl)
            .header("Authorization", "Bearer $accessToken")
            .post(requestBody)
            .build()
    }

    private fun createLinkRequest(accessToken: String): Request {
        // is_tablet is sent as the string true or false, from SystemUtils.isTablet applied to the
        // activity given to setMainActivity.
        val requestBody = FormBody.Builder()
            .add("from", "navi")
            .add("is_tablet", SystemUtils.isTablet(mainActivity).toString())
            .build()

        return Request.Builder()
            .url(searchUrl + "/mycarlinkinfo")
            .header("Authorization", "Bearer $accessToken")
            .post(requestBody)
            .build()
    }

    /**
     * After a network load both callbacks run on the main thread, but onLoaded from the cache runs
     * on whatever thread called loadMyCarIfNeeded.
     */
    interface MyCarListener {
        fun onLoaded(myCarListResponse: MyCarList?, gasolinePriceResponse: GasolinePriceResponse?)

        fun onError()
    }

    /**
     * One promotion item of app_info, under the names that the my-car dialogs read: the picture
     * (imageUrl), the picture of its text (textImageUrl), the button's text and link, the title, the
     * days between showings (description) and the percentage of showings (badge).
     */
    class MyCarSection {
        var imageUrl: String = ""
        var textImageUrl: String = ""
        var buttonText: String = ""
        var url: String = ""
        var title: String = ""
        var badge: String = ""
        var description: String = ""

        companion object {
            /**
             * A null item, or any null field in it, yields an empty string for that property.
             */
            fun fromResponse(item: AppSettingsData.MyCarInfo.PromotionInfo.PromotionItem?): MyCarSection {
                val section = MyCarSection()
                section.imageUrl = item?.firstImageUrl ?: ""
                section.textImageUrl = item?.secondImageUrl ?: ""
                section.buttonText = item?.buttonText ?: ""
                section.url = item?.link ?: ""
                section.title = item?.title ?: ""
                section.description = item?.intervalDays ?: ""
                section.badge = item?.displayProbability ?: ""
                return section
            }
        }
    }

    object MyCarNotifier : Observable() {
        private var current: MyCarNotifier? = null

        fun getInstance(): MyCarNotifier = current ?: this

        /**
         * setChanged comes first because Observable notifies only while its changed flag is set,
         * and it clears that flag after notifying.
         */
        fun notifyChanged() {
            setChanged()
            notifyObservers()
        }
    }
}
