package voice

import jp.co.weltalin.android.velvovik2.internal.apicaller.velvovik2.Velvovik2ApiCaller

/** Makes one API caller per recognition session. */
internal interface ApiCallerFactory {
    fun create(): Velvovik2ApiCaller
}
