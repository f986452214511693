package app.ui.view

import android.view.View
import androidx.savedstate.R

fun View.setViewTag(tag: TagHolder) {
    // Stored under a resource-id key, so the view's plain tag stays free.
    setTag(R.id.a, tag)
}
