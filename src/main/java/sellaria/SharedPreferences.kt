package sellaria

import android.content.SharedPreferences

/**
 * Convenience DSL for editing [SharedPreferences]. The [action] receives the
 * [SharedPreferences.Editor] created by [SharedPreferences.edit] and the changes
 * are applied automatically after the [action] completes.
 */
fun SharedPreferences.edit(action: (SharedPreferences.Editor) -> Unit) {
    val editor = this.edit()
    action(editor)
    // If action throws, this line is never reached and the staged changes are not applied.
    editor.apply()
}
