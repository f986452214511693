/*
 * Supplies Gson the generic list type for routes stored in the older format.
 */
package jp.co.weltalin.android.apps.navi.preference.helper

import com.google.gson.reflect.TypeToken
import jp.co.weltalin.android.apps.navi.preference.MyRouteGsonOld

class MyRouteOldTypeToken : TypeToken<ArrayList<MyRouteGsonOld>>()
