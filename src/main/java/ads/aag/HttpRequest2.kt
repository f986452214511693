package ads.aag

import ads.request.AdRequestListener

/** One GET request to the ad server, as AdFetcher builds it. */
class HttpRequest2(val url: String, val headers: Map<String, String>, val listener: AdRequestListener?)
