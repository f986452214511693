/*
 * Config item that inflates the finish layout without attaching it to the container and, when
 * executed, returns a FragmentSpec built with null.
 */
package jp.co.weltalin.android.apps.navi.ui.config

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import jp.co.weltalin.android.apps.navi.R

internal class FinishItemFactory : ValueConfigItem<String>() {

    override fun createView(inflater: LayoutInflater, container: ViewGroup): View {
        return inflater.inflate(R.layout.pref_finish, container, false)
    }

    override fun execute(adapter: ConfigItemAdapter): FragmentSpec? {
        return FragmentSpec(null)
    }
}
