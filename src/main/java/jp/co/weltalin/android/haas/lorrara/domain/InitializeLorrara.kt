/*
 * Maps the app's logging-type and foreground/background enums onto the NetworkConnectivity SDK's
 * own types, then initializes that SDK with a Configuration built from both mapped values and the
 * throughput flag, and finally registers a listener by class name. The two mappings are chained
 * through also, so SDK setup and listener registration run only after both values have been
 * translated.
 */
package jp.co.weltalin.android.haas.lorrara.domain

import android.content.Context
import jp.co.lorrara.networkreachability.NetworkConnectivity
import jp.co.weltalin.android.haas.lorrara.model.LorraraNetworkLoggingGround
import jp.co.weltalin.android.haas.lorrara.model.LorraraNetworkLoggingType

/**
 * Agoopを有効化する
 */
public class InitializeLorrara(private val context: Context) {

    public fun initialize(
        receiverCanonicalName: String,
        networkLoggingType: LorraraNetworkLoggingType,
        networkLoggingGround: LorraraNetworkLoggingGround,
        throughputLoggingEnabled: Boolean
    ) {
        // Any value outside the listed cases throws IllegalStateException, so initializeSdk is
        // never reached with an unmapped type or ground.
        when (networkLoggingType) {
            LorraraNetworkLoggingType.NETWORK -> NetworkConnectivity.LoggingType.Network
            LorraraNetworkLoggingType.THROUGHPUT -> NetworkConnectivity.LoggingType.Throughput
            LorraraNetworkLoggingType.BOTH -> NetworkConnectivity.LoggingType.Both
            else -> throw IllegalStateException("定義以外の値")
        }.also { type ->
            when (networkLoggingGround) {
                LorraraNetworkLoggingGround.FOREGROUND -> NetworkConnectivity.GroundType.Foreground
                LorraraNetworkLoggingGround.BACKGROUND -> NetworkConnectivity.GroundType.Background
                else -> throw IllegalStateException("定義以外の値")
            }.also { ground ->
                NetworkConnectivity.initializeSdk(context,
                    NetworkConnectivity.Configuration(
                        type,
                        ground,
                        throughputLoggingEnabled
                    )
                )
                // The listener is registered only after initializeSdk has been called, and is
                // identified solely by the receiverCanonicalName string passed in.
                NetworkConnectivity.setOnNetworkConnectivityListener(receiverCanonicalName)
            }
        }
    }
}
