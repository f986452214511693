package jp.co.weltalin.android.haas.lorrara.model

/**
 * One network-logging record as the DSB stream API takes it (the JSON body of DsbSendApi): the
 * records `r`, each with its dataset `d` and the encrypted measurement with the service key, the
 * SDK version (`__lsdkv`) and the encryption key's version (`__lkeyv`).
 */
data class LorraraNetworkingLoggingDsbData(val r: List<Record>) {
    data class Record(val d: String, val data: Data)

    data class Data(
        val service: String,
        val agp_enc: String,
        val agp_data: String,
        val __lsdkv: String,
        val __lkeyv: String,
    )
}
