/*
 * Creates a home-screen shortcut below API 26 by broadcasting the launcher's install-shortcut
 * action with the target intent, label and icon, then shows a toast.
 */
package app.shortcut;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import jp.co.weltalin.android.apps.navi.R;

/**
 * ※API26未満
 */
public class LegacyShortcut extends ShortcutTask {

    public LegacyShortcut(Context context, String label, int iconResId, Intent shortcutIntent) {
        super(context, label, iconResId, shortcutIntent);
    }

    @Override
    public void createShortcut() {
        Intent addIntent = new Intent();

        addIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
        addIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, label);
        addIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
                Intent.ShortcutIconResource.fromContext(context, iconResId));
        // A false "duplicate" extra asks the launcher not to add a second copy of the same
        // shortcut.
        addIntent.putExtra("duplicate", false);

        addIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
        context.sendBroadcast(addIntent);

        Toast toast = null;

        // A message set through setMessage replaces the default toast text; the toast is shown
        // whatever the launcher does with the broadcast.
        if (message == null) {
            toast = Toast.makeText(context.getApplicationContext(), context.getString(R.string.shortcut_message_toast_make), Toast.LENGTH_LONG);
        } else {
            toast = Toast.makeText(context.getApplicationContext(), message, Toast.LENGTH_LONG);
        }

        // Gravity stays 0 unless setGravity was called, and the offsets are applied only with it.
        if (gravity > 0) {
            toast.setGravity(gravity, xOffset, yOffset);
        }

        toast.show();
    }
}
