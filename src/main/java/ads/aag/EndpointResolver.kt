/*
 * Chooses the base endpoint string for an ad request from a production flag, an external-stub
 * switch and an optional endpoint name. With the switch off, the name is ignored and the default
 * endpoint is returned. With the switch on, the name is matched against four fixed names. Any
 * unknown name logs two warnings and falls back to the beta endpoint.
 */
package ads.aag

import yjad.util.Logger

class EndpointResolver {
    // Variables witn fixed parameters
    private val betaEndpointName = "BETA"
    private val alphaEndpointName = "ALPHA"
    private val stubEndpointName = "STUB"
    private val externalStubEndpointName = "AAG_EXTERNAL_STUB"

    /**
     * エンドポイントを取得
     * */
    fun resolveEndpoint(isProduction: Boolean, useAagExternalStub: Boolean, targetEndPoint: String?): String {
        // 外部スタブがfalseの場合 -> 強制的にデフォルトのエンドポイントを使う
        if (!useAagExternalStub) {
            return getDefaultEndpoint(isProduction)
        }

        // targetEndpointに指定された文字列がnullでなければAaG Endpointに設定する
        return when (targetEndPoint) {
            null -> getProductionEndpoint(isProduction)
            betaEndpointName -> getProductionEndpoint(isProduction)
            alphaEndpointName -> getAlphaEndpoint(isProduction)
            stubEndpointName -> "https://apigateway.dev.example/appaddeliver/aag/stub"
            externalStubEndpointName -> ""
            else -> {
                // 上記以外の文字列(=無効なエンドポイント)のときはbetaのEndpointに切り替える
                Logger.warn("Invalid endpoint")
                Logger.warn("Set beta setting as target endpoint")
                getProductionEndpoint(isProduction)
            }
        }
    }

    // alphaのエンドポイントを取得
    private fun getAlphaEndpoint(isProduction: Boolean):String {
        return if(isProduction) "" else ""
    }

    // betaのエンドポイントを取得 (the setting aag.endpoint names the ad server)
    private fun getProductionEndpoint(isProduction: Boolean):String {
        // Reads the JVM system property aag.endpoint and returns an empty string when it is not
        // set.
        return System.getProperty("aag.endpoint", "")
    }

    //デフォルトのエンドポイントを取得 (the setting aag.endpoint names the ad server)
    private fun getDefaultEndpoint(isProduction: Boolean):String {
        return System.getProperty("aag.endpoint", "")
    }

    companion object {
    }
}
