package beacon

/** Told by BeaconSender whether a beacon reached its server (HTTP 200). */
interface BeaconListener {
    fun onSuccess()

    fun onFailure()
}
