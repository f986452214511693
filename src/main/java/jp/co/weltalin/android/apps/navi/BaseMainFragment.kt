/*
 * Exposes the host activity as MainActivity, or null when detached or hosted by another type.
 */
package jp.co.weltalin.android.apps.navi

import androidx.fragment.app.Fragment

open class BaseMainFragment : Fragment() {
    val mainActivity: MainActivity?
        get() = activity as? MainActivity
}
