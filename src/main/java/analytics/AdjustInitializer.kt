/*
 * Builds an Adjust configuration for the production environment with SDK logging suppressed, then
 * hands it to Adjust.onCreate to start the SDK.
 */
package analytics

import android.content.Context
import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustConfig
import com.adjust.sdk.LogLevel

public object AdjustInitializer  {

    @JvmStatic public fun initialize( context: Context )
    {
        val appToken = "YOUR_ADJUST_APP_TOKEN"
        val environment = "production"

        val config = AdjustConfig( context, appToken, environment )
        config.setAppSecret( 0L, 0L, 0L, 0L, 0L )

        config.setLogLevel( LogLevel.SUPRESS )

        Adjust.onCreate( config )
    }
}
