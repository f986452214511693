/*
 * Captures the generic list type Gson needs to parse stored destination-history lists.
 */
package jp.co.weltalin.android.apps.navi.preference.helper

import app.navi.history.DestinationHistoryGson
import com.google.gson.reflect.TypeToken

internal class DestinationHistoryTypeToken: TypeToken<ArrayList<DestinationHistoryGson>>()
