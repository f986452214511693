package jp.co.weltalin.android.ads.acookie

import acookie.InitInput
import android.content.Context
import app.cookie.registry.ServiceRegistry

/**
 * Static entry points that delegate to the services held by [ServiceRegistry].
 *
 * @see ServiceRegistry
 */
object YJACookieLibrary {
    const val DEFAULT_MODE = 0

    /**
     * Passes the context and flags to the prepare service.
     *
     * @param applicationContext the application context
     * @param isDebug flag of Debug mode, default value is false
     * @param isDisabledLoginAuthWhenDebug flag for disabling login auth in Debug mode, default value is false
     */
    @JvmStatic
    @JvmOverloads
    fun init(applicationContext: Context, isDebug: Boolean = false,
             isDisabledLoginAuthWhenDebug: Boolean = false) {
        val initInput = InitInput(applicationContext, isDebug, isDisabledLoginAuthWhenDebug)
        ServiceRegistry.firstService.initailize(initInput)
    }

    /**
     * Runs the update of the start service.
     */
    @JvmStatic
    fun update() {
        ServiceRegistry.secondService.handle()
    }

    /**
     * Runs the update of the login auth check service.
     */
    @JvmStatic
    fun updateForcibly() {
        ServiceRegistry.thirdService.handle()
    }

    /**
     * Returns the value held by the value service.
     */
    @JvmStatic
    fun getValue(): String? {
        // Each call fetches from the service again; the result is not cached here.
        return ServiceRegistry.fourthService.getValue().value
    }

    /**
     * Returns the value held by the value-with-name service.
     */
    @JvmStatic
    fun getValueWithName(): String? {
        return ServiceRegistry.fifthService.getCookie().value
    }
}
