/*
 * Carries one beacon request: the URL, optional headers, an optional result listener, and whether
 * a random cache-busting query parameter is added.
 */
package beacon

class BeaconRequestData(
      val url: String,
      val headers: Map<String, String>?,
      val listener: BeaconListener?,
      val cacheBusterEnabled: Boolean
) {

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is BeaconRequestData) return false
    if (url != other.url) return false
    if (headers != other.headers) return false
    // Listener equality relies on the listener's own equals, which is identity unless its class
    // overrides it.
    if (listener != other.listener) return false
    if (cacheBusterEnabled != other.cacheBusterEnabled) return false
    return true
  }

  override fun hashCode(): Int {
    var result = url.hashCode()
    result = 31 * result + (headers?.hashCode() ?: 0)
    result = 31 * result + (listener?.hashCode() ?: 0)
    // Mixes the same four fields with the multiplier 31, keeping hashCode consistent with equals.
    result = 31 * result + (if (cacheBusterEnabled) 1 else 0)
    return result
  }

  override fun toString(): String {
    return "BeaconRequestData(url=$url, header=$headers, listener=$listener, cacheBusterEnabled=$cacheBusterEnabled)"
  }


}
