/*
 * Holds a lazily created shared manager that starts Adjust through AdjustInitializer and forwards
 * pause and resume to Adjust only after that start has happened.
 */
package analytics

import android.content.Context
import com.adjust.sdk.Adjust

public class AdjustSdkManager private constructor() {

    public fun initialize( context: Context )
    {
        AdjustInitializer.initialize( context )
        // Set only after the SDK starts, so onPause and onResume do nothing until initialize has
        // run.
        isEnabled = true
    }

    companion object
    {
        public var instance: AdjustSdkManager? = null

        // Nullable, but a null value behaves like false because both callers test it with == true.
        public var isEnabled: Boolean? = false

        // 未生成なら生成してから返す
        public fun requireInstance(): AdjustSdkManager {
            if ( instance == null ) {
                instance = AdjustSdkManager()
            }
            return instance as AdjustSdkManager
        }

    }

    public fun onPause() {
        if (isEnabled == true) {
            Adjust.onPause()
        }
    }

    public fun onResume() {
        if (isEnabled==true) {
           Adjust.onResume()
        }
    }
}
