/*
 * Holds the inputs for one ad request: the context, the ad unit, caller-supplied identifiers and
 * flags, an optional endpoint name and an optional listener.
 */
package ads.aag

import android.content.Context
import ads.request.AdRequestListener

/**
 * As a data class, it gets equals, hashCode, toString, copy and componentN functions built from
 * these constructor properties.
 */
data class AagRequestData (
                           val context:Context,
                           val adUnitId:String,
                           val accessToken:String?,
                           val sdkVersionName:String?,
                           val bucketId:String?,
                           val customParameter: Map<String, String>?,
                           val themeType:Int,
                           val ifaFromService:String?,
                           val optoutFromService:Boolean?,
                           val targetEndPoint:String?,
                           val isDebug: Boolean,
                           val listener: AdRequestListener?
) {}
