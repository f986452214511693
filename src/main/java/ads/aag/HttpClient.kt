package ads.aag

import http.HttpRequestExecutor
import http.HttpResponse2
import http.HttpUrlConnectionRequest
import listener.RequestListener

/** Runs an ad request through the SDK's HTTP stack (http.HttpRequestExecutor), telling the ad listener. */
class HttpClient {
    fun execute(request: HttpRequest2): HttpResponse2? {
        val listener = request.listener
        val stages = object : RequestListener {
            override fun beforeRequest() { listener?.onRequestEnd() }
            override fun afterRequest() { listener?.onRequestStart() }
        }
        return HttpRequestExecutor(HttpUrlConnectionRequest(1, request.url, request.headers, null), stages).execute()
    }
}
