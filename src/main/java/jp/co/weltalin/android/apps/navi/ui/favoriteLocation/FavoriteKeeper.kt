/*
 * Keeps an in-memory, lock-guarded copy of the signed-in user's favorite places, filled by paging
 * through FavoriteListApi 100 items at a time. startSync clears the list and requests page one.
 * Each full page triggers the next request from inside the response callback, and a short page
 * ends the sync, notifies the listener and posts a RefreshTask on the default EventBus.
 * syncGeneration lets callbacks from an older sync be dropped. When the token is empty or the
 * server asks for login, the MainActivity given to init refreshes it, and the sync restarts on
 * success.
 */
package jp.co.weltalin.android.apps.navi.ui.favoriteLocation

import org.greenrobot.eventbus.EventBus
import android.content.Intent
import app.emg.auth.AuthErrorChecker
import app.emg.auth.YConnectListener
import app.domain.DomainRegistry
import jp.co.weltalin.android.apps.navi.MainActivity
import jp.co.weltalin.android.apps.navi.map.LatLng
import jp.co.weltalin.android.apps.navi.ui.favoriteLocation.FavoriteItemList.FavoriteItem
import jp.co.weltalin.android.apps.navi.utility.AppLogger
import jp.co.weltalin.android.apps.navi.utility.CrashReporter
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

internal object FavoriteKeeper : YConnectListener {
    interface Listener {
        fun onRefresh()
    }

    /**
     * Notified once the last page has loaded or a page has failed; passing null to startSync keeps
     * the current listener.
     */
    private var api: Listener? = null

    /**
     * True from the first page request until the sync ends, fails or needs a new token; responses
     * that arrive while it is false are dropped.
     */
    private var refreshing = false

    /**
     * Returns false and leaves the list untouched when the user is not logged in; otherwise it
     * clears the list, starts page one and returns true before any page has arrived.
     */
    @JvmStatic
    fun startSync(listener: Listener? = null): Boolean {
        if (listener != null) {
            api = listener
        }

        val loginService = DomainRegistry.getInstance().navIntentData
        if (loginService.isLoggedIn) {
            clearItems()
            loadPage(true)
            return true
        }

        return false
    }

    private val favorites = mutableListOf<FavoriteItemList.FavoriteItem>()
    private val lock = ReentrantLock()

    /**
     * With places or fewer items, returns the live list unsorted; otherwise it sorts a copy by
     * distance to latLng, so 150 items with the default 40 yield the 40 closest.
     */
    @JvmStatic
    fun getNearestItems(
        latLng: LatLng,
        places: Int = 40
    ): List<FavoriteItemList.FavoriteItem> {
        if (favorites.size <= places) {
            return favorites
        }
        lock.withLock {
            val dist = favorites.sortedWith(compareBy<FavoriteItem> {
                val loc = it.toLatLng()
                val distKm = loc.distanceTo(latLng)
                distKm
            })
            return dist.subList(0, places)
        }
    }

    /**
     * The 1-based start offset sent to the server, so requests go 1, 101, 201 and so on.
     */
    private var nextPageIndex = 1

    /**
     * Bumped for each fresh sync; every request captures it, and callbacks from a superseded sync
     * return early.
     */
    private var syncGeneration = 0

    /**
     * An empty token skips the request and starts a token refresh instead; init resets the offset
     * and opens a new generation.
     */
    @JvmStatic
    private fun loadPage(init: Boolean) {
        val loginService = DomainRegistry.getInstance().navIntentData
        val accessToken = loginService.token
        if (accessToken.isEmpty()) {
            refreshAccess()
            return
        }
        if (init) {
            refreshing = true
            nextPageIndex = 1
            syncGeneration++
        } else {
            nextPageIndex += 100
        }
        val generation = syncGeneration
        FavoriteListApi().fetchItems(
            accessToken, nextPageIndex, 100
        ).enqueue(object : Callback<FavoriteItemList> {
            override fun onFailure(call: Call<FavoriteItemList>, t: Throwable) {
                // A failed page still notifies the listener, which then sees whatever items
                // arrived before it.
                if (generation != syncGeneration) return
                refreshing = false
                api?.onRefresh()
            }

            override fun onResponse(
                call: Call<FavoriteItemList>,
                response: Response<FavoriteItemList>
            ) {
                if (!refreshing || generation != syncGeneration) return
                // On an auth error, no items are added; the token refresh restarts the whole sync
                // through onYConnectPostExecute.
                if (AuthErrorChecker.isLoginRequired(response.raw())) {
                    refreshAccess()
                    return
                }

                lock.withLock { handleResponse(response) }
            }
        })
    }

    private fun handleResponse(response: Response<FavoriteItemList>) {
        // A missing body or items list adds nothing and counts as size 0, which ends the sync.
        response.body()?.items?.let { favorites.addAll(it) }
        val size = response.body()?.items?.size ?: 0
        // A full page means more items may follow
        if (size >= 100) {
            loadPage(false)
        } else {
            refreshing = false
            api?.onRefresh()
            // RefreshTask carries no data; it only tells EventBus subscribers that the list is
            // complete.
            tokenStore.post(RefreshTask())
        }
    }

    private fun clearItems() {
        lock.withLock {
            favorites.clear()
        }
    }

    private fun FavoriteItem.toLatLng(): LatLng {
        return LatLng(lat, lng)
    }

    private var activity: MainActivity? = null

    class RefreshTask

    private val tokenStore = EventBus.getDefault()

    /**
     * Drops the listener and clears refreshing, so in-flight responses are ignored while the
     * stored items remain.
     */
    @JvmStatic
    fun reset() {
        this.api = null
        refreshing = false
    }

    /**
     * Stores the activity used for token refreshes and starts a sync that keeps the current
     * listener.
     */
    @JvmStatic
    fun init(activity: MainActivity?) {
        FavoriteKeeper.activity = activity
        startSync()
    }

    /**
     * Ends the current sync and hands this object to the activity as the callback for the refresh;
     * with no activity set, nothing follows.
     */
    private fun refreshAccess() {
        refreshing = false
        CrashReporter.log("FavKeeper#refreshAccessToken")
        activity?.refreshAccessToken(this)
    }

    /**
     * Status 0 means the refresh succeeded, and the sync restarts from page one; any other status
     * leaves the list as it is.
     */
    override fun onYConnectPostExecute(status: Int, code: String?) {
        if (status == 0) {
            AppLogger.writeWarning("refreshToken", "Refresh Success!")
            startSync()
        } else {
            AppLogger.writeInfo("refreshToken", "Refresh Fail")
        }
    }

    override fun onRequestUserInfo(code: String?) {
        // Ignored
    }

    override fun onYConnectActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        // Ignored
    }

    /**
     * Removes every item with this id, whereas updateItemName below renames only the first match.
     */
    @JvmStatic
    fun removeItemById(itemId: Int) {
        favorites.removeIf { it.itemId == itemId }
    }

    @JvmStatic
    fun updateItemName(itemId: Int, newName: String?) {
        favorites.find { it.itemId == itemId }?.apply {
            this.name = newName
        }
    }
}
