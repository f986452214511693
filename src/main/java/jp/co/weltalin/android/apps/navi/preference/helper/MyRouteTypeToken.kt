/*
 * Supplies Gson the generic list type for current-format saved routes.
 */
package jp.co.weltalin.android.apps.navi.preference.helper

import com.google.gson.reflect.TypeToken

class MyRouteTypeToken : TypeToken<ArrayList<jp.co.weltalin.android.apps.navi.preference.MyRouteGson>>()
