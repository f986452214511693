/*
 * Stores the owner on this view under the savedstate view-tree owner tag id.
 */
package app.ui.view

import android.view.View
import androidx.savedstate.R
import androidx.savedstate.SavedStateRegistryOwner

fun View.setViewTag(tag: SavedStateRegistryOwner) {
    setTag(R.id.view_tree_saved_state_registry_owner, tag)
}
