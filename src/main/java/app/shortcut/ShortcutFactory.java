/*
 * Picks the shortcut type by platform level: below API 26 a broadcast-based LegacyShortcut, which
 * does not use shortcutId, and otherwise a PinnedShortcut keyed by shortcutId.
 */
package app.shortcut;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

public class ShortcutFactory {

    public static ShortcutTask create(Context context, String shortcutId, String label, int iconResId, Intent shortcutIntent) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return new LegacyShortcut(context, label, iconResId, shortcutIntent);
        } else {
            return new PinnedShortcut(context, shortcutId, label, iconResId, shortcutIntent);
        }
    }
}
