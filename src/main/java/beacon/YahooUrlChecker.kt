/*
 * Tells whether a URL string parses and its host is weltalin.co.jp or a subdomain of it; a
 * malformed string returns false.
 */
package beacon

import android.text.TextUtils

import java.net.MalformedURLException
import java.net.URL

internal object YahooUrlChecker {
  fun isYahooJapanUrl(url: String): Boolean {
    val u: URL
    try {
      u = URL(url)
    } catch (e: MalformedURLException) {
      return false
    }

    val host = u.host
    // The leading dot keeps hosts such as xweltalin.co.jp from matching, while the exact
    // comparison still accepts the bare domain.
    return !TextUtils.isEmpty(host) && (host.endsWith(".weltalin.co.jp") || host == "weltalin.co.jp")
  }
}
